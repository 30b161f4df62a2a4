/*
 * Sends a workflow's checked attachments by mail and, when sending fails, offers to end the
 * workflow instead. sendMail builds the request from the FlowDetailEntry and runs SendMailTask. A
 * status of -1 opens a password dialog, and its input drives SendMailWithManualPwdTask, which
 * reuses the same sendParams. Any other failure shows a yes/no dialog that can start
 * FinishFlowTask. Results are shown as toasts and, on success, reported through
 * IFlowMailSendFinished; the context must be a FragmentActivity because each task casts it to one
 * to show its progress dialog.
 */
package com.dorlavia.mobile.office.flowmg.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.interfaces.IFlowMailSendFinished;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import java.lang.reflect.Field;

import org.holoeverywhere.app.AlertDialog;

public class FlowMailManager {
	Context mContext;
	FlowDetailEntry detailEntry;
	String mailSenderId;
	String mailSenderName;
	IFlowMailSendFinished mailListener;
	public FlowMailManager(Context context,IFlowMailSendFinished listener,FlowDetailEntry entry,String senderId,String senderName) {
		mContext = context;
		detailEntry = entry;
		mailSenderId = senderId;
		mailSenderName = senderName;
		mailListener = listener;
	}

	/**
	 * Collects the fileid of each checked attachment into a comma list with a trailing comma; for
	 * example, ids 12 and 15 give "12,15,".
	 */
	public void sendMail() {
		StringBuffer attachementIds = new StringBuffer();
		for (int i = 0; i < detailEntry.attachements.size(); i++) {
			if(detailEntry.attachements.get(i).isChecked){
				attachementIds.append(detailEntry.attachements.get(i).fileid).append(",");
			}
		}
		// If no attachment is checked the buffer stays empty, so a toast asks for a file and no
		// request is made.
		if("".equalsIgnoreCase(attachementIds.toString())){
			Toast.makeText(mContext, mContext.getString(R.string.check_file_for_mail), Toast.LENGTH_SHORT).show();
		}else{
			// The array is positional and passed whole to DataUtils.flowDetaiSendmail, so the
			// order of these eight values must match what that method reads.
			sendParams = new String[] { detailEntry.taskInfo.taskid,
					detailEntry.taskInfo.title, mailSenderId, attachementIds.toString(),
					detailEntry.taskInfo.mail_address,
					detailEntry.taskInfo.mail_title,
					detailEntry.taskInfo.mail_content,
					detailEntry.taskInfo.tran_recverids };
			new SendMailTask().execute(sendParams);
		}
		
	}

	/**
	 * Request of the last sendMail call; SendMailWithManualPwdTask resends it after the password
	 * prompt, so sendMail must run first.
	 */
	String[] sendParams;

