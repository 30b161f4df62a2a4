/*
 * Binds flow tasks to item_flow_list rows. The task list is held by reference and can be swapped
 * through setData, which redraws. getView fills title, applicant and time directly and takes the
 * status line from stateText. stateText maps the numeric cursetpcontent code to a localized string
 * and inserts curstep for the two approval states.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;

import java.util.List;

/**
 * 流程列表（FlowFragment、FlowSearchActivity）：每行显示标题、申请人、申请时间和当前状态。
 * 列表带一个下拉刷新头，调用方用 position - 1 取数据，这里的位置从 0 开始对应 tasks。
 */
public class FlowListAdapter extends BaseAdapter {

	Context context;
	List<FlowListEntry.Task> tasks;
	LayoutInflater inflater;

	public FlowListAdapter(Context context, List<FlowListEntry.Task> tasks) {
		this.context = context;
		this.tasks = tasks;
		// The inflater is created once from the constructor's context and reused for every row;
		// the same context also resolves the status strings.
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 调用方常传入同一个（已追加或删除过的）列表，换上后刷新。
	 */
	public void setData(List<FlowListEntry.Task> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public FlowListEntry.Task getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_flow_list, parent, false);
		}
		FlowListEntry.Task task = getItem(position);

		((TextView) v.findViewById(R.id.tv_flow_title)).setText(task.title);
		((TextView) v.findViewById(R.id.tv_flow_applicant)).setText(task.applicant);
		((TextView) v.findViewById(R.id.tv_flow_time)).setText(task.apptime);
		((TextView) v.findViewById(R.id.tv_flow_state)).setText(stateText(task));
		return v;
	}

	/**
	 * 与 FlowDetailActivity 基本信息中的“当前步骤”相同：按 cursetpcontent 取文字，
	 * 不是数字时按 0（等待审批）处理，0 到 7 以外的值不显示。
	 */
	private String stateText(FlowListEntry.Task task) {
		// Example: a null or "abc" code makes parseInt throw, so tc stays 0 and the row shows the
		// waiting-for-approval text with curstep. "5" gives the mail-sent text, and "9" or "-1"
		// falls to the default branch and shows an empty line.
		int tc = 0;
		try {
			tc = Integer.parseInt(task.cursetpcontent);
		} catch (Exception e) {
		}
		switch (tc) {
		case 0:
			return context.getString(R.string.tv_flow_wait_approve, task.curstep);
		case 1:
			return context.getString(R.string.tv_flow_approve, task.curstep);
		case 2:
			return context.getString(R.string.tv_flow_wait_download);
		case 3:
			return context.getString(R.string.tv_flow_wait_send_mail);
		case 4:
			return context.getString(R.string.tv_flow_dowmloaded);
		case 5:
			return context.getString(R.string.tv_flow_mail_sended);
		case 6:
			return context.getString(R.string.tv_flow_wait_offline);
		case 7:
			return context.getString(R.string.tv_flow_offline);
		default:
			return "";
		}
	}
}
