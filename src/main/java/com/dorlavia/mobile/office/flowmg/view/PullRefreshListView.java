/*
 * Uses RefreshableListView's behaviour as it is and only declares a scrollEnd callback interface
 * for callers.
 */
package com.dorlavia.mobile.office.flowmg.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同一个下拉刷新/上拉加载列表的另一个名字，功能全在 RefreshableListView。
 * 这里只多出“滑到底部”的回调接口。
 */
public class PullRefreshListView extends RefreshableListView {

	/** 滑到列表底部时的回调 */
	public interface onScrollEndListener {
		void scrollEnd();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
