/*
 * A linear layout that takes over vertical or small drags from its children and leaves clearly
 * horizontal ones to them, comparing each touch event's position with that of the previous event.
 */
package com.obsavio.litb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NoUpDownRelaytiveLayout extends LinearLayout {
	
	/**
	 * endX and endY keep the previous event's position; startX and startY hold the current one.
	 */
	float startX = 0;
	float endX = 0;
	float startY = 0;
	float endY = 0;
	float changeX = 0;
	float changeY = 0;
	
	public NoUpDownRelaytiveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoUpDownRelaytiveLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public  boolean     onInterceptTouchEvent  (MotionEvent ev) {
		int action = ev.getAction();
		startX = ev.getX();
		startY = ev.getY();
		
		boolean shouldInterCept = false;
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			shouldInterCept = false;
			break;
		case MotionEvent.ACTION_MOVE:
			//横向移动明显大于纵向移动时不拦截，否则拦截
			changeX = Math.abs(endX - startX);
			changeY = Math.abs(endY - startY);
			if (changeX - changeY > 20f) {
				shouldInterCept = false;
			} else {
				shouldInterCept = true;
			}
			
			
			break;
		case MotionEvent.ACTION_UP:
			shouldInterCept = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			shouldInterCept = false;
			break;
		}
		
		// Saved after every action, down included, so the first move is measured from the down
		// point.
		endX = startX; //记录本次位置，供下次比较
		endY = startY;
		return shouldInterCept;
	}
}
