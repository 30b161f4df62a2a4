/*
 * Lets the user pick receiving units from a library list and submit the choice. onCreate takes the
 * already-chosen units from the "units" intent extra. loadLibUnitsTask sends their corpid values
 * to the server, pre-checks returned units whose corpguid matches, and binds the result to the
 * list. Confirm does nothing until that load has built the adapter; after that,
 * RefreshRecentUnitsTask posts the checked ids and closes the screen, returning RESULT_OK when the
 * reply parses to a positive number.
 */
package com.dorlavia.mobile.office.flowmg.activities;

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
import com.dorlavia.mobile.office.flowmg.adapter.ReceiveUnitMgrAdapter;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收文管理单位
 * 
 */
public class FlowApplyMgrUnitActivity extends HoloBaseActivity implements
		View.OnClickListener {

	private ListView lv_receive_unit;
	/**
	 * Units already chosen by the caller; after a successful load the fetched units are appended
	 * to it as well.
	 */
	private List<ReceiveUnit> myUnits;
	/**
	 * Stays null until the search returns at least one unit, which is why confirm is a no-op
	 * before then.
	 */
	private ReceiveUnitMgrAdapter addUnitAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_apply_detail_mgr_unit);

		myUnits = (List<ReceiveUnit>) getIntent().getSerializableExtra("units");

		initBars();
		initViews();
		// Started last so the list view and the units from the intent are in place when
		// onPostExecute binds the adapter.
		new loadLibUnitsTask().execute();
	}

	private void initViews() {
		lv_receive_unit = (ListView) findViewById(R.id.lv_receive_unit);
	}

	private void initBars() {
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_flow_apply_detail_receive_unit_mgr_name));
		TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setVisibility(View.VISIBLE);
		tv_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_confirm:
			if(addUnitAdapter != null) {
				String ids = addUnitAdapter.getCheckedReceiveUnitIds();
				new RefreshRecentUnitsTask().execute(ids);
			}
			break;
		default:
			break;
		}
	}

	private class RefreshRecentUnitsTask extends AsyncTask<String, Void, String> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(
					(FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			// -1 is the fallback when the reply is null or not a number, so no result is set; e.g.
			// "3" gives RESULT_OK, while "0" or "abc" do not.
			int re = -1;
			try {
				re = Integer.parseInt(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(re > 0) {
				Intent mIntent = new Intent();
				setResult(RESULT_OK, mIntent);
			}
			// Leaves the screen whether or not the refresh succeeded.
			onBackPressed();
		}

		@Override
		protected String doInBackground(String... params) {
			return DataUtils.flowRefreshRecentUnits(params[0]);
		}
	}

	private class loadLibUnitsTask extends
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

			// An empty or failed search only shows a toast and leaves the list without an adapter.
			if (result == null || result.size() <= 0) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_apply_detail_search_receive_units_error),
						Toast.LENGTH_SHORT).show();
			} else {

				if (myUnits == null) {
					myUnits = new ArrayList<ReceiveUnit>();
				}
				// Checks a fetched unit when any already-chosen unit has the same corpguid,
				// ignoring case, so the list opens with the earlier selection ticked.
				for (int i = 0; i < result.size(); i++) {
					for (int j = 0; j < myUnits.size(); j++) {
						if (myUnits.get(j).corpguid
								.equalsIgnoreCase(result.get(i).corpguid)) {
							result.get(i).mgrChecked = true;
						}
					}
				}
				myUnits.addAll(result);
				lv_receive_unit
						.setAdapter(addUnitAdapter = new ReceiveUnitMgrAdapter(
								mContext, result));
			}
		}

		@Override
		protected List<ReceiveUnit> doInBackground(String... params) {
			// Joins each chosen unit's corpid with a trailing comma; e.g. ids 12 and 15 give
			// "12,15,".
			StringBuffer unitIds = new StringBuffer();
			if (unitIds != null) {
				for (int i = 0; i < myUnits.size(); i++) {
					unitIds.append(myUnits.get(i).corpid).append(",");
				}
			}
			return DataUtils.flowSearchLibUnits(unitIds.toString());
		}
	}
}
