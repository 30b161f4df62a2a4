/*
 * Renders Option entries into rows of the caller-given layout and manages an edit mode in which
 * file rows get checkboxes. Check state lives on each Option rather than in the adapter, so it
 * survives row recycling. The caller reads it back through getAllFiles. showCheck and hideCheck
 * flip the mode and redraw, and setAllChecked and setCancelAllChecked change the Options and
 * redraw.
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
 * 已下载文件列表：文件名、大小、修改时间。编辑状态下文件行显示勾选框 cb_checed，
 * 勾选状态保存在 Option.isChecked 中；文件夹和 ".." 行没有勾选框，也不会被全选，
 * 因此删除只作用于文件。
 */
public class DownloadAdapter extends ArrayAdapter<Option> {

	private List<Option> options;
	private int resource;
	/**
	 * Off by default and changed only by showCheck and hideCheck; getView reads it to decide
	 * whether a checkbox is visible.
	 */
	private boolean editStatu = false;

	public DownloadAdapter(Context context, int resource, List<Option> options) {
		super(context, resource, options);
		this.resource = resource;
		this.options = options;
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
		((TextView) v.findViewById(R.id.tv_file_time)).setText(o.getLastModifyTime());

		CheckBox cb_checed = (CheckBox) v.findViewById(R.id.cb_checed);
		// 点击由列表行处理，勾选框本身不抢焦点和点击
		cb_checed.setFocusable(false);
		cb_checed.setClickable(false);
		// A checkbox shows only when edit mode is on and the item is neither a folder nor the
		// parent entry. The checked state is still written for hidden boxes, so a recycled row
		// never keeps the previous item's state.
		cb_checed.setVisibility(editStatu && isFile(o) ? View.VISIBLE : View.GONE);
		cb_checed.setChecked(o.isChecked());
		return v;
	}

	private boolean isFile(Option o) {
		return !o.isFolder() && !o.isParent();
	}

	public void showCheck() {
		editStatu = true;
		notifyDataSetChanged();
	}

	public void hideCheck() {
		editStatu = false;
		notifyDataSetChanged();
	}

	public boolean getEditStatu() {
		return editStatu;
	}

	public void setAllChecked() {
		for (Option o : options) {
			if (isFile(o)) {
				o.setChecked(true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike setAllChecked, this clears every Option, including folders and the parent entry.
	 */
	public void setCancelAllChecked() {
		for (Option o : options) {
			o.setChecked(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the adapter displays, not a copy, so callers see and change the live
	 * Options.
	 */
	public List<Option> getAllFiles() {
		return options;
	}
}
