/*
 * Shows the user's recent receiving units in a checkable list and returns the checked ones to the
 * caller. loadRecentUnitsTask fetches them off the main thread and installs a fresh adapter. The
 * manage link hands every unit to FlowApplyMgrUnitActivity and reloads the list when that screen
 * reports RESULT_OK. Confirming puts the checked units under "receiveUnits" before leaving.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.ReceiveAddUnitAdapter;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlowApplyAddUnitActivity extends HoloBaseActivity implements
		View.OnClickListener {

	private ListView lv_receive_unit;
	/**
	 * Null until the first load finishes, so the manage and confirm handlers test it; after any
	 * load it is set, even when nothing came back.
	 */
	private ReceiveAddUnitAdapter addUnitAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_apply_detail_add_unit);
		initBars();
		initViews();

		// A new task object is made for each load, since an AsyncTask instance can run only once.
		new loadRecentUnitsTask() {
		}.execute(new String[] {});
	}

	private void initViews() {
		lv_receive_unit = (ListView) findViewById(R.id.lv_receive_unit);
		TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
	}

	private void initBars() {
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_flow_apply_detail_receive_unit_add_name));

		TextView tv_manager = (TextView) findViewById(R.id.tv_manager);
		tv_manager.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_manager:
			// Taps are ignored while the first load is still running.
			if (addUnitAdapter != null) {
				List<ReceiveUnit> units = addUnitAdapter.getAllUnits();
				Intent intent = new Intent(mContext,
						FlowApplyMgrUnitActivity.class);
				intent.putExtra("units", (Serializable) units);
				startActivityForResult(intent, 1);
				overridePendingTransition(
						R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_left_exit);
			}
			break;
		case R.id.tv_confirm:
			if (addUnitAdapter != null) {
				List<ReceiveUnit> receiveUnits = addUnitAdapter.getCheckedReceiveUnits();
				// With nothing checked no result is set, yet the screen is still left through
				// onBackPressed.
				if (addUnitAdapter != null && receiveUnits.size() > 0) {
					Intent mIntent = new Intent();
					mIntent.putExtra("receiveUnits", (Serializable) receiveUnits);
					setResult(Activity.RESULT_OK, mIntent);
				} 
			}
			onBackPressed();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used for the manage screen above; any other outcome keeps the
		// current list.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			new loadRecentUnitsTask() {
			}.execute(new String[] {});
		}
		
	}
	/**
	 * Shows a wait dialog, runs DataUtils.flowSearchRecentReceiveUnits in the background, then
	 * dismisses the dialog and binds the result on the main thread.
	 */
	private class loadRecentUnitsTask extends
			AsyncTask<String, Void, List<ReceiveUnit>> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(
					(FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(List<ReceiveUnit> result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// A null or empty result binds an empty adapter and shows a toast, so the list never
			// keeps units from an earlier load.
			if (result != null && result.size() > 0) {
				lv_receive_unit.setAdapter(addUnitAdapter = new ReceiveAddUnitAdapter(
						mContext, result));
			} else {
				lv_receive_unit.setAdapter(addUnitAdapter = new ReceiveAddUnitAdapter(
						mContext, new ArrayList<ReceiveUnit>()));
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_apply_detail_search_receive_units_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected List<ReceiveUnit> doInBackground(String... params) {
		 
			return DataUtils.flowSearchRecentReceiveUnits();
		}
	}

}
