/*
 * Binds a string array to item_square_pop_list rows. The row whose index equals pressedId gets
 * PopListAdapter's selected color, and every other row gets its normal color. Both the array and
 * the highlighted index are fixed at construction.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;

/**
 * PopupUtils 的方形弹出列表（DWG 转换参数）：每项一段文字，下标等于 pressedId 的一项
 * （当前选中值）高亮显示。
 */
public class SquarePopListAdapter extends BaseAdapter {

	String[] datas;
	/**
	 * A value outside 0 to length-1, such as -1, highlights no row.
	 */
	int pressedId;
	LayoutInflater inflater;

	public SquarePopListAdapter(Context context, String[] datas, int pressedId) {
		this.datas = datas;
		this.pressedId = pressedId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public String getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_square_pop_list, parent, false);
		}
		TextView tv_item_name = (TextView) v.findViewById(R.id.tv_item_name);
		tv_item_name.setText(getItem(position));
		tv_item_name.setTextColor(position == pressedId ? PopListAdapter.COLOR_SELECTED
				: PopListAdapter.COLOR_NORMAL);
		return v;
	}
}
