/*
 * Binds a list of task nodes to item_deal_state rows, one node per row in list order. getView
 * reuses convertView when the list offers one and otherwise inflates a new row. It then fills four
 * text views from the node. The step label comes from stepText, which turns the curStepValue code
 * into a localized string. The list is held by reference, so changes the caller makes appear after
 * notifyDataSetChanged is called on this adapter.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;

import java.util.List;

/**
 * 流程详情的处理状态列表：每个节点一行，显示阶段、处理人、处理结果和处理时间。
 * 点击一行由 FlowDetailActivity 弹出该节点的详细对话框。
 */
public class DealStateAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; getCount and getItem read it directly, so it must not be
	 * null.
	 */
	List<FlowDetailEntry.TaskNodeInfo> taskNodeInfos;

	public DealStateAdapter(List<FlowDetailEntry.TaskNodeInfo> taskNodeInfos) {
		this.taskNodeInfos = taskNodeInfos;
	}

	@Override
	public int getCount() {
		return taskNodeInfos.size();
	}

	@Override
	public FlowDetailEntry.TaskNodeInfo getItem(int position) {
		return taskNodeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflating with the parent and false takes layout params from the list without
			// attaching the row; the list attaches the returned view itself.
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deal_state, parent, false);
		}
		FlowDetailEntry.TaskNodeInfo node = getItem(position);

		((TextView) v.findViewById(R.id.tv_deal_step)).setText(stepText(parent.getContext(), node));
		((TextView) v.findViewById(R.id.tv_deal_checker)).setText(node.checker);
		((TextView) v.findViewById(R.id.tv_deal_result)).setText(node.checkresult);
		((TextView) v.findViewById(R.id.tv_deal_time)).setText(node.checktime);
		return v;
	}

	/**
	 * 与 AlertUtils.showFlowDetailDealStatuDialog 相同的阶段码：0 审批步骤，1 发送邮件，2 下载文件，
	 * 3 离线；其他值直接显示 curstep。
	 */
	private String stepText(Context context, FlowDetailEntry.TaskNodeInfo node) {
		// Codes are compared as strings, and a null curStepValue matches none of them and falls
		// through to curstep. Example: "0" with curstep "Review" fills the tv_flow_detail_cur_step
		// format with "Review", while "9" shows "Review" unchanged.
		if ("0".equalsIgnoreCase(node.curStepValue)) {
			return context.getString(R.string.tv_flow_detail_cur_step, node.curstep);
		} else if ("1".equalsIgnoreCase(node.curStepValue)) {
			return context.getString(R.string.fsyj);
		} else if ("2".equalsIgnoreCase(node.curStepValue)) {
			return context.getString(R.string.xzwj);
		} else if ("3".equalsIgnoreCase(node.curStepValue)) {
			return context.getString(R.string.tv_flow_detail_mode_offline);
		}
		return node.curstep;
	}
}
