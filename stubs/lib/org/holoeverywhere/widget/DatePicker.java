/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 框架 DatePicker 之上的 Holo DatePicker（DatePickerDialog 里用的就是它）。
 */
public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
