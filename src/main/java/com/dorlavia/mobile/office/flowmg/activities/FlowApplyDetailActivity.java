package com.dorlavia.mobile.office.flowmg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.ReceiveUnitAdapter;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.view.NextCheckerDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 流程申请表。从申请列表打开时带 "flowpolicyId"，从流程详情重新申请时带 "taskInfo"（FlowDetailEntry，
 * 用它的任务信息预先填表），两者都带 "flowType"（流程名称）。
 * 按策略详情（retriverApplyDetail）显示部门密钥、文件密级、下一步审核人、邮件和接收单位；
 * 文件经 FileChooser 选择后上传到 UploadFile.ashx，提交 flowapplyhandler，成功后通知流程列表刷新。
 */
public class FlowApplyDetailActivity extends HoloBaseActivity implements View.OnClickListener {

	private static final int REQUEST_CHOOSE_FILE = 0;
	private static final int REQUEST_ADD_UNIT = 1;
	private static final int REQUEST_MODIFY_UNIT = 2;
	/** 多个接收单位的同一参数用它连接（单位的 MAC 地址自身用","连接） */
	private static final String UNIT_SEPARATOR = "|";

	private String policyId;
	/** 重新申请时的原任务 */
	private FlowDetailEntry detailEntry;
	private FlowApplyDetailEntry applyDetail;

	private EditText et_apply_title;
	private EditText et_apply_reason;
	private TextView tv_apply_file;
	private Spinner sp_apply_key;
	private Spinner sp_apply_file_level;
	private EditText et_search_next_user;
	private EditText et_mail_receive;
	private EditText et_mail_cc;
	private EditText et_mail_theme;
	private EditText et_mail_content;
	private TextView tv_receive_unit;
	private ListView lv_receive_unit;
	private CheckBox cb_merge_all_files;

