/*
 * Searches the user's workflow items of one FlowType by typed text and shows them in a list with
 * pull-down refresh and pull-up loading of more pages. The FlowType name from the intent picks the
 * operateType sent to DataUtils.retrievFlowList. The search button, pull-down and pull-up all
 * query with the same conditions and limit and the shared start offset, and their results land in
 * flowListEntry, which the adapter and the click handlers read. A row click opens
 * FlowDetailActivity; for HISTORY_APPLY a long press opens a menu whose delete choice, after
 * confirmation and a permission check, runs DeleteFlowTask and removes the row locally on success.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.FlowListAdapter;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PowerUtils;
import com.dorlavia.mobile.office.flowmg.view.RefreshableListView;

import java.util.ArrayList;

/**
 * 工作流查询搜索界面
 */
public class FlowSearchActivity extends HoloBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshableListView.OnUpdateTask,
		AdapterView.OnItemLongClickListener {
	/**
	 * Server-side list name, set in onCreate from flowType; it stays null for a FlowType the
	 * switch does not name.
	 */
	private String operateType;// 操作类型
	private FlowType flowType;// 工作流类型

	private RefreshableListView lv_flow_list;// 下拉刷新的ListView
	private EditText et_search; // 搜索输入框
	private ProgressBar pb_loading; // 加载等待提示进度条

	FlowListAdapter flowListAdapter;
	/**
	 * Set only by the search button, so refresh and paging reuse the last submitted text.
	 */
	private String conditions; // 搜索查询的条件
	/**
	 * Paging offset. A new search or pull-down refresh resets it to 0, and each pull-up that gets
	 * its page adds limit to it.
	 */
	private int start = 0; // 查询的开始数量
	private int limit = Constrants.limit; // 查询的数量限制

	/**
	 * The list currently shown; a search or refresh replaces it and a successful pull-up appends
	 * to its listEntries.
	 */
	private FlowListEntry flowListEntry = new FlowListEntry(); // 工作流列表对象
	/**
	 * Holds only the page fetched by the latest pull-up, passed from updateBackground to updateUI;
	 * null means no page was fetched.
	 */
	private  FlowListEntry listEntries = new  FlowListEntry(); // 工作流列表对象
	/**
	 * Index into flowListEntry.listEntries (list position minus one), read later by the delete
	 * listener and by DeleteFlowTask when it removes the row.
	 */
	private int longClickIndex; // 长按的位置
	private AsyncTask<?, ?, ?> pullUpRefreshTask; // 上拉加载更多的后台任务

	/**
	 * 选择菜单的点击事件监听
	 */
	private DialogInterface.OnClickListener menuFlowChooseListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only HISTORY_APPLY reacts, and whichever item was chosen (which is ignored) leads to
			// the delete confirmation.
			switch (flowType) {
			case HISTORY_APPLY:
				AlertUtils
						.showAlertDialog(
								(FragmentActivity) mContext,
								getString(R.string.tv_flow_delete_flow_confirm),
								menuDeleteFlowListener);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 删除菜单的删除点击事件监听类实现
	 */
	private DialogInterface.OnClickListener menuDeleteFlowListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (validateFlowDelete()) {
				// The task picked by the last long press.
				FlowListEntry.Task task = flowListEntry.listEntries
						.get(longClickIndex);
				// "1" marks a manager deletion; it is sent only for HISTORY_APPLY when the user
				// has delete power.
				String ismanagerdel = "0";
				if (PowerUtils.ifHasPowserToDeleteFlow()) {
					if (flowType == FlowType.HISTORY_APPLY) {
						ismanagerdel = "1";
					}
					// && binds tighter than ||, so HISTORY_APPLY always passes; for other types
					// the task must be at curstep "1" and not in taskstate "2". Example: curstep
					// "1", taskstate "0" deletes; curstep "2" shows error2.
					if (task.curstep.equalsIgnoreCase("1")
							&& !task.taskstate.equalsIgnoreCase("2")
							|| flowType == FlowType.HISTORY_APPLY) {
						new DeleteFlowTask().execute(ismanagerdel,
								task.taskId, task.title);
					} else {
						Toast.makeText(mContext,
								getString(R.string.msg_delete_flow_error2),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext,
							getString(R.string.msg_delete_flow_error1),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_flow);

		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		et_search = (EditText) findViewById(R.id.et_search);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		lv_flow_list = (RefreshableListView) findViewById(R.id.lv_flow_list);

		lv_flow_list.setOnItemClickListener(this);
		lv_flow_list.setOnUpdateTask(this);
		lv_flow_list.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
			@Override
			public void onUpdateStart() {
			}

			@Override
			public void updateBackground() {
				// Cleared first so updateUI appends nothing when this call fetches no page.
				listEntries = null;
				int total = 0;
				int currentSize = 0;
				// If totalCount does not parse, total stays 0 and no page is requested.
				try {
					total = Integer.parseInt(flowListEntry.totalCount);
					currentSize = flowListEntry.listEntries.size();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Loads more only while the server reports more items than are held. Example with
				// a limit of 20: totalCount "45" and 20 held moves start from 0 to 20 and asks for
				// the next 20.
				if (pullUpRefreshTask == null && total > currentSize) {
					start = start + limit;
					listEntries = DataUtils.retrievFlowList(operateType,
							start, limit, conditions, "", "");
					// 该页没有取到：退回原来的开始位置，下次上拉重新请求这一页
					if (!"true".equalsIgnoreCase(listEntries.success)) {
						start = start - limit;
					}
				}
			}

			@Override
			public void updateUI() {
				if (listEntries != null && "true".equalsIgnoreCase(listEntries.success)) {
					if (listEntries.listEntries != null
							&& listEntries.listEntries.size() > 0) {
						// Keeps the first visible row so the list does not jump back to the top
						// after setData.
						int p = lv_flow_list.getFirstVisiblePosition();
						// 添加更多数据到之前的数据中
						flowListEntry.listEntries.addAll(listEntries.listEntries);
						flowListAdapter.setData(flowListEntry.listEntries);
						lv_flow_list.setSelection(p);
					}
				}

			};
		});

		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		// valueOf throws if the extra is missing or is not a FlowType name.
		flowType = FlowType.valueOf(getIntent().getStringExtra("flowType"));
		switch (flowType) {
		case CURRENT_APPLY:// 我正在申请的流程
			operateType = "flowcurrentapply";
			break;
		case CURRENT_DEAL:// 待我审批的流程
			operateType = "flowcurrentdeal";
			break;
		case HISTORY_APPLY:// 我申请的流程
			operateType = "flowhistoryapply";
			// Long press, and with it deletion, is wired up only for this type.
			lv_flow_list.setOnItemLongClickListener(this);
			break;
		case HISTORY_DEAL:// 我审批的流程
			operateType = "flowhistorydeal";
			break;
		default:
			break;
		}
	}

	/**
	 * 按钮点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:// 搜索按钮
			// Stored before the empty check, so an empty search still replaces the conditions used
			// by later refreshes.
			conditions = et_search.getText().toString().trim();
			if ("".equalsIgnoreCase(et_search.getText().toString().trim())) {
				Toast.makeText(mContext, getString(R.string.msg_flow_search_alert),
						Toast.LENGTH_SHORT).show();
			} else {
				new LoadDataTask().execute();
			}
			break;
		case R.id.iv_back:// 返回按钮
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证工作流是否能够删除
	 * 
	 * @return 是否可以删除
	 */
	protected boolean validateFlowDelete() {
		// Checked before the permission check: only CURRENT_APPLY and HISTORY_APPLY may go on.
		if (flowType == FlowType.CURRENT_APPLY
				|| flowType == FlowType.HISTORY_APPLY)
			return true;
		return false;
	}

	/**
	 * 填充数据
	 */
	public void fillData() {
		// A null list leaves the old adapter in place.
		if (flowListEntry.listEntries != null) {
			lv_flow_list.setAdapter(flowListAdapter = new FlowListAdapter(
					mContext, flowListEntry.listEntries));
		}
	}

	/**
	 * 从服务端查询数据后台工作类
	 */
	private class LoadDataTask extends
			AsyncTask<Void, Void, FlowListEntry> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected void onPostExecute(
				FlowListEntry result) {
			super.onPostExecute(result);
			hideProgress();
			// Assigned before the null check so a failed search never keeps the previous results;
			// the null case gets a new FlowListEntry.
			flowListEntry = result;
			if (result != null) {
				fillData();
			} else { // 没有数据
				flowListEntry = new FlowListEntry();
				lv_flow_list.setAdapter(flowListAdapter = new FlowListAdapter(
						mContext, flowListEntry.listEntries));
			}
		}

		@Override
		protected FlowListEntry doInBackground(
				Void... params) {
			FlowListEntry entiry;
			try {
				// Every search restarts paging from the first page.
				start = 0;
				entiry = DataUtils.retrievFlowList(operateType, start, limit,
						conditions, "", "");
			} catch (Exception e) {
				e.printStackTrace();
				entiry = null;
			}
			return entiry;
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgress() {
		pb_loading.setVisibility(View.VISIBLE);
		lv_flow_list.setVisibility(View.GONE);
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		pb_loading.setVisibility(View.GONE);
		lv_flow_list.setVisibility(View.VISIBLE);
	}

	/**
	 * 条目点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailIntent = new Intent(mContext, FlowDetailActivity.class);
		// List positions run one ahead of the data index here, so position 1 opens entry 0.
		FlowListEntry.Task task = flowListEntry.listEntries.get(position - 1);
		detailIntent.putExtra("taskEntry", task);
		detailIntent.putExtra("flowType", flowType.name());
		startActivity(detailIntent);
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_right_exit);
	}

	@Override
	public void onUpdateStart() {

	}

	@Override
	public void updateBackground() {
		// Pull-down reloads only the first page, replacing any pages appended by pull-ups.
		start = 0;
		flowListEntry = DataUtils.retrievFlowList(operateType, start, limit,
				conditions, "", "");
	}

	@Override
	public void updateUI() {
		// A null result leaves the current list as it is; a non-"true" success shows an empty
		// list.
		if (flowListEntry != null) {
			if ("true"
					.equalsIgnoreCase(flowListEntry.success)) {
				fillData();
			} else {
				lv_flow_list.setAdapter(flowListAdapter = new FlowListAdapter(
						mContext, new ArrayList<FlowListEntry.Task>()));
			}
		}
	}

	/**
	 * 长按事件监听
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same one-off shift as onItemClick; kept for the delete path.
		longClickIndex = position - 1;
		if (flowListEntry.listEntries.size() > 0) {
			FlowListEntry.Task task = flowListEntry.listEntries
					.get(longClickIndex);
			AlertUtils.showFlowDialog((FragmentActivity) mContext,
					menuFlowChooseListener, flowType, task.title);
		}
		// The long press is consumed, so the row's click does not run when the finger lifts.
		return true;
	}

	/**
	 * 删除流程的后台工作类
	 */
	private class DeleteFlowTask extends AsyncTask<String, Void, String[]> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(
					(FragmentActivity) mContext,
					getString(R.string.msg_delete_flow_waitting), this, true);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if (result == null) {
				Toast.makeText(mContext,
						getString(R.string.msg_delete_flow_error),
						Toast.LENGTH_SHORT).show();
			} else {
				// result[0] "1" means deleted; "0" with result[1] "1" gets its own message;
				// anything else gets the generic error.
				if ("1".equalsIgnoreCase(result[0])) {
					Toast.makeText(mContext,
							getString(R.string.msg_delete_flow_success),
							Toast.LENGTH_SHORT).show();
					int p = lv_flow_list.getFirstVisiblePosition();
					// Removes by longClickIndex, so the list must not change between the long
					// press and this point.
					flowListEntry.listEntries.remove(longClickIndex);
					flowListAdapter.setData(flowListEntry.listEntries);
					lv_flow_list.setSelection(p);
				} else {
					if ("0".equalsIgnoreCase(result[0])
							&& "1".equalsIgnoreCase(result[1])) {
						Toast.makeText(mContext,
								getString(R.string.msg_delete_flow_error_2),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext,
								getString(R.string.msg_delete_flow_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			String ismanagerdel = params[0];
			String taskId = params[1];
			String tasktitle = params[2];
			if ("1".equalsIgnoreCase(ismanagerdel)) {
			} else {
			}
			// Its result reaches onPostExecute, which treats null as the generic error.
			return DataUtils.deleteFlowItem(ismanagerdel, taskId, tasktitle);
		}
	}
}
