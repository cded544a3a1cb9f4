/*
 * Measures with an AT_MOST height spec so large that the grid takes the full height of all its
 * rows; Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec holds.
 */
package com.obsavio.litb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在列表头中显示全部行, 自身不滚动
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