	private class SendMailTask extends AsyncTask<String, Void, String[]> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils
					.showDialog(
							(FragmentActivity) mContext,
							mContext.getString(R.string.msg_flow_detail_send_mail),
							this, true);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (overlayProgress != null)
				overlayProgress.dismiss();
			// A null result is reported as no network.
			if (result == null) {
				Toast.makeText(mContext,
						mContext.getString(R.string.msg_network_unavailable),
						Toast.LENGTH_SHORT).show();
			} else {
				// If result[0] does not parse, status stays 0 and falls to the last branch, which
				// offers to finish the flow.
				int status = 0;
				try {
					status = Integer.parseInt(result[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			
				// Status codes: 1 means sent, -1 means the server asks for the mail password, and
				// anything else is a send failure.
				if (status == 1) {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.msg_flow_detail_send_mail_success),
							Toast.LENGTH_SHORT).show();
					if(mailListener != null){
						mailListener.sendSuccess();
					}
				} else if (status == -1) {
					// result[1] is the account name filled into the password dialog.
					showConfirmEmailPwdDialog(result[1]);
				} else {
					
					AlertUtils.showFinishFlowAlertDialogYesOrNo(
							(FragmentActivity) mContext,
							mContext.getString(R.string.msg_flow_detail_send_mail_error1),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This listener runs FinishFlowTask, which ends the workflow
									// through DataUtils.mailFinishFlow.
									new FinishFlowTask().execute();
								}
							});
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			// The result is read above as [0] the status code and [1] the account name when the
			// status is -1.
			return DataUtils.flowDetaiSendmail(params);
		}
	}

	private class FinishFlowTask extends AsyncTask<String, Void, String> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils
					.showDialog(
							(FragmentActivity) mContext,
							mContext.getString(R.string.msg_flow_detail_finish_flow),
							this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (overlayProgress != null)
				overlayProgress.dismiss();
			// Here 0 means success, the opposite of the send tasks; the default of 1 makes a null
			// or unparseable result, such as "abc", count as a failure.
			int status = 1;//默认调用失败
			try {
				status = Integer.parseInt(result);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (status == 0) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.msg_flow_detail_finish_flow_success),
						Toast.LENGTH_SHORT).show();
				if(mailListener != null){
					mailListener.finishFlowSuccess();
				}
			} else {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.msg_flow_detail_finish_flow_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the task id is sent; the params given to execute are empty and are not read.
			return DataUtils
					.mailFinishFlow(detailEntry.taskInfo.taskid);
		}
	}

	/**
	 * Builds the password prompt from the mailbox layout. On confirm it requires a non-empty
	 * password, then starts SendMailWithManualPwdTask with the account, the password and the
	 * remember flag.
	 */
	private void showConfirmEmailPwdDialog(final String senderName) {
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View DialogView = (LinearLayout) factory.inflate(R.layout.mailbox,
				null);
		final EditText et_account = (EditText) DialogView
				.findViewById(R.id.et_account);
		// Long click is turned off on the account field so its long-press menu does not open.
		et_account.setLongClickable(false);
		et_account.setText(senderName);
		final EditText et_password = (EditText) DialogView
				.findViewById(R.id.et_password);
		final CheckBox cb_rememberpw = (CheckBox) DialogView
				.findViewById(R.id.cb_rememberpw);

		AlertDialog dlg = new AlertDialog.Builder(
				mContext,R.style.Holo_Theme_Dialog_Alert_Light)
				.setTitle(mContext.getString(R.string.mail_input_pwd))
				.setView(DialogView)
				.setPositiveButton(
						mContext.getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// Clearing the private mShowing flag in the dialog's
									// superclass makes the dismiss that follows a button click do
									// nothing, so the dialog stays open while the password is
									// checked.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								String pw = et_password.getText().toString();
								// An empty password shows a toast, and because mShowing is still
								// false the dialog stays up for another try.
								if (pw.equals("") || pw.length() == 0) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.pwnotnull),
											Toast.LENGTH_SHORT).show();
								} else {
									try {
										// mShowing is set back to true so the dialog closes
										// normally after this click.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// The remember choice is sent as the string "on" or "off".
									String isRemb = cb_rememberpw.isChecked() ? "on"
											: "off";
									// The order account, password, remember matches the indices
									// that doInBackground reads.
									new SendMailWithManualPwdTask()
											.execute(new String[] {
													senderName, pw,
													isRemb });
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Restores mShowing so Cancel always closes the dialog, even after
								// an empty-password click had cleared it.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create();
		dlg.show();
	}

	private class SendMailWithManualPwdTask extends
			AsyncTask<String, Void, String> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils
					.showDialog(
							(FragmentActivity) mContext,
							mContext.getString(R.string.msg_flow_detail_send_mail),
							this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (overlayProgress != null)
				overlayProgress.dismiss();
			// The default of 0 sends a null or unparseable result to the failure branch.
			int status = 0;
			try {
				status = Integer.parseInt(result);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			 
			// Only 1 counts as sent; unlike SendMailTask there is no -1 case, so any other code
			// offers to finish the flow.
			if (status == 1) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.msg_flow_detail_send_mail_success),
						Toast.LENGTH_SHORT).show();
				if(mailListener != null){
					mailListener.sendSuccess();
				}
			} else {
				
				AlertUtils.showFinishFlowAlertDialogYesOrNo(
							(FragmentActivity) mContext,
							mContext.getString(R.string.msg_flow_detail_send_mail_error1),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new FinishFlowTask().execute();
								}
							});
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String txt_inputAccountName = params[0];
			String txt_inputAccountPwd = params[1];
			String cb_iputRememberPwd = params[2];
			// Sends the stored sendParams from the first attempt together with the typed
			// credentials.
			return DataUtils.flowDetaiConfirmSendmail(sendParams,
					cb_iputRememberPwd, txt_inputAccountName,
					txt_inputAccountPwd);
		}
	}
}
