/*
 * Recolors each row after the inherited ArrayAdapter binding. Both the closed spinner view and the
 * drop-down rows pass through tint, which gives position 0 the hint color and every other position
 * the row's original text color.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 登录页的域名下拉框。第 0 项是提示文字（tv_login_hint_domain），以提示色显示；
 * 其余各项为域名，位置 i 对应 domains 的第 i-1 项。
 * 行布局（layout_simple_sp_domains）的根视图是一个 TextView。
 */
public class DomainAdapter extends ArrayAdapter<String> {

	public DomainAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return tint(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return tint(position, super.getDropDownView(position, convertView, parent));
	}

	private View tint(int position, View v) {
		TextView tv = (TextView) v;
		// 行视图会被复用，原来的文字颜色记在 tag 里
		if (tv.getTag() == null) {
			// Only the first color seen on a view is saved, so later hint coloring never
			// overwrites the remembered normal color.
			tv.setTag(tv.getTextColors());
		}
		// A recycled row that last showed position 0 still carries the hint color, so the color is
		// set on every bind, not only for position 0.
		tv.setTextColor(position == 0 ? tv.getHintTextColors() : (ColorStateList) tv.getTag());
		return tv;
	}
}
