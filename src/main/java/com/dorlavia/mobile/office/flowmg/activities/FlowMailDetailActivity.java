/*
 * Form for one mail account that adds a new account or modifies or deletes an existing one,
 * depending on the "addmailType" extra. In add mode only the add button shows; otherwise modify
 * and delete show and the fields are filled from the passed MailEntry. Add and modify first reject
 * fields flagged by StringUtils.searchSpecialChar, then run validateInput, then send the values to
 * DataUtils in a background task. Each task treats a reply of "1" as success and closes the
 * screen; any other reply leaves the form open with an error toast.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.model.MailEntry;
import com.dorlavia.mobile.office.flowmg.model.MailInfo;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

/**
 * 
 * 邮箱详细信息
 * 
 * 包含增加，修改，删除
 * 
 */
public class FlowMailDetailActivity extends HoloBaseActivity implements
		View.OnClickListener {

	private EditText et_account_name;

	private EditText et_email_address;

	private EditText et_email_pwd;

	private CheckBox cb_remind_password;

	private CheckBox cb_remind_ssl;

	private EditText et_smtp_address;

	private EditText et_email_port;

	private Button bt_delete;

	private Button bt_modify;

	private Button bt_add;

	/**
	 * "flowmailadd" selects add mode; validateInput runs its modify-mode duplicate check only for
	 * "flowmaildelete", and every other value gets the edit buttons.
	 */
	private String type;

	/**
	 * The account being edited; its id is what the delete and modify requests send, so those paths
	 * need it set.
	 */
	private MailEntry mailEntry;

	/**
	 * The caller's account list from the "mailList" extra, used only to reject a duplicate
	 * address.
	 */
	private MailInfo mailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_mail_detail);

		type = getIntent().getStringExtra("addmailType");
		mailEntry = (MailEntry) getIntent().getSerializableExtra("mailEntry");
		mailInfo = (MailInfo) getIntent().getSerializableExtra("mailList");
		initViews();
	}

	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_mail_detail_title));
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		et_email_address = (EditText) findViewById(R.id.et_email_address);
		et_account_name = (EditText) findViewById(R.id.et_account_name);
		et_email_pwd = (EditText) findViewById(R.id.et_email_pwd);
		et_email_pwd.setTypeface(Typeface.DEFAULT);
		et_email_pwd.setTransformationMethod(new PasswordTransformationMethod());
		cb_remind_password = (CheckBox) findViewById(R.id.cb_remind_password);
		cb_remind_ssl = (CheckBox) findViewById(R.id.cb_remind_ssl);
		et_smtp_address = (EditText) findViewById(R.id.et_smtp_address);
		et_email_port = (EditText) findViewById(R.id.et_email_port);
		bt_modify = (Button) findViewById(R.id.bt_modify);
		bt_modify.setOnClickListener(this);
		bt_delete = (Button) findViewById(R.id.bt_delete);
		bt_delete.setOnClickListener(this);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnClickListener(this);
		// ssl点击切换端口
		cb_remind_ssl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (cb_remind_ssl.isChecked()) {
					// Uses 465 with SSL and 25 without; toggling overwrites whatever port the user
					// had typed.
					et_email_port.setText("465");
				} else {
					et_email_port.setText("25");
				}
			}
		});
		// 判断是增加还是修改
		if ("flowmailadd".equalsIgnoreCase(type)) {// 增加
			bt_add.setVisibility(View.VISIBLE);
		} else {// 修改，删除
			bt_modify.setVisibility(View.VISIBLE);
			bt_delete.setVisibility(View.VISIBLE);
			// Without an entry, the edit buttons still show but the fields stay empty.
			if (mailEntry != null) {
				et_email_address.setText(mailEntry.flowemailaddress);
				et_account_name.setText(mailEntry.flowaccountname);
				et_email_pwd.setText(mailEntry.flowaccountpwd);
				// Stored flags use "1" for on; any other value, including null, leaves the box
				// unchecked.
				if ("1".equalsIgnoreCase(mailEntry.flowisrememberpwd)) {
					cb_remind_password.setChecked(true);
				} else {
					cb_remind_password.setChecked(false);
				}
				if ("1".equalsIgnoreCase(mailEntry.isssl)) {
					cb_remind_ssl.setChecked(true);
				} else {
					cb_remind_ssl.setChecked(false);
				}
				et_smtp_address.setText(mailEntry.flowsmtpserver);
				et_email_port.setText(mailEntry.flowserverport);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_delete:// 删除邮箱
			AlertUtils.showAlertDialog(
					(android.support.v4.app.FragmentActivity) mContext,
					mContext.getString(R.string.msg_mail_detail_delete_mail_alert_title),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete request is sent only after the user confirms in the
							// alert.
							new DeleteMailTask().execute();
						}
					});
			break;
		case R.id.bt_modify:// 修改邮箱
			String m_address = et_email_address.getText().toString();
			String m_account = et_account_name.getText().toString();
			String m_server = et_smtp_address.getText().toString();
			String m_port = et_email_port.getText().toString();
			String m_pw = et_email_pwd.getText().toString();
			// The server receives both checkbox states as "on" or "off" strings, unlike the "1"
			// flags read from MailEntry.
			String m_remember;
			if (cb_remind_password.isChecked()) {
				m_remember = "on";
			} else {
				m_remember = "off";
			}
			String m_ssl;
			if (cb_remind_ssl.isChecked()) {
				m_ssl = "on";
			} else {
				m_ssl = "off";
			}
			// A non-blank result from searchSpecialChar blocks the request and is inserted into
			// the toast. Fields are checked in the order address, account, server, password, port,
			// and only the first failure is reported.
			if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(m_address).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_address_contains_spec_char_error,
								StringUtils.searchSpecialChar(m_address)), Toast.LENGTH_SHORT)
						.show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(m_account).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_account_contains_spec_char_error,
								StringUtils.searchSpecialChar(m_account)),
						Toast.LENGTH_SHORT).show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(m_server).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_smtp_contains_spec_char_error,
								StringUtils.searchSpecialChar(m_server)), Toast.LENGTH_SHORT)
						.show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(m_pw).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_pwd_contains_spec_char_error,
								StringUtils.searchSpecialChar(m_pw)), Toast.LENGTH_SHORT)
						.show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(m_port).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_port_contains_spec_char_error,
								StringUtils.searchSpecialChar(m_port)), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The modify request goes out only after the character checks and validateInput
				// all pass.
				if (validateInput()) {
					new ModifyMailTask().execute(m_address, m_account, m_server,
							m_port, m_pw, m_remember, m_ssl);
				}
			}
			break;
		case R.id.bt_add:// 添加邮箱
			String address = et_email_address.getText().toString();
			String account = et_account_name.getText().toString();
			String server = et_smtp_address.getText().toString();
			String port = et_email_port.getText().toString();
			String pw = et_email_pwd.getText().toString();
			String remember;
			if (cb_remind_password.isChecked()) {
				remember = "on";
			} else {
				remember = "off";
			}
			String ssl;
			if (cb_remind_ssl.isChecked()) {
				ssl = "on";
			} else {
				ssl = "off";
			}
			// Same character checks in the same order as modify, ahead of validateInput and the
			// add request.
			if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(address).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_address_contains_spec_char_error,
								StringUtils.searchSpecialChar(address)), Toast.LENGTH_SHORT)
						.show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(account).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_account_contains_spec_char_error,
								StringUtils.searchSpecialChar(account)),
						Toast.LENGTH_SHORT).show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(server).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_smtp_contains_spec_char_error,
								StringUtils.searchSpecialChar(server)), Toast.LENGTH_SHORT)
						.show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(pw).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_pwd_contains_spec_char_error,
								StringUtils.searchSpecialChar(pw)), Toast.LENGTH_SHORT)
						.show();
			} else if (!"".equalsIgnoreCase(StringUtils.searchSpecialChar(port).trim())) {
				Toast.makeText(
						mContext,
						getString(R.string.tv_flow_set_email_port_contains_spec_char_error,
								StringUtils.searchSpecialChar(port)), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (validateInput()) {
					new AddMailTask().execute(address, account, server, port,
							pw, remember, ssl);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断信息是否输入正确
	 */
	private boolean validateInput() {
		// Stays false unless every check passes; because the checks are chained, only the first
		// failure shows a toast.
		boolean valid = false;
		String address = et_email_address.getText().toString().trim();
		// 添加情况下,检查邮箱是否已经存在
		boolean hasSameEmail = false;
		// In add mode, an existing entry with the same address, ignoring case, blocks the add.
		if ("flowmailadd".equalsIgnoreCase(type) && mailInfo != null
				&& mailInfo.mailEntries.size() > 0) {
			for (int i = 0; i < mailInfo.mailEntries.size(); i++) {
				MailEntry entry = mailInfo.mailEntries.get(i);
				if (address.equalsIgnoreCase(entry.flowemailaddress)) {
					hasSameEmail = true;
					break;
				}
			}
			if (hasSameEmail) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.msg_mail_detail_address_has_same),
						Toast.LENGTH_SHORT).show();
				return valid;
			}
		}
		// 修改情况下，修改和源地址相同则不必检查邮箱，有别的同名邮箱地址时需要检查
		if ("flowmaildelete".equalsIgnoreCase(type) && mailInfo != null
				&& mailInfo.mailEntries.size() > 0) {
			String ma = mailEntry.flowemailaddress;
			for (int i = 0; i < mailInfo.mailEntries.size(); i++) {
				MailEntry entry = mailInfo.mailEntries.get(i);
				if (!address.equalsIgnoreCase(ma)) {
					if (address.equalsIgnoreCase(entry.flowemailaddress)) {
						hasSameEmail = true;
						break;
					}
				}
			}
			if (hasSameEmail) {
				Toast.makeText(mContext,
						mContext.getString(R.string.msg_mail_detail_address_has_same),
						Toast.LENGTH_SHORT).show();
				return valid;
			}
		}
		// The address must be non-blank and contain "@"; after that, the account and SMTP server
		// must be non-blank.
		if (!"".equalsIgnoreCase(address.trim()) && address.contains("@")) {
			if ("".equalsIgnoreCase(et_account_name.getText().toString().trim())) {
				Toast.makeText(mContext,
						mContext.getString(R.string.msg_mail_detail_account_unavailable),
						Toast.LENGTH_SHORT).show();
			} else if ("".equalsIgnoreCase(et_smtp_address.getText().toString()
					.trim())) {
				Toast.makeText(mContext,
						mContext.getString(R.string.msg_mail_detail_smtp_unavailable),
						Toast.LENGTH_SHORT).show();
			} else {
				String port = et_email_port.getText().toString();
				// A non-numeric port leaves portNum at 0, so it fails the range test below.
				int portNum = 0;
				try {
					portNum = Integer.parseInt(port);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rejects blank, leading-zero and out-of-range ports: "0465" and "70000" fail,
				// while "465" passes.
				if ("".equalsIgnoreCase(port.trim())
						|| port.startsWith("0") || portNum <= 0 || portNum > 65535) {
					Toast.makeText(mContext,
							mContext.getString(R.string.msg_mail_detail_port_unavailable),
							Toast.LENGTH_SHORT).show();
				} else {
					String pw = et_email_pwd.getText().toString();
					// A password is required only when remembering it is checked.
					if (cb_remind_password.isChecked()
							&& "".equalsIgnoreCase(pw.trim())) {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.msg_mail_detail_password_unavailable),
								Toast.LENGTH_SHORT).show();
					} else {
						valid = true;
					}
				}
			}
		} else {
			Toast.makeText(mContext,
					mContext.getString(R.string.msg_mail_detail_address_unavailable),
					Toast.LENGTH_SHORT).show();
		}
		return valid;
	}

	@Override
	public void onBackPressed() {
		// Closes with a slide animation and sets no result for the caller; each task calls this on
		// success to leave the screen.
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_right_exit);
	}

	private class DeleteMailTask extends AsyncTask<String, Void, String> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(
					(FragmentActivity) mContext,
					mContext.getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// Only the reply "1", case ignored, counts as success; on failure the form stays open
			// so the user can retry.
			if (result != null && "1".equalsIgnoreCase(result)) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.tv_mail_detail_delete_success),
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.tv_mail_detail_delete_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Deletes by the passed entry's id and takes no params from execute.
			return DataUtils.flowSetDeleteMail(mailEntry.id);
		}
	}

	private class ModifyMailTask extends AsyncTask<String, Void, String> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(
					(FragmentActivity) mContext,
					mContext.getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// Same "1" success rule as delete.
			if (result != null && "1".equalsIgnoreCase(result)) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.tv_mail_detail_modify_success),
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.tv_mail_detail_modify_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The entry id comes first, then the params in the order the modify click passes them:
			// address, account, server, port, password, remember flag, SSL flag.
			return DataUtils.flowSetModiftMail(mailEntry.id, params[0],
					params[1], params[2], params[3], params[4], params[5], params[6]);
		}
	}

	private class AddMailTask extends AsyncTask<String, Void, String> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog(
					(FragmentActivity) mContext,
					mContext.getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// Same "1" success rule; on failure the typed values stay in the form.
			if (result != null && "1".equalsIgnoreCase(result)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.tv_mail_detail_add_success),
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.tv_mail_detail_add_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String address = params[0];
			String account = params[1];
			String server = params[2];
			String port = params[3];
			String pw = params[4];
			String remember = params[5];
			String ssl = params[6];
			// The params are unpacked in the order the add click passes them, with no entry id
			// since the account is new.
			return DataUtils.flowSetAddMail(address, account, server, port, pw,
					remember, ssl);
		}
	}
}