	/** 已上传文件：服务器临时文件名、原文件名、大小；重新申请沿用原附件时 newfileid 为它的 FILEID */
	private String fileguidname = "";
	private String filename = "";
	private String filesize = "";
	private String newfileid = "";
	private String nNextCheckerID = "-1";
	private List<ReceiveUnit> receiveUnits = new ArrayList<ReceiveUnit>();
	private int modifyUnitIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_apply_detail);

		policyId = getIntent().getStringExtra("flowpolicyId");
		detailEntry = (FlowDetailEntry) getIntent().getSerializableExtra("taskInfo");
		if (policyId == null && detailEntry != null) {
			policyId = detailEntry.taskInfo.policyid;
		}

		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("flowType"));
		TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setVisibility(View.VISIBLE);
		tv_confirm.setOnClickListener(this);

		et_apply_title = (EditText) findViewById(R.id.et_apply_title);
		et_apply_reason = (EditText) findViewById(R.id.et_apply_reason);
		tv_apply_file = (TextView) findViewById(R.id.tv_apply_file);
		findViewById(R.id.bt_choose_file).setOnClickListener(this);
		sp_apply_key = (Spinner) findViewById(R.id.sp_apply_key);
		sp_apply_file_level = (Spinner) findViewById(R.id.sp_apply_file_level);
		et_search_next_user = (EditText) findViewById(R.id.et_search_next_user);
		et_search_next_user.setOnClickListener(this);
		et_mail_receive = (EditText) findViewById(R.id.et_mail_receive);
		et_mail_cc = (EditText) findViewById(R.id.et_mail_cc);
		et_mail_theme = (EditText) findViewById(R.id.et_mail_theme);
		et_mail_content = (EditText) findViewById(R.id.et_mail_content);
		tv_receive_unit = (TextView) findViewById(R.id.tv_receive_unit);
		lv_receive_unit = (ListView) findViewById(R.id.lv_receive_unit);
		findViewById(R.id.bt_add_unit).setOnClickListener(this);
		cb_merge_all_files = (CheckBox) findViewById(R.id.cb_merge_all_files);

		new LoadApplyDetailTask().execute(policyId);
	}

	/**
	 * 按策略显示各项，重新申请时用原任务填表
	 */
	private void fillData() {
		if (applyDetail.showKey) {
			findViewById(R.id.ll_apply_key).setVisibility(View.VISIBLE);
			sp_apply_key.setAdapter(namesAdapter(applyDetail.keyinfos));
		}
		if (applyDetail.showFileLevel) {
			findViewById(R.id.ll_apply_file_level).setVisibility(View.VISIBLE);
			sp_apply_file_level.setAdapter(namesAdapter(applyDetail.filelevelinfos));
		}
		if (applyDetail.isNeedUserDefChecker) {
			findViewById(R.id.ll_apply_next_checker).setVisibility(View.VISIBLE);
		}
		if (applyDetail.isSendMail) {
			findViewById(R.id.ll_apply_mail).setVisibility(View.VISIBLE);
		}
		if (applyDetail.showWFCorp) {
			findViewById(R.id.ll_apply_receive_unit).setVisibility(View.VISIBLE);
		}

		if (detailEntry != null) {
			FlowDetailEntry.TaskInfo taskInfo = detailEntry.taskInfo;
			et_apply_title.setText(taskInfo.title);
			et_apply_reason.setText(taskInfo.appcontent);
			et_mail_receive.setText(taskInfo.mail_address);
			et_mail_theme.setText(taskInfo.mail_title);
			et_mail_content.setText(taskInfo.mail_content);
			if (applyDetail.showKey) {
				selectById(sp_apply_key, applyDetail.keyinfos, taskInfo.my_tokey);
			}
			if (applyDetail.showFileLevel) {
				selectById(sp_apply_file_level, applyDetail.filelevelinfos, taskInfo.mj_tofilelevel);
			}
			if (applyDetail.showWFCorp) {
				// 外发任务的 MJ_TOFILELEVEL 为"合并所有文件"
				cb_merge_all_files.setChecked("1".equalsIgnoreCase(taskInfo.mj_tofilelevel));
				receiveUnits.addAll(detailEntry.receiveUnits);
			}
			// 沿用原任务的附件
			if (detailEntry.attachements.size() > 0) {
				FlowDetailEntry.Attachement attachement = detailEntry.attachements.get(0);
				newfileid = attachement.fileid;
				filename = attachement.ofilename;
				filesize = attachement.filesize;
				tv_apply_file.setText(filename);
			}
		}
		showReceiveUnits();
	}

	private ArrayAdapter<String> namesAdapter(List<String[]> infos) {
		List<String> names = new ArrayList<String>();
		for (String[] info : infos) {
			names.add(info[1]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void selectById(Spinner spinner, List<String[]> infos, String id) {
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i)[0].equalsIgnoreCase(id)) {
				spinner.setSelection(i);
			}
		}
	}

	/** 选中项的 id；不显示或没有可选项时为 "-1" */
	private String selectedId(boolean shown, Spinner spinner, List<String[]> infos) {
		int position = spinner.getSelectedItemPosition();
		if (!shown || position < 0 || position >= infos.size()) {
			return "-1";
		}
		return infos.get(position)[0];
	}

	private void showReceiveUnits() {
		tv_receive_unit.setText(getString(R.string.msg_flow_detail_receive_unit_group_name,
				receiveUnits.size()));
		// 点击单位打开权限修改界面，结果替换该单位
		lv_receive_unit.setAdapter(new ReceiveUnitAdapter(mContext, receiveUnits) {
			@Override
			public void onClick(View v) {
				ReceiveUnit unit = (ReceiveUnit) v.getTag();
				modifyUnitIndex = receiveUnits.indexOf(unit);
				Intent intent = new Intent(mContext, ReceiveUnitModifyActivity.class);
				intent.putExtra("unit", unit);
				startActivityForResult(intent, REQUEST_MODIFY_UNIT);
				overridePendingTransition(R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_left_exit);
			}
		});
		setListViewHeightBasedOnChildren(lv_receive_unit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_confirm:
			submit();
			break;
		case R.id.bt_choose_file:
			Intent chooser = new Intent(mContext, FileChooser.class);
			// 策略限定了电子文件后缀时只列出这些文件
			if (applyDetail != null && applyDetail.flowAllowEDSUFFIX
					&& !TextUtils.isEmpty(applyDetail.allowEDSuffix)) {
				ArrayList<String> extensions = new ArrayList<String>();
				for (String suffix : applyDetail.allowEDSuffix.split(",")) {
					extensions.add(suffix.startsWith(".") ? suffix : "." + suffix);
				}
				chooser.putExtra("filterFileExtension", extensions);
			}
			startActivityForResult(chooser, REQUEST_CHOOSE_FILE);
			overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
			break;
		case R.id.et_search_next_user:
			final NextCheckerDialog dialog = new NextCheckerDialog(mContext, R.style.FileDesDialog);
			dialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nNextCheckerID = dialog.getSelectedNextCheckerID();
					et_search_next_user.setText(dialog.getSelectedNextCheckerName());
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.bt_add_unit:
			startActivityForResult(new Intent(mContext, FlowApplyAddUnitActivity.class),
					REQUEST_ADD_UNIT);
			overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CHOOSE_FILE:
			List<String> files = (List<String>) data.getSerializableExtra("fileSelected");
			// 申请只带一个文件
			if (files != null && files.size() > 0) {
				new UploadFileTask().execute(files.get(0));
			}
			break;
		case REQUEST_ADD_UNIT:
			// 保留表单里已有的单位，只追加还没有的（按 corpguid）
			for (ReceiveUnit added : (List<ReceiveUnit>) data.getSerializableExtra("receiveUnits")) {
				boolean held = false;
				for (ReceiveUnit unit : receiveUnits) {
					held |= unit.corpguid.equals(added.corpguid);
				}
				if (!held) {
					receiveUnits.add(added);
				}
			}
			showReceiveUnits();
			break;
		case REQUEST_MODIFY_UNIT:
			if (modifyUnitIndex >= 0) {
				receiveUnits.set(modifyUnitIndex, (ReceiveUnit) data.getSerializableExtra("unit"));
				showReceiveUnits();
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		if (applyDetail == null) {
			return;
		}
		if (TextUtils.isEmpty(fileguidname) && TextUtils.isEmpty(newfileid)) {
			Toast.makeText(mContext, getString(R.string.msg_flow_apply_detail_no_file),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (applyDetail.isNeedUserDefChecker && "-1".equalsIgnoreCase(nNextCheckerID)) {
			Toast.makeText(mContext, getString(R.string.msg_flow_detail_submit_need_apply_user),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (applyDetail.showWFCorp && receiveUnits.size() == 0) {
			Toast.makeText(mContext, getString(R.string.msg_flow_apply_detail_no_unit),
					Toast.LENGTH_SHORT).show();
			return;
		}

		boolean sendMail = applyDetail.isSendMail;
		// 顺序与 DataUtils.submitFlowApply 读取的一致
		String[] args = { policyId,
				selectedId(applyDetail.showKey, sp_apply_key, applyDetail.keyinfos),
				selectedId(applyDetail.showFileLevel, sp_apply_file_level, applyDetail.filelevelinfos),
				"",
				applyDetail.isNeedUserDefChecker ? nNextCheckerID : "-1",
				newfileid, filename, fileguidname,
				et_apply_title.getText().toString(),
				et_apply_reason.getText().toString(),
				sendMail ? et_mail_receive.getText().toString() : "",
				sendMail ? et_mail_cc.getText().toString() : "",
				sendMail ? et_mail_theme.getText().toString() : "",
				sendMail ? et_mail_content.getText().toString() : "",
				"", filesize };

		String[] unitParams = new String[18];
		List<ReceiveUnit> units = applyDetail.showWFCorp ? receiveUnits : new ArrayList<ReceiveUnit>();
		String[][] values = new String[units.size()][];
		for (int i = 0; i < units.size(); i++) {
			ReceiveUnit u = units.get(i);
			values[i] = new String[] { u.corpguid, u.corpname, u.watermarkid, u.templatename,
					u.permitprint, u.permitcopy, u.autodel, u.opentime, u.opencount, u.state1,
					u.password, u.passtype, u.checkopencount, u.checkopentime,
					null /* cbox_mergeallfiles：整个申请一个值，见下 */,
					u.checkexpirationdate, u.netvalidate, u.expirationdate };
		}
		for (int p = 0; p < unitParams.length; p++) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(UNIT_SEPARATOR);
				}
				sb.append(values[i][p] == null ? "" : values[i][p]);
			}
			unitParams[p] = sb.toString();
		}
		unitParams[14] = applyDetail.showWFCorp && cb_merge_all_files.isChecked() ? "1" : "0";

		new SubmitApplyTask(args, unitParams).execute();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
	}

	private class LoadApplyDetailTask extends AsyncTask<String, Void, FlowApplyDetailEntry> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected FlowApplyDetailEntry doInBackground(String... params) {
			return DataUtils.retriverApplyDetail(params[0]);
		}

		@Override
		protected void onPostExecute(FlowApplyDetailEntry result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if (result == null) {
				Toast.makeText(mContext, getString(R.string.msg_login_network_error),
						Toast.LENGTH_SHORT).show();
				onBackPressed();
				return;
			}
			applyDetail = result;
			fillData();
		}
	}

	/**
	 * 上传选择的文件（UploadFile.ashx，文件域 Filedata），成功后删除被替换的服务器临时文件。
	 * 结果：服务器临时文件名、原文件名、大小；失败为 null。
	 */
	private class UploadFileTask extends AsyncTask<String, Void, String[]> {

		private DialogFragment overlayProgress;
		private String replacedGuidName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			replacedGuidName = fileguidname;
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected String[] doInBackground(String... params) {
			File f = new File(params[0]);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("Filedata", f);
			try {
				ResponseStream responseStream = MobileApplication.http.sendSync(
						HttpRequest.HttpMethod.POST, MobileApplication.Url
								+ "/handler/UploadFile.ashx?operatetype=uploadfile&CovertFlag=0",
						requestParams);
				JSONObject jo = new JSONObject(responseStream.readString());
				String newfilename = jo.getString("newfilename");
				if (TextUtils.isEmpty(newfilename)) {
					return null;
				}
				if (!TextUtils.isEmpty(replacedGuidName)) {
					DataUtils.deleteUploadFile(replacedGuidName);
				}
				return new String[] { newfilename, f.getName(),
						String.valueOf(FileUtils.getFileSize(f.getAbsolutePath())) };
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if (result == null) {
				Toast.makeText(mContext, getString(R.string.msg_flow_apply_detail_upload_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			fileguidname = result[0];
			filename = result[1];
			filesize = result[2];
			newfileid = "";
			tv_apply_file.setText(filename);
		}
	}

	private class SubmitApplyTask extends AsyncTask<Void, Void, String> {

		private DialogFragment overlayProgress;
		private final String[] args;
		private final String[] unitParams;

		SubmitApplyTask(String[] args, String[] unitParams) {
			this.args = args;
			this.unitParams = unitParams;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected String doInBackground(Void... params) {
			MobileApplication.submitFlowApplyMessage = "";
			return DataUtils.submitFlowApply(args, unitParams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if (result == null) {
				Toast.makeText(mContext, getString(R.string.msg_login_network_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			boolean success = "1".equalsIgnoreCase(result);
			// 显示服务器返回的消息，没有时用通用提示
			String message = MobileApplication.submitFlowApplyMessage;
			if (TextUtils.isEmpty(message)) {
				message = getString(success ? R.string.msg_flow_detail_submit_succss
						: R.string.msg_flow_detail_submit_faild);
			}
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			if (success) {
				Intent intent = new Intent("com.dorlavia.mobile.office.flowmg.updateflowlist");
				intent.putExtra("type", "applysuccess");
				sendBroadcast(intent);
				onBackPressed();
			}
		}
	}
}
