/*
 * Shows candidate reviewers with a radio button each and tracks a single selection as an index
 * into the current user list. Each row handles its own clicks: getView tags the row with its
 * position, and onClick reads that tag into selectedIndex and redraws, so only the tapped row's
 * radio button stays checked. setData replaces the list and clears the selection. The two getters
 * read the user at the selected index.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 下一级审核人列表（NextCheckerDialog），单选：点一行即选中该审核人。
 * 未选中时 ID 为 "-1"、姓名为空串。
 */
public class NextChecker_Adapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	List<FlowApplyUser> users = new ArrayList<FlowApplyUser>();
	LayoutInflater inflater;
	/**
	 * -1 means nothing is chosen. The value is set only by onClick from a row's position tag and
	 * reset to -1 by setData.
	 */
	int selectedIndex = -1;

	public NextChecker_Adapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<FlowApplyUser> users) {
		this.users = users;
		// A new list resets the choice so an old index cannot point at a different user or run
		// past the end of a shorter list.
		selectedIndex = -1;
		notifyDataSetChanged();
	}

	public String getSelectedNextCheckerID() {
		return selectedIndex >= 0 ? users.get(selectedIndex).userid : "-1";
	}

	public String getSelectedNextCheckerName() {
		return selectedIndex >= 0 ? users.get(selectedIndex).username : "";
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public FlowApplyUser getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_next_checker, parent, false);
		}
		FlowApplyUser user = getItem(position);

		((TextView) v.findViewById(R.id.tv_checker_name)).setText(user.username);
		((TextView) v.findViewById(R.id.tv_checker_dept)).setText(user.deptname);
		((RadioButton) v.findViewById(R.id.rb_checker)).setChecked(position == selectedIndex);

		// 对话框没有给列表设置点击监听，由行自己处理选择
		v.setTag(position);
		// Rows are recycled, so the tag is rewritten on every bind; otherwise a reused row would
		// report its earlier position.
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		selectedIndex = (Integer) v.getTag();
		notifyDataSetChanged();
	}
}
