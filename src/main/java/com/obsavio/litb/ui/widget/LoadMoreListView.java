/*
 * Acts as its own scroll listener and raises a one-shot load request at the end of the list.
 * mIsLoadingMore stays true from onLoadMore until the caller calls onLoadMoreComplete.
 */
package com.obsavio.litb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到最后一项时调用一次 onLoadMore, 直到 onLoadMoreComplete.
 * 外部的 OnScrollListener 也照常收到滚动事件.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollListener mOnScrollListener;
	private boolean mIsLoadingMore = false;
	private int mScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers through super, because setOnScrollListener is overridden to store the outside
		// listener instead of replacing this one.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// 只在用户滑动时触发, 布局刷新不触发
		if (mOnLoadMoreListener != null && !mIsLoadingMore && mScrollState != SCROLL_STATE_IDLE
				&& totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Reached when the last index is on screen: for example, first visible 7 with 3
			// visible and 10 in total gives 10 >= 10. The flag is set before the callback, so
			// scroll events during the load do not fire it again.
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}
}
