/*
 * Binds id/name pairs to item_pop_list rows. Each row shows the name, colored with the selected
 * color when its id equals the id given at construction and with the normal color otherwise.
 * selectedId is fixed for the adapter's lifetime, so showing a new choice takes a new adapter.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;

import java.util.List;

/**
 * 权限模板 / 水印模板的弹出列表（ReceiveUnitModifyActivity）。每项 String[]：[0] 是 id，[1] 是名称；
 * id 等于当前单位所选 id 的一项高亮显示。位置与列表下标一致。
 */
public class PopListAdapter extends BaseAdapter {

	/**
	 * Opaque ARGB colors; SquarePopListAdapter reads them too, so changing them restyles both
	 * lists.
	 */
	static final int COLOR_SELECTED = 0xff1e88e5;
	static final int COLOR_NORMAL = 0xff333333;

	List<String[]> items;
	String selectedId;
	LayoutInflater inflater;

	public PopListAdapter(Context context, List<String[]> items, String selectedId) {
		this.items = items;
		this.selectedId = selectedId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String[] getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_pop_list, parent, false);
		}
		String[] item = getItem(position);

		TextView tv_item_name = (TextView) v.findViewById(R.id.tv_item_name);
		tv_item_name.setText(item[1]);
		// Calling equals on item[0] needs every item to have a non-null id, while a null
		// selectedId simply matches nothing. The color is set on every bind because rows are
		// recycled.
		tv_item_name.setTextColor(item[0].equals(selectedId) ? COLOR_SELECTED : COLOR_NORMAL);
		return v;
	}
}
