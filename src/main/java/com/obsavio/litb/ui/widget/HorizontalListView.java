/*
 * Puts one view per adapter item into a single horizontal LinearLayout inside the scroll view, and
 * the registered observer rebuilds the whole row on every adapter change. Item clicks go to an
 * AdapterView-style listener. When a nested parent is set, the direction of each touch move
 * decides whether that parent may intercept.
 */
package com.obsavio.litb.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表: 把适配器的全部项排成一行并横向滚动.
 * 横向拖动时让嵌套的父布局不拦截触摸.
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout mRow;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private ViewGroup mNestedParent;
	private float mDownX;
	private float mDownY;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the previous adapter stops its later changes from rebuilding this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRow();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setNestedpParent(ViewGroup parent) {
		mNestedParent = parent;
	}

	private void fillRow() {
		mRow.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// No view is recycled: convertView is always null, so every item view is recreated on
			// each change.
			View item = mAdapter.getView(i, null, mRow);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 不是 AdapterView, parent 传 null
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
					}
				}
			});
			mRow.addView(item);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mNestedParent != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = ev.getX();
					mDownY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Displacement is measured from the down point. Once the gesture has moved
					// more sideways than vertically, the parent is told not to intercept, and that
					// holds until up or cancel clears it.
					if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
						mNestedParent.requestDisallowInterceptTouchEvent(true);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mNestedParent.requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
		// The event always continues to the scroll view, so scrolling and clicks work with or
		// without a nested parent.
		return super.dispatchTouchEvent(ev);
	}
}
