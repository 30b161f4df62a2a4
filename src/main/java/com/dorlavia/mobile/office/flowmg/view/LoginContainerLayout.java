/*
 * Moves the login content up by swapping this view's own bottom margin. viewToUp saves the current
 * margin and sets a new one, and viewToDown puts the saved margin back. The layout params must be
 * MarginLayoutParams, or the casts fail.
 */
package com.dorlavia.mobile.office.flowmg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 登录内容的容器：软键盘打开时把自身的下边距改大（内容上移），关闭时恢复布局里原来的下边距。
 */
public class LoginContainerLayout extends LinearLayout {

	/** 上移之前的下边距 */
	private int downMarginBottom;

	public LoginContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 当前的下边距 */
	public int getContentMarginBottom() {
		return ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
	}

	/** 上移：下边距设为 marginBottom */
	public void viewToUp(int marginBottom) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// The two calls must alternate: a second viewToUp would save the raised margin in place of
		// the original one.
		downMarginBottom = params.bottomMargin;
		params.bottomMargin = marginBottom;
		setLayoutParams(params);
	}

	/** 下移：恢复上移之前的下边距 */
	public void viewToDown() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		params.bottomMargin = downMarginBottom;
		setLayoutParams(params);
	}
}
