/*
 * Adds nothing to ArrayAdapter: the inherited getView and getDropDownView write each array string
 * into its row, so array order is display order.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 发件邮箱下拉框：每项一个邮箱地址，位置与 sendemailuserinfos 的下标一致。
 * 行布局（layout_simple_sp_domains）的根视图是一个 TextView。
 */
public class ChosseMailAdapter extends ArrayAdapter<String> {

	public ChosseMailAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
