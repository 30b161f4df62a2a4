/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.app;

import android.content.Context;

/**
 * 框架 ProgressDialog 之上的 Holo ProgressDialog（进度、样式、数字格式等都用框架的）。
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
