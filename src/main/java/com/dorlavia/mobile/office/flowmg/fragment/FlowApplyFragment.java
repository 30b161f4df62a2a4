/*
 * Shows the flows the user may apply for as an expandable list grouped by flow category, and opens
 * the detail screen for a chosen flow. onResume checks the apply permission and starts
 * LoadFlowApplyListTask only when no list is held yet, while the refresh button loads again every
 * time. The task fetches the list off the UI thread, drops transmission-flow groups, stores the
 * rest in applyEntries and calls fillData, which binds a fresh ApproveDetailAdapter and expands
 * the first group. Child rows carry their entry as a view tag, so the adapter's click handler can
 * pass its id and composed type label to FlowApplyDetailActivity.
 */
package com.dorlavia.mobile.office.flowmg.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.FlowApplyDetailActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyEntry;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PowerUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowApplyFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = FlowApplyFragment.class.getSimpleName();
	private ExpandableListView elv_apply;

	private ApproveDetailAdapter detailAdapter;
	private String flowTypeContent;
	/**
	 * Starts empty and is replaced, not appended to, by each successful load; onResume uses its
	 * emptiness to decide whether to load.
	 */
	List<FlowApplyEntry> applyEntries = new ArrayList<FlowApplyEntry>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.layout_flow_apply_main,
				container, false);
		initView(_view);

		return _view;
	}

	private void initView(View _view) {
		TextView tv_title = (TextView) _view.findViewById(R.id.tv_title);

		tv_title.setText(getString(R.string.tv_main_tab_flow_apply));
		elv_apply = (ExpandableListView) _view.findViewById(R.id.elv_apply);
		Button bt_refresh = (Button) _view.findViewById(R.id.bt_refresh);
		bt_refresh.setVisibility(View.VISIBLE);
		bt_refresh.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without apply permission only a toast is shown and nothing is loaded, so the list stays
		// empty.
		if (!PowerUtils.ifHasPowerToApply()) {
			Toast.makeText(getActivity(),
					getString(R.string.tv_flow_apply_flows_none_auth),
					Toast.LENGTH_SHORT).show();
		} else {
			// Loads once: coming back to the fragment with a list already held keeps that list
			// instead of fetching again.
			if (null == applyEntries || applyEntries.size() == 0) {
				new LoadFlowApplyListTask().execute();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void fillData() {
		// A new adapter is built on each load so the list reflects the newly assigned
		// applyEntries; the first group is opened only if at least one group exists.
		detailAdapter = new ApproveDetailAdapter(applyEntries);
		elv_apply.setAdapter(detailAdapter);

		if (detailAdapter.getGroupCount() > 0) {
			elv_apply.expandGroup(0);
		}
	}

	private class ApproveDetailAdapter extends BaseExpandableListAdapter
			implements View.OnClickListener {
		LayoutInflater inflater;
		List<FlowApplyEntry> groupEntries;

		public ApproveDetailAdapter(List<FlowApplyEntry> applyEntries) {
			groupEntries = applyEntries;
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getGroupCount() {
			// Counts come from the fragment's applyEntries while rows come from groupEntries;
			// fillData passes that same list in, so both read one list.
			return applyEntries.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return applyEntries.get(groupPosition).applyChilds.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Rows are built from the positions alone, so no item object or stable id is supplied
			// here.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_flow_apply_group, parent,
					false);

			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			iv_icon.setBackgroundResource(R.drawable.folder);

			FlowApplyEntry groupEntry = groupEntries.get(groupPosition);

			tv_title.setText(groupEntry.text);
			// The arrow follows isExpanded, so it flips each time the group opens or closes and
			// the row is redrawn.
			if (isExpanded) {
				iv_pic.setBackgroundResource(R.drawable.ic_arrow_down);
			} else {
				iv_pic.setBackgroundResource(R.drawable.ic_arrow_up);
			}

			return view;

		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_flow_apply_child, parent,
					false);
			FlowApplyEntry.FlowApplyChild childEntry = groupEntries.get(groupPosition).applyChilds
					.get(childPosition);
			// Builds the label passed to the detail screen. When the group text contains ")", it
			// is cut before its first "(", so group "Outgoing(3)" with child "Print" gives
			// "Print(Outgoing)". The label is stored on the child entry for onClick to read.
			StringBuffer flowTypeContent = new StringBuffer();
			String gtext = groupEntries.get(groupPosition).text;
			if (gtext.contains(")")) {
				gtext = gtext.substring(0,gtext.indexOf("("));
			}
			flowTypeContent.append(childEntry.text).append("(").append(gtext)
					.append(")");
			childEntry.flowTypeContent = flowTypeContent.toString();

			LinearLayout ll_child_container = (LinearLayout) view
					.findViewById(R.id.ll_child_container);
			// The tag tells the shared click handler which child entry was tapped.
			ll_child_container.setTag(childEntry);
			ll_child_container.setOnClickListener(this);

			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

			tv_title.setText(childEntry.text);

			String iconCls = childEntry.iconCls;
			// The constant is compared to iconCls, so a null iconCls is simply no match; unknown
			// or missing classes fall back to the same icon as the decryption case.
			if ("flowtreenodedecryption".equalsIgnoreCase(iconCls)) {
				iv_icon.setBackgroundResource(R.drawable.ic_flow_decipher);
			} else if ("flowtreenodeconversion".equalsIgnoreCase(iconCls)) {
				iv_icon.setBackgroundResource(R.drawable.ic_flow_transform);
			} else if ("flowtreenodeprint".equalsIgnoreCase(iconCls)) {
				iv_icon.setBackgroundResource(R.drawable.ic_flow_mimeograph);
			} else if ("flowtreenodetransmission".equalsIgnoreCase(iconCls)) {
				iv_icon.setBackgroundResource(R.drawable.ic_flow_deliver);
			} else if ("flowtreenodeoutgoing".equalsIgnoreCase(iconCls)) {
				iv_icon.setBackgroundResource(R.drawable.ic_flow_wf);
			} else {
				iv_icon.setBackgroundResource(R.drawable.ic_flow_decipher);
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Taps are handled by the container listener set in getChildView, not by child
			// selection.
			return false;
		}

		@Override
		public void onClick(View v) {
			// Only child containers register this listener, and the check guards the cast of their
			// tag.
			if (v instanceof LinearLayout) {
				FlowApplyEntry.FlowApplyChild applyChild = (FlowApplyEntry.FlowApplyChild) v.getTag();

				Intent intent = new Intent(getActivity(),
						FlowApplyDetailActivity.class);
				intent.putExtra("flowpolicyId", applyChild.id);
				intent.putExtra("flowType", applyChild.flowTypeContent);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_left_exit);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh always reloads, unlike onResume, which loads only into an empty list.
		case R.id.bt_refresh:
			new LoadFlowApplyListTask().execute();
			break;
		}
	}

	private class LoadFlowApplyListTask extends
			AsyncTask<Void, Void, List<FlowApplyEntry>> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a progress dialog that onPostExecute dismisses whatever the result.
			overlayProgress = AlertUtils.showDialog(getActivity(),
					getString(R.string.msg_flow_apply_list_notice), this, true);
		}

		@Override
		protected void onPostExecute(List<FlowApplyEntry> result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			// The user may have left the screen while the list loaded: a detached fragment has no
			// activity to show the list or a toast in.
			if (!isAdded()) {
				return;
			}

			// A null result is reported as a network error, and an empty list as no flows
			// available.
			if (null == result) {
				Toast.makeText(getActivity(),
						getString(R.string.msg_login_network_error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (result != null && result.size() > 0) {
					// 去掉传送流程分组
					for (int i=0;i<result.size();i++){
						if (result.get(i).text.contains("传送流程") ||result.get(i).text.contains("Transmission Flow")){
							result.remove(i);
							// Steps back after a removal so the entry that shifted into slot i is
							// tested too. With matches at 2 and 3, removing 2 moves the other
							// match into slot 2, which is then removed as well.
							i--;
						}
					}
					// Assigned even when every group was removed; fillData then shows an empty
					// list and expands nothing.
					applyEntries = result;
					fillData();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.tv_flow_apply_flows_none),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected List<FlowApplyEntry> doInBackground(Void... params) {
			// Runs off the UI thread, and its result, null included, goes to onPostExecute.
			return DataUtils.retriverApplyList();
		}

	}
}
