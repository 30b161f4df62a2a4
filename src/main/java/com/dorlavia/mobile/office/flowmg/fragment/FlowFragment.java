/*
 * Shows one tab's paged list of flow tasks and lets the user open a task, move it to history or
 * delete it. The flow type from the arguments picks the operateType query string for every
 * DataUtils.retrievFlowList call, and all fetches share the start and limit fields as the page
 * window. A full load or pull-down refresh resets start to 0 and replaces flowListEntry, while a
 * pull-up page adds limit to start and appends the returned tasks to flowListEntry.listEntries.
 * Full reloads are also started by a broadcast, by an OK result from the detail screen and by a
 * shared flag set after a move to history. A long press stores the row index, then a choice dialog
 * and a confirm dialog lead to a background task whose "1" result removes that row from the list
 * and adapter.
 */
package com.dorlavia.mobile.office.flowmg.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowSearchActivity;
import com.dorlavia.mobile.office.flowmg.adapter.FlowListAdapter;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PowerUtils;
import com.dorlavia.mobile.office.flowmg.view.PullRefreshListView;
import com.dorlavia.mobile.office.flowmg.view.RefreshableListView;

import java.util.ArrayList;

public class FlowFragment extends Fragment implements RefreshableListView.OnUpdateTask, PullRefreshListView.onScrollEndListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	
	private static final String TAG = FlowFragment.class.getSimpleName();
	
	/**
	 * Request code for the detail screen; onActivityResult reloads the list only for this code
	 * together with RESULT_OK.
	 */
	private static final int FLOW_DETAIL_REQUEST_CODE = 0;
	
	private String title;
	/**
	 * In onResume only tab 0 starts a load by itself; loadData is public so other callers can
	 * start it.
	 */
	private int tabIndex;
	private FlowType flowType;
	
	/**
	 * Shared by every fetch: set to 0 for a full load and advanced by limit before each next page,
	 * so with limit 20 it reads 20, then 40, after two extra pages.
	 */
	private int start = 0;// 查询的起始数
	private int limit = Constrants.limit;// 从start开始的limit条数据

	/**
	 * Page fetched by the pull-up updateBackground and read by the matching updateUI; set to null
	 * before each fetch so a skipped fetch appends nothing.
	 */
	FlowListEntry listEntries;
	
	/**
	 * Each handle is non-null while its task runs; the task's onPostExecute sets it back to null,
	 * and loadData and scrollEnd read it before starting another.
	 */
	private AsyncTask<?, ?, ?> loadFlowListTask;
	private AsyncTask<?, ?, ?> pullDownRefreshTask;
	private AsyncTask<?, ?, ?> pullUpRefreshTask;
	
	/**
	 * List currently shown: replaced whole by each full load, appended to by paging, and shrunk by
	 * move and delete; the adapter is built over its listEntries.
	 */
	private FlowListEntry flowListEntry = new FlowListEntry();
	
	private RefreshableListView lv_flow_list;
	private View v_footer;
	private ProgressBar pb_loading;
	private String operateType;
	private String conditions;
	
	private FlowListAdapter flowListAdapter;
	
	private int longClickIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, title, tabIndex and flowType keep their field defaults.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			this.title = bundle.getString("title");
			this.tabIndex = bundle.getInt("tabIndex");
			this.flowType = (FlowType) bundle.getSerializable("flowType");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page size is read again from the shared constant on every resume.
		limit = Constrants.limit;
		switch (this.tabIndex) {
		case 0:
			loadData();
			break;
		default:
			break;
		}
	}
	
	public void loadData() {
		// A load starts when none has run and no rows are held, or when the shared
		// fowardHistoryFlag is set; the flag is cleared at once so the next resume does not reload
		// again. Returning to a tab that already holds 5 rows therefore fetches nothing.
		if ((loadFlowListTask == null && flowListEntry.listEntries.size() == 0) || Constrants.fowardHistoryFlag) {
			loadFlowListTask = new LoadDataTask().execute();
			Constrants.fowardHistoryFlag = false;
		}
	}
	
	public FlowType getFlowType() {
		return flowType;
	}
	


	/**
	 * Reloads the list for CURRENT_APPLY and CURRENT_DEAL when the intent's "type" extra is
	 * "applysuccess", ignoring case; the other flow types ignore the broadcast.
	 */
	private BroadcastReceiver updateFlowListReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (flowType) {
			case CURRENT_APPLY:
				String type = intent.getStringExtra("type");
				if ("applysuccess".equalsIgnoreCase(type))  {
					loadFlowListTask = new LoadDataTask().execute();
				}
				break;
				
			case CURRENT_DEAL:
				type = intent.getStringExtra("type");
				if ("applysuccess".equalsIgnoreCase(type)) {
					loadFlowListTask = new LoadDataTask().execute();
				}
				break;
				
			case HISTORY_APPLY:
				break;
				
			default:
				break;
			}

		}
	};
	
	/**
	 * A new adapter is built over the live listEntries list, which paging, move and delete later
	 * change in place before passing it to setData.
	 */
	public void fillData() {
		if (flowListEntry.listEntries != null && flowListEntry.listEntries.size() >= 0) {
			lv_flow_list.setAdapter(flowListAdapter = new FlowListAdapter(getActivity(), flowListEntry.listEntries));
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.layout_flow_list, null, false);

        lv_flow_list = (RefreshableListView) rootView.findViewById(R.id.lv_flow_list);
        lv_flow_list.setOnUpdateTask(this);
        // Pull-up paging through the list view: updateBackground fetches the next page into
        // listEntries, and updateUI appends it to the shown list.
        lv_flow_list.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
			
			@Override
			public void onUpdateStart(){
			}
			
			@Override
			public void updateUI() {
				// Rows are appended only when the success flag is "true" or "1", ignoring case,
				// and at least one row came back; otherwise the list is left as it is.
				if (listEntries != null && ("true".equalsIgnoreCase(listEntries.success) || "1".equalsIgnoreCase(listEntries.success)) && listEntries.listEntries != null && listEntries.listEntries.size() > 0) { 
					// The first visible position is saved and restored so the view stays on the
					// same row after the adapter gets the longer list.
					int p = lv_flow_list.getFirstVisiblePosition();
					flowListEntry.listEntries.addAll(listEntries.listEntries);
					flowListAdapter.setData(flowListEntry.listEntries);
					lv_flow_list.setSelection(p);
				}
			}
			
			@Override
			public void updateBackground() {
				listEntries = null;
                int total = 0;
                int currentSize=0;
                try {
                    // totalCount is a string; if it does not parse, total stays 0, so
                    // total>currentSize is false and no page is fetched.
                    total = Integer.parseInt(flowListEntry.totalCount);
                    currentSize = flowListEntry.listEntries.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    // With totalCount "45", 20 rows held and limit 20, start goes from 0 to 20 and
                    // the next 20 rows are asked for; with 45 held nothing is fetched. No fetch
                    // runs while a PullUpRefreshTask is running.
                    if (pullUpRefreshTask == null && total>currentSize ) {
					start += limit;
					listEntries = DataUtils.retrievFlowList(operateType, start, limit, conditions, "", "");
				}
			}
		});
        lv_flow_list.setOnScrollListener(this);
        lv_flow_list.setOnItemClickListener(this);
        pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        
		// operateType set here is the query type for every later fetch. Long press is wired only
		// for the two apply types, the only ones menuFlowChooseListener acts on.
		switch (flowType) {
		case CURRENT_APPLY:
			operateType = "flowcurrentapply";
			lv_flow_list.setOnItemLongClickListener(this);
			break;
		case CURRENT_DEAL:
			operateType = "flowcurrentdeal";
			break;
		case HISTORY_APPLY:
			operateType = "flowhistoryapply";
			lv_flow_list.setOnItemLongClickListener(this);
			break;
		case HISTORY_DEAL:
			operateType = "flowhistorydeal";
			break;
		default:
			break;
		}
        
        // Registered on the hosting activity; onDestroy unregisters it.
        getActivity().registerReceiver(updateFlowListReceiver, new IntentFilter("com.dorlavia.mobile.office.flowmg.updateflowlist"));
		
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		getActivity().unregisterReceiver(updateFlowListReceiver);
		Log.d(TAG, "onDestroy();");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
	public void scrollEnd() {
		// Starts a PullUpRefreshTask only when none is running, the server total is above the
		// number of rows held, and the list state reads 0. With totalCount "45" and 40 rows held a
		// page is fetched; with 45 held nothing happens.
		synchronized (TAG) {
            int total = 0;
            int currentSize=0;
            try {
                total = Integer.parseInt(flowListEntry.totalCount);
                currentSize = flowListEntry.listEntries.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pullUpRefreshTask == null && total>currentSize && lv_flow_list.getListState() == 0) {
				pullUpRefreshTask = new PullUpRefreshTask().execute();
			}
		}
	}
	
	/**
	 * During a full load the spinner replaces the list; hideProgress swaps them back.
	 */
	private void showProgress() {
		pb_loading.setVisibility(View.VISIBLE);
		lv_flow_list.setVisibility(View.GONE);
	}

	private void hideProgress() {
		pb_loading.setVisibility(View.GONE);
		lv_flow_list.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUpdateStart() {
		
	}

	@Override
	public void updateBackground() {
		// Pull-down refresh goes back to the first page and replaces the whole list. Unlike
		// LoadDataTask, the result is stored even when null, and updateUI then changes nothing.
		start = 0;
		flowListEntry = DataUtils.retrievFlowList(operateType, start, limit, conditions, "", "");
	}

	@Override
	public void updateUI() {
		if (flowListEntry != null) {
			// A success flag other than "true" or "1" shows an empty adapter, so old rows
			// disappear while flowListEntry keeps the failed response.
			if (!("true".equalsIgnoreCase(flowListEntry.success) || "1".equalsIgnoreCase(flowListEntry.success))) {
				lv_flow_list.setAdapter(flowListAdapter = new FlowListAdapter(getActivity(), new ArrayList<FlowListEntry.Task>()));
			} else {
				fillData();
			}
		}
	}
	
	/**
	 * Full first-page load behind the spinner: onPreExecute shows it, doInBackground fetches from
	 * start 0 and turns an exception into a null result, and onPostExecute hides it and swaps in
	 * the result.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, FlowListEntry> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected void onPostExecute(FlowListEntry result) {
			super.onPostExecute(result);
			hideProgress();
			// A null result keeps the list held so far.
			if (result != null) {
				flowListEntry = result;
				if (!("true".equalsIgnoreCase(flowListEntry.success) || "1".equalsIgnoreCase(flowListEntry.success))) {
					lv_flow_list.setAdapter(flowListAdapter = new FlowListAdapter(getActivity(), new ArrayList<FlowListEntry.Task>()));
				} else {
					fillData();
				}
			}
			// Cleared even after a null result so that loadData can start another load.
			loadFlowListTask = null;
		}

		@Override
		protected FlowListEntry doInBackground(Void... params) {
			FlowListEntry entry= null;
			
			try {
				start = 0;
				entry = DataUtils.retrievFlowList(operateType, start, limit, conditions, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entry;
		}

	}

	/**
	 * Same first-page load as LoadDataTask without the spinner, adding a short toast when the
	 * success flag is neither "true" nor "1".
	 */
	private class PullDownRefreshTask extends AsyncTask<Void, Void, FlowListEntry> {

		@Override
		protected void onPostExecute(FlowListEntry result) {
			super.onPostExecute(result);
			if (result != null) {
				flowListEntry = result;
				if (!("true".equalsIgnoreCase(flowListEntry.success) || "1".equalsIgnoreCase(flowListEntry.success))) {
					lv_flow_list.setAdapter(flowListAdapter = new FlowListAdapter(getActivity(), new ArrayList<FlowListEntry.Task>()));
					Toast.makeText(getActivity(), getString(R.string.msg_flow_detail_pull_refresh_error), Toast.LENGTH_SHORT).show();
				} else {
					fillData();
				}
			}
			pullDownRefreshTask = null;
			
		}

		@Override
		protected FlowListEntry doInBackground(Void... params) {
			FlowListEntry entry= null;
			
			try {
				start = 0;
				entry = DataUtils.retrievFlowList(operateType, start, limit, conditions, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entry;
		}

	}

	/**
	 * Fetches the page after the rows held, started by scrollEnd: doInBackground adds limit to
	 * start before asking, and onPostExecute appends the rows under the same rules as the pull-up
	 * updateUI.
	 */
	private class PullUpRefreshTask extends AsyncTask<Void, Void, FlowListEntry> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(FlowListEntry result) {
			super.onPostExecute(result);
			if (result != null && ("true".equalsIgnoreCase(result.success) || "1".equalsIgnoreCase(result.success)) && result.listEntries != null && result.listEntries.size() > 0) { 
				int p = lv_flow_list.getFirstVisiblePosition();
				flowListEntry.listEntries.addAll(result.listEntries);
				flowListAdapter.setData(flowListEntry.listEntries);
				lv_flow_list.setSelection(p);
			}
			// The footer is removed and the handle cleared whatever the result, so the next
			// scrollEnd can start another page.
			lv_flow_list.removeFooterView(v_footer);
			pullUpRefreshTask = null;
		}

		@Override
		protected FlowListEntry doInBackground(Void... params) {
			FlowListEntry entry= null;
			
			try {
				start = start + limit;
				entry = DataUtils.retrievFlowList(operateType, start, limit, conditions, "", "");
				return entry;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entry;

		}
	}

	/**
	 * Both scroll callbacks are empty; reaching the end of the list is handled in scrollEnd.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent detailIntent = new Intent(getActivity(), FlowDetailActivity.class);
		// Positions count one row before the first task, so row 1 opens task 0.
		FlowListEntry.Task task = flowListEntry.listEntries.get(position - 1);
		detailIntent.putExtra("taskEntry", task);
		// The flow type travels as the enum's name string, not as the enum.
		detailIntent.putExtra("flowType", this.flowType.name());
		startActivityForResult(detailIntent, FLOW_DETAIL_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen reloads the list, with the spinner shown.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case FLOW_DETAIL_REQUEST_CODE:
				loadFlowListTask = new LoadDataTask().execute();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Same one-row offset as in onItemClick. The index is kept because the confirm dialogs read
		// it later, after this call has returned; the tasks they start keep the row itself.
		longClickIndex = position - 1;
		// The row is read only when the list holds tasks; the event is consumed in every case.
		if (flowListEntry.listEntries.size() > 0) {
			FlowListEntry.Task task = flowListEntry.listEntries.get(longClickIndex);
			AlertUtils.showFlowDialog(getActivity(), menuFlowChooseListener, flowType, task.title);
		}
		return true;
	}
	
	/**
	 * For CURRENT_APPLY, choice 0 asks to move the task to history and choice 1 asks to delete it;
	 * for HISTORY_APPLY every choice asks to delete. The work runs only from the confirm dialog's
	 * listener.
	 */
	private DialogInterface.OnClickListener menuFlowChooseListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (flowType) {
			case CURRENT_APPLY:
				switch (which) {
				case 0:
					AlertUtils.showAlertDialog(getActivity(), getString(R.string.tv_flow_foward_histroy_confirm), menuForWardHistoryListener);
					break;
				case 1:
					AlertUtils.showAlertDialog(getActivity(), getString(R.string.tv_flow_delete_flow_confirm), menuDeleteFlowListener);
					break;
				}
				break;
				
			case HISTORY_APPLY:
				AlertUtils.showAlertDialog(getActivity(), getString(R.string.tv_flow_delete_flow_confirm), menuDeleteFlowListener);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * True only for CURRENT_APPLY, the one type offered the move.
	 */
	protected boolean validateFlowHistory(){
		
		FlowListEntry.Task clickTask = flowListEntry.listEntries.get(longClickIndex);
		return (this.flowType == FlowType.CURRENT_APPLY);
	}
	
	/**
	 * True for the two apply types, the ones offered delete.
	 */
	protected boolean validateFlowDelete(){
		return (this.flowType == FlowType.CURRENT_APPLY || this.flowType == FlowType.HISTORY_APPLY);
	}
	
	private DialogInterface.OnClickListener menuForWardHistoryListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if (validateFlowHistory()) {
				// Passes the long-pressed row's taskId and taskstate as the two task parameters.
				new GotoHistoryTask().execute(flowListEntry.listEntries.get(longClickIndex).taskId, flowListEntry.listEntries.get(longClickIndex).taskstate);
			}
		}
	};
	
	/**
	 * Moves one task to history through DataUtils.gotoHistory under a progress dialog. The row is
	 * taken when the task object is built, and a "1" result removes it from the shown list.
	 */
	private class GotoHistoryTask extends AsyncTask<String, Void, String> {

		private DialogFragment overlayProgress;
		private FlowListEntry.Task task = flowListEntry.listEntries.get(longClickIndex);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(getActivity(), getString(R.string.msg_foward_history_waitting), this,
					true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if ("1".equalsIgnoreCase(result)) {
				Toast.makeText(getActivity(), getString(R.string.msg_foward_flow_success), Toast.LENGTH_SHORT).show();
				int p = lv_flow_list.getFirstVisiblePosition();
				flowListEntry.listEntries.remove(task);
				flowListAdapter.setData(flowListEntry.listEntries);
				lv_flow_list.setSelection(p);
				
				// Constrants.fowardHistoryFlag is static, so the next loadData call in any
				// FlowFragment reloads its list and clears the flag.
				Constrants.fowardHistoryFlag = true;
			} else {
				Toast.makeText(getActivity(), getString(R.string.msg_foward_flow_error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String taskId = params[0];
			String taskstate = params[1];
			return DataUtils.gotoHistory(taskId, taskstate);
		}
	}
	
	/**
	 * Users with delete power send ismanagerdel "1" for HISTORY_APPLY and "0" for CURRENT_APPLY.
	 * Users without it may delete only CURRENT_APPLY tasks, with "0", and get error1 for
	 * HISTORY_APPLY.
	 */
	private DialogInterface.OnClickListener menuDeleteFlowListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (validateFlowDelete()) {
				
				FlowListEntry.Task clickTask = flowListEntry.listEntries.get(longClickIndex);
				String ismanagerdel = "0";
				if (PowerUtils.ifHasPowserToDeleteFlow()) {
					if (flowType == FlowType.HISTORY_APPLY) {
						ismanagerdel = "1";
					}
					// && binds before ||, so a HISTORY_APPLY task is always sent, and a
					// CURRENT_APPLY task only at curstep "1" with taskstate not "2". For example,
					// curstep "1" with taskstate "0" is deleted, while taskstate "2" gets error2.
					if(clickTask.curstep.equalsIgnoreCase("1") && !clickTask.taskstate.equalsIgnoreCase("2") || flowType == FlowType.HISTORY_APPLY){

						new DeleteFlowTask().execute(ismanagerdel, clickTask.taskId, clickTask.title);
					}else{
						Toast.makeText(getActivity(), getString(R.string.msg_delete_flow_error2), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (flowType == FlowType.CURRENT_APPLY) {

						if(clickTask.curstep.equalsIgnoreCase("1") && !clickTask.taskstate.equalsIgnoreCase("2") || flowType == FlowType.HISTORY_APPLY){

							new DeleteFlowTask().execute(ismanagerdel, clickTask.taskId, clickTask.title);
						}else{
							Toast.makeText(getActivity(), getString(R.string.msg_delete_flow_error2), Toast.LENGTH_SHORT).show();
						}						
					} else {
						if (flowType == FlowType.HISTORY_APPLY) {
							Toast.makeText(getActivity(), getString(R.string.msg_delete_flow_error1), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	/**
	 * Deletes one task through DataUtils.deleteFlowItem with parameters ismanagerdel, taskId and
	 * title, under a progress dialog. A null result gives the general error, a first element "1"
	 * removes the row, and "0" followed by "1" gives a second, separate message.
	 */
	private class DeleteFlowTask extends AsyncTask<String, Void, String[]> {

		private DialogFragment overlayProgress;
		private FlowListEntry.Task task = flowListEntry.listEntries.get(longClickIndex);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(getActivity(), getString(R.string.msg_delete_flow_waitting), this,
					true);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if (result == null) {
				
				Toast.makeText(getActivity(), getString(R.string.msg_delete_flow_error), Toast.LENGTH_SHORT).show();
			} else if ("1".equalsIgnoreCase(result[0])) {
				Toast.makeText(getActivity(), getString(R.string.msg_delete_flow_success), Toast.LENGTH_SHORT).show();
				int p = lv_flow_list.getFirstVisiblePosition();
				// Removes the row taken on long press; a list reloaded meanwhile no longer holds it.
				flowListEntry.listEntries.remove(task);
				flowListAdapter.setData(flowListEntry.listEntries);
				lv_flow_list.setSelection(p);
			} else {
				if ("0".equalsIgnoreCase(result[0]) && "1".equalsIgnoreCase(result[1])) {
					Toast.makeText(getActivity(), getString(R.string.msg_delete_flow_error_2), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.msg_delete_flow_error), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			String ismanagerdel = params[0];
			String taskId = params[1];
			String tasktitle = params[2];
			boolean isAdmin = "1".equalsIgnoreCase(ismanagerdel);
			return DataUtils.deleteFlowItem(ismanagerdel, taskId, tasktitle);
		}
	}
	
	/**
	 * Opens the search screen for this tab's flow type, passed by enum name as in onItemClick.
	 */
	public void showSearchDialog() {
		Intent searchIntent = new Intent(MobileApplication.mContext, FlowSearchActivity.class);
		searchIntent.putExtra("flowType", this.flowType.name());
		startActivity(searchIntent);
	}
	

}
