/*
 * Runs DataUtils.retrieveSoftwareInfo on a background thread and passes the result to an
 * IMainLoadingListener on the UI thread. initState stores the listener before starting the task,
 * so onPostExecute can reach it.
 */
package com.dorlavia.mobile.office.flowmg.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavia.mobile.office.flowmg.interfaces.IMainLoadingListener;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

public class MainProcess {

	Context context;
	IMainLoadingListener mainLoadingListener;

	public void initState(Context context,
			IMainLoadingListener mainLoadingListener) {
		this.context = context;
		this.mainLoadingListener = mainLoadingListener;
		new CheckUpdateTask().execute();
	}

	private class CheckUpdateTask extends AsyncTask<Void, Void, SpVerify> {

		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			// A null result is dropped, so the listener only ever receives a non-null SpVerify.
			if (result != null) {
				if (mainLoadingListener != null)
					mainLoadingListener.checkUpdate(result);
			}

		}

		@Override
		protected SpVerify doInBackground(Void... params) {
			return DataUtils.retrieveSoftwareInfo();
		}

	}

}
