/*
 * Dialog that fetches a list of apply users on a background task and shows them in a ListView
 * through a NextChecker_Adapter, from which callers read the selected ID and name. onCreate
 * inflates the layout and starts a load with argument "-2". The "all" checkbox, shown only when
 * PowerUtils allows it, reloads with "-1" when checked and "-2" when unchecked.
 */
package com.dorlavia.mobile.office.flowmg.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.adapter.NextChecker_Adapter;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyUser;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PowerUtils;

import java.util.List;

public class NextCheckerDialog extends Dialog {

	private NextChecker_Adapter nextChecker_Adapter;
	private View.OnClickListener 	listener;
	private ListView 				listView;

	public NextCheckerDialog(Context context, int theme) {
		super(context, theme);
	}

	public NextCheckerDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_nextchecker);
		this.listView = (ListView) findViewById(R.id.listview);
		Button ok = (Button) findViewById(R.id.ok);
		// The listener field is read only here, so setOnClickListener must be called before the
		// dialog is first shown or the OK button gets no handler.
		ok.setOnClickListener(listener);
		CheckBox cb = (CheckBox) findViewById(R.id.all);
		if(PowerUtils.ifHasPowerToShowAllCheckers()){
			cb.setOnCheckedChangeListener(new myListenerCheckButtonChanged());
			// Android fires the listener only on a real state change, so this triggers an extra
			// "-2" load only if the layout started the box checked.
			cb.setChecked(false);
		}else{
			cb.setVisibility(View.GONE);
		}
		new GetNextCheckers().execute("-2");
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	
	private class GetNextCheckers extends AsyncTask<String, Void, List<FlowApplyUser>> {

		@Override
		protected List<FlowApplyUser> doInBackground(String... args) {
			return DataUtils.retriverApplyUser(args[0]);
		}

		@Override
		protected void onPostExecute(List<FlowApplyUser> result) {
			// A null or empty result, or a dialog dismissed while loading, leaves the current list
			// untouched; otherwise each load replaces the adapter, dropping any earlier selection.
			if (result != null && result.size() > 0 && NextCheckerDialog.this.isShowing()) {
				nextChecker_Adapter = new NextChecker_Adapter(getContext());
				nextChecker_Adapter.setData(result);
				listView.setAdapter(nextChecker_Adapter);
			}
		}
	}

	public String getSelectedNextCheckerID() {
		// Until a load has produced an adapter, the ID falls back to "-1" and the name below to an
		// empty string.
		return this.nextChecker_Adapter != null ? this.nextChecker_Adapter.getSelectedNextCheckerID() : "-1";
	}

	public CharSequence getSelectedNextCheckerName() {
		return this.nextChecker_Adapter != null ? this.nextChecker_Adapter.getSelectedNextCheckerName() : "";
	}
	
	class myListenerCheckButtonChanged implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				new GetNextCheckers().execute("-1");
			}else{
				new GetNextCheckers().execute("-2");
			}
		}
		
	}
}
