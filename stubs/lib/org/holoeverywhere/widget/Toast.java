/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.view.View;

/**
 * 框架 Toast 之上的 Holo Toast。makeText 给出带文字的 Holo Toast，show() 用框架的。
 */
public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// 用框架 makeText 造好的文字视图；框架不给视图时（文字 Toast 由系统显示）只设文字
		android.widget.Toast base = android.widget.Toast.makeText(context, text, duration);
		Toast result = new Toast(context);
		result.setDuration(duration);
		View view = base.getView();
		if (view != null) {
			result.setView(view);
		} else {
			result.setText(text);
		}
		return result;
	}
}
