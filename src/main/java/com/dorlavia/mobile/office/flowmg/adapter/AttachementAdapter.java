package com.dorlavia.mobile.office.flowmg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import java.util.List;

/**
 * 流程详情的附件列表：文件名、大小，以及下载用的勾选框 cb_statu。勾选状态保存在
 * Attachement.isChecked 中（FlowDetailActivity 点击时切换），每次绑定行时按它显示。
 * 没有 Context 参数，行布局从 parent 的 Context 取得 inflater。
 */
public class AttachementAdapter extends BaseAdapter {

	List<FlowDetailEntry.Attachement> attachements;

	public AttachementAdapter(List<FlowDetailEntry.Attachement> attachements) {
		this.attachements = attachements;
	}

	@Override
	public int getCount() {
		return attachements.size();
	}

	@Override
	public FlowDetailEntry.Attachement getItem(int position) {
		return attachements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachement, parent, false);
		}
		FlowDetailEntry.Attachement a = getItem(position);

		((TextView) v.findViewById(R.id.tv_attachement_name)).setText(a.ofilename);
		((TextView) v.findViewById(R.id.tv_attachement_size)).setText(formatSize(a.filesize));

		CheckBox cb_statu = (CheckBox) v.findViewById(R.id.cb_statu);
		cb_statu.setChecked(a.isChecked);
		cb_statu.setBackgroundResource(a.isChecked ? R.drawable.ic_flow_detail_checkbox_checked
				: R.drawable.ic_flow_detail_checkbox_nomal);
		return v;
	}

	/**
	 * 服务端给的是字节数，换算成 B/KB/MB；不是数字时原样显示。
	 */
	private String formatSize(String filesize) {
		try {
			return StringUtils.calculateFileSize(Long.parseLong(filesize.trim()));
		} catch (Exception e) {
			return filesize;
		}
	}
}
