/*
 * Adds nothing to ArrayAdapter; the inherited binding writes each string into its row, so array
 * order is display order.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 文字选项列表（如 AlertUtils.showChooseFileTransDialog 的转换方式），位置即选项下标。
 * 行布局（layout_custom_sp_domains）的根视图是一个 TextView。
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
