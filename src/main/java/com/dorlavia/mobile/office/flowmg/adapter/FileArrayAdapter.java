/*
 * Binds Option entries to rows of the layout passed as resource, showing name, description and,
 * for plain files, a checkbox. The adapter keeps no selection of its own: the checkbox mirrors
 * Option.isChecked, so whoever toggles an Option must call notifyDataSetChanged for the row to
 * update.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.Option;

import java.util.List;

/**
 * 文件选择列表：名称和说明（文件夹 / 文件大小 / 上级目录）。文件行带勾选框 cb_file，
 * 显示 Option.isChecked；文件夹和 ".." 行不显示勾选框。点击切换由 FileChooser 完成。
 */
public class FileArrayAdapter extends ArrayAdapter<Option> {

	private int resource;

	public FileArrayAdapter(Context context, int resource, List<Option> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Option o = getItem(position);

		((TextView) v.findViewById(R.id.tv_file_name)).setText(o.getName());
		((TextView) v.findViewById(R.id.tv_file_data)).setText(o.getData());

		CheckBox cb_file = (CheckBox) v.findViewById(R.id.cb_file);
		// 点击由列表行处理，勾选框本身不抢焦点和点击
		cb_file.setFocusable(false);
		cb_file.setClickable(false);
		cb_file.setVisibility(!o.isFolder() && !o.isParent() ? View.VISIBLE : View.GONE);
		// Set on every bind, even when the box is hidden, so a recycled row never shows the
		// previous item's check state.
		cb_file.setChecked(o.isChecked());
		return v;
	}
}
