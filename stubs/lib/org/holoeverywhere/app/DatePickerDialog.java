/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

import org.holoeverywhere.widget.DatePicker;

/**
 * 内含 Holo DatePicker 的日期对话框：按“确定”时把选中的年、月（从 0 起）、日交给 OnDateSetListener。
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, 0);
		mCallBack = callBack;
		mDatePicker = new DatePicker(getContext());
		// No date-change listener and no title are set, while the framework-style dialog shows the
		// picked date as its title and updates it.
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			mDatePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
		}
	}
}
