/*
 * DialogFragment that wraps a ProgressDialog showing the wait message. The caller attaches the
 * running task with setAsynTask, and cancelling the dialog cancels that task.
 */
package com.dorlavia.mobile.office.flowmg.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorlavia.mobile.office.flowmg.R;

/**
 * 后台任务运行时显示的等待对话框；用户取消对话框时取消该任务。
 */
public class OverlayProgressFragment extends DialogFragment {

	private AsyncTask<?, ?, ?> asynTask;

	public static OverlayProgressFragment newInstance() {
		return new OverlayProgressFragment();
	}

	public void setAsynTask(AsyncTask<?, ?, ?> asynTask) {
		this.asynTask = asynTask;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.msg_wait));
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (asynTask != null) {
			// cancel(true) may interrupt the worker thread, and the task then runs onCancelled
			// instead of onPostExecute. Without an attached task, cancelling only closes the
			// dialog.
			asynTask.cancel(true);
		}
	}
}
