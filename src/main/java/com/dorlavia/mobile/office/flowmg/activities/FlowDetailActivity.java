/*
 * Shows the details of one workflow task and lets the user act on it: download its files, approve
 * or reject it, send it by mail, or apply again. onCreate reads the task and flow type from the
 * launching intent, registers the DWG-configuration receiver, starts LoadFlowDetailTask and starts
 * DownloadManagerService. When the load returns, the entry is stored in detailEntry, and fillData
 * builds the collapsible sections chosen by taskType and by the entry's show flags. All clicks go
 * through one onClick switch. Downloads are requested by broadcasts addressed to this app's
 * package. Approvals, re-applications and server lookups run in AsyncTasks, which either close the
 * screen with RESULT_OK or show a toast.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.AttachementAdapter;
import com.dorlavia.mobile.office.flowmg.adapter.ChosseMailAdapter;
import com.dorlavia.mobile.office.flowmg.adapter.DealStateAdapter;
import com.dorlavia.mobile.office.flowmg.adapter.ReceiveUnitAdapter;
import com.dorlavia.mobile.office.flowmg.interfaces.IFlowMailSendFinished;
import com.dorlavia.mobile.office.flowmg.logic.FlowMailManager;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.model.MailEntry;
import com.dorlavia.mobile.office.flowmg.model.MailInfo;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.service.DownloadManagerService;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PowerUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;
import com.dorlavia.mobile.office.flowmg.view.NextCheckerDialog;

import java.util.Calendar;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.RadioButton;
import org.holoeverywhere.widget.Spinner;

public class FlowDetailActivity extends HoloBaseActivity implements
		OnClickListener, IFlowMailSendFinished {

	private ImageView iv_approve_state;
	private LinearLayout ll_approve_state;
	private LinearLayout ll_approve_state_child;
	private EditText et_apply;
	private EditText et_search_next_user;

	/**
	 * Parsed from task.taskType in onCreate and left at 0 if parsing fails. It chooses the type
	 * label and the extra section in fillData and showGlobalView, which attachment controls
	 * appear, and which download path onClick takes.
	 */
	private int taskType = 0;
	/**
	 * Holds the ID chosen in NextCheckerDialog. "-1" means nobody has been picked yet. For an
	 * approval, approveSubmit refuses to submit while the value is still "-1" and
	 * nextapplyusercount is above zero.
	 */
	private String nNextCheckerID = "-1";

	/**
	 * The basic* fields are filled only by approveSubmit, and only when approving task types "5"
	 * or "6". In every other case they keep their previous contents, starting as empty strings,
	 * and are still sent as positions 8 to 14 of the submit parameters.
	 */
	private String basicpower = "";
	private String basicdelocktype = "";
	private String basicdevalidtime = "";
	private String basicdetxtvalidtime = "";
	private String basicclientlocktype = "";
	private String basicclientvalidtimel = "";
	private String basicclienttxtvalidtime = "";

	/**
	 * Action of the broadcast handled by DwgConfigBroadcast. It is public and static, so other
	 * components can send it to open the DWG transform screen from this activity.
	 */
	public static String POPUP_DWG_CONFIG_ACTIVITY = "POPUP_DWG_CONFIG_ACTIVITY";

	/**
	 * Taken from the "taskEntry" extra. onCreate reads task.taskId from it to start the load.
	 */
	private FlowListEntry.Task task;

	private LinearLayout ll_base_info_child;
	private LinearLayout ll_receiver_info_child;
	private LinearLayout ll_deal_state_child;
	private LinearLayout ll_file_transfor_param_child;
	private LinearLayout ll_offline_auth_param_child;
	private LinearLayout ll_offline_client_param_child;
	private LinearLayout ll_attachement_files_child;
	private LinearLayout ll_mail_info_child;
	private LinearLayout ll_receive_unit_child;
	private LinearLayout ll_base_info;
	private LinearLayout ll_receiver_info;
	private LinearLayout ll_deal_state;
	private LinearLayout ll_file_transfor_param;
	private LinearLayout ll_offline_auth_param;
	private LinearLayout ll_offline_client_param;
	private LinearLayout ll_attachement_files;
	private LinearLayout ll_mail_info;
	private ImageView iv_base_info;
	private ImageView iv_receiver_info;
	private ImageView iv_deal_state;
	private ImageView iv_file_trans;
	private ImageView iv_attache_file;
	private ImageView iv_offline_auth;
	private ImageView iv_offline_client;
	private ImageView iv_mail_info;

	private ImageView iv_receive_unit;
	private LinearLayout ll_receive_unit;

	private CheckBox cb_offline_encrypt;
	private CheckBox cb_offline_decrypt;
	private RadioButton rb_single_soft_lock;
	private RadioButton rb_single_hard_lock;
	private RadioButton rb_offline_auth_time;
	private RadioButton rb_offline_auth_same;
	private EditText et_offline_auth_time;

	private RadioButton rb_single_soft_lock_client;
	private RadioButton rb_single_hard_lock_client;
	private RadioButton rb_offline_client_time;
	private RadioButton rb_offline_client_same;
	private EditText et_offline_client_time;

	/**
	 * Registered in onCreate and unregistered in onDestroy. The null check there covers the case
	 * where onCreate did not get as far as registering it.
	 */
	private DwgConfigBroadcast mDwgConfigBroadcast;

	/**
	 * Comment text from et_apply. approveSubmit captures and validates it on every submit.
	 */
	private String checkReason;

	/**
	 * Stays null until LoadFlowDetailTask returns a non-null entry. After that it is shared by
	 * every section builder, click handler and background task. Attachment isChecked flags inside
	 * it are changed in place by the list and read by the download code.
	 */
	private FlowDetailEntry detailEntry;
	/**
	 * Assigned only when the mail section is shown. onActivityResult rebuilds its adapter after
	 * the mail setup screen returns.
	 */
	private Spinner sp_choose_mail_receiver;
	/**
	 * Position selected in sp_choose_mail_receiver, set by its item listener. The mail button uses
	 * it to pick the [id, address] pair from sendemailuserinfos.
	 */
	private int mailSenderIndex = 0;

	/**
	 * IDs and names of the files sent to DWGTransfromActivity. They are saved before
	 * configDWGTrans so that onActivityResult can build the conversion download once the transform
	 * screen returns its parameters.
	 */
	private String dwg_asb = "";
	private String dwg_filenames = "";

	/**
	 * Request codes that onActivityResult uses to tell the mail setup result apart from the DWG
	 * transform result.
	 */
	private static final int MAIL_REQUEST_CODE = 0;
	private static final int DWF_TRANSFORM_REQUEST_CODE = 1;

	/**
	 * Created only by showDecipherView for task type 4 with attachments, so it may be null. Every
	 * reader checks for null before using isChecked.
	 */
	private CheckBox cb_merge;

	private ListView lv_receive_unit;

	/**
	 * Parsed from the "flowType" string extra. It selects the operate-state code sent with the
	 * load and the download rules in the offline sections.
	 */
	private FlowType flowType;

	/**
	 * True for the two history flow types. It is forwarded on every download broadcast and to the
	 * WF server lookup.
	 */
	private boolean isHistory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there searches this
		// content view.
		setContentView(R.layout.layout_flow_detail);

		initViews();

		task = (FlowListEntry.Task) getIntent().getSerializableExtra("taskEntry");

		flowType = FlowType.valueOf(getIntent().getStringExtra("flowType"));

		// A non-numeric taskType leaves the field at 0, so the screen falls back to the decipher
		// label and shows no extra section.
		if (task != null) {
			try {
				taskType = Integer.parseInt(task.taskType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Maps the flow type to the operate-state code sent to the server, for example
		// HISTORY_APPLY gives "2" and CURRENT_DEAL gives "1". Any other value keeps "0".
		String type = "0";

		switch (flowType) {
		case CURRENT_APPLY:
			type = "0";
			isHistory = false;
			break;

		case CURRENT_DEAL:
			type = "1";
			isHistory = false;
			break;

		case HISTORY_APPLY:
			isHistory = true;
			type = "2";
			break;

		case HISTORY_DEAL:
			isHistory = true;
			type = "3";
			break;

		default:
			break;
		}

		// The receiver is registered before the load starts, so the broadcast can be delivered as
		// soon as the activity exists.
		mDwgConfigBroadcast = new DwgConfigBroadcast();
		registerReceiver(mDwgConfigBroadcast, new IntentFilter(
				POPUP_DWG_CONFIG_ACTIVITY));

		// The load runs in the background with the task ID and operate-state code. fillData runs
		// only when it finishes with a result.
		new LoadFlowDetailTask().execute(task.taskId, type);

		startService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering in onDestroy pairs with the registration in onCreate, so the receiver does
		// not outlive the activity.
		if (mDwgConfigBroadcast != null) {
			unregisterReceiver(mDwgConfigBroadcast);
		}
	}

	/**
	 * Starts DownloadManagerService with an explicit intent when the screen opens. Calling
	 * startService on an already running service does not create a second instance.
	 */
	public void startService() {
		Intent serviceIntent = new Intent(mContext, DownloadManagerService.class);
		startService(serviceIntent);
	}

	/**
	 * Each section has an outer container, a clickable group header, a child body and an arrow
	 * icon. Only the headers are given listeners here. The sections' visibility is decided later
	 * in fillData.
	 */
	private void initViews() {
		initBar();

		// The outer containers start in the layout's default state, and fillData makes them
		// visible as the task requires.
		ll_base_info = (LinearLayout) findViewById(R.id.ll_base_info);

		LinearLayout ll_base_info_group = (LinearLayout) findViewById(R.id.ll_base_info_group);
		ll_base_info_group.setOnClickListener(this);

		ll_base_info_child = (LinearLayout) findViewById(R.id.ll_base_info_child);

		iv_base_info = (ImageView) findViewById(R.id.iv_base_info);

		ll_mail_info = (LinearLayout) findViewById(R.id.ll_mail_info);

		LinearLayout ll_mail_info_group = (LinearLayout) findViewById(R.id.ll_mail_info_group);
		ll_mail_info_group.setOnClickListener(this);

		ll_mail_info_child = (LinearLayout) findViewById(R.id.ll_mail_info_child);

		iv_mail_info = (ImageView) findViewById(R.id.iv_mail_info);

		ll_file_transfor_param = (LinearLayout) findViewById(R.id.ll_file_transfor_param);

		LinearLayout ll_file_transfor_param_group = (LinearLayout) findViewById(R.id.ll_file_transfor_param_group);
		ll_file_transfor_param_group.setOnClickListener(this);

		ll_file_transfor_param_child = (LinearLayout) findViewById(R.id.ll_file_transfor_param_child);

		iv_file_trans = (ImageView) findViewById(R.id.iv_file_trans);

		ll_receiver_info = (LinearLayout) findViewById(R.id.ll_receiver_info);

		LinearLayout ll_receiver_info_group = (LinearLayout) findViewById(R.id.ll_receiver_info_group);
		ll_receiver_info_group.setOnClickListener(this);

		ll_receiver_info_child = (LinearLayout) findViewById(R.id.ll_receiver_info_child);

		iv_receiver_info = (ImageView) findViewById(R.id.iv_receiver_info);

		ll_offline_auth_param = (LinearLayout) findViewById(R.id.ll_offline_auth_param);

		LinearLayout ll_offline_auth_param_group = (LinearLayout) findViewById(R.id.ll_offline_auth_param_group);
		ll_offline_auth_param_group.setOnClickListener(this);

		ll_offline_auth_param_child = (LinearLayout) findViewById(R.id.ll_offline_auth_param_child);

		iv_offline_auth = (ImageView) findViewById(R.id.iv_offline_auth);

		ll_offline_client_param = (LinearLayout) findViewById(R.id.ll_offline_client_param);

		LinearLayout ll_offline_client_param_group = (LinearLayout) findViewById(R.id.ll_offline_client_param_group);
		ll_offline_client_param_group.setOnClickListener(this);

		ll_offline_client_param_child = (LinearLayout) findViewById(R.id.ll_offline_client_param_child);

		iv_offline_client = (ImageView) findViewById(R.id.iv_offline_client);

		ll_attachement_files = (LinearLayout) findViewById(R.id.ll_attachement_files);

		LinearLayout ll_attachement_files_group = (LinearLayout) findViewById(R.id.ll_attachement_files_group);
		ll_attachement_files_group.setOnClickListener(this);

		ll_attachement_files_child = (LinearLayout) findViewById(R.id.ll_attachement_files_child);

		iv_attache_file = (ImageView) findViewById(R.id.iv_attache_file);

		ll_deal_state = (LinearLayout) findViewById(R.id.ll_deal_state);

		LinearLayout ll_deal_state_group = (LinearLayout) findViewById(R.id.ll_deal_state_group);
		ll_deal_state_group.setOnClickListener(this);

		ll_deal_state_child = (LinearLayout) findViewById(R.id.ll_deal_state_child);

		iv_deal_state = (ImageView) findViewById(R.id.iv_deal_state);

		ll_approve_state = (LinearLayout) findViewById(R.id.ll_approve_state);

		LinearLayout ll_approve_state_group = (LinearLayout) findViewById(R.id.ll_approve_state_group);
		ll_approve_state_group.setOnClickListener(this);
		ll_approve_state_child = (LinearLayout) findViewById(R.id.ll_approve_state_child);

		iv_approve_state = (ImageView) findViewById(R.id.iv_approve_state);

		ll_receive_unit = (LinearLayout) findViewById(R.id.ll_receive_unit);

		LinearLayout ll_receive_unit_group = (LinearLayout) findViewById(R.id.ll_receive_unit_group);
		ll_receive_unit_group.setOnClickListener(this);

		ll_receive_unit_child = (LinearLayout) findViewById(R.id.ll_receive_unit_child);

		iv_receive_unit = (ImageView) findViewById(R.id.iv_receive_unit);
	}

	/**
	 * Shows the back control and routes it through onClick, where it calls onBackPressed, so the
	 * custom exit animation is used.
	 */
	private void initBar() {
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_flow_detail_title));
	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for the header toggles, download buttons, approval buttons, mail
		// buttons and re-apply button. Most of these views get this listener only after fillData
		// has run.
		switch (v.getId()) {
		case R.id.ll_mail_info_group:
			dealChildStatu(ll_mail_info_child, iv_mail_info);
			break;

		case R.id.ll_receive_unit_group:
			dealChildStatu(ll_receive_unit_child, iv_receive_unit);
			break;

		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.ll_base_info_group:
			dealChildStatu(ll_base_info_child, iv_base_info);
			break;

		case R.id.ll_file_transfor_param_group:
			dealChildStatu(ll_file_transfor_param_child, iv_file_trans);
			break;

		case R.id.ll_receiver_info_group:
			dealChildStatu(ll_receiver_info_child, iv_receiver_info);
			break;

		case R.id.ll_offline_auth_param_group:
			dealChildStatu(ll_offline_auth_param_child, iv_offline_auth);
			break;

		case R.id.ll_offline_client_param_group:
			dealChildStatu(ll_offline_client_param_child, iv_offline_client);
			break;

		case R.id.ll_attachement_files_group:
			dealChildStatu(ll_attachement_files_child, iv_attache_file);
			break;

		case R.id.bt_download_attachement:
			// Collects the checked attachments into three parallel strings: IDs joined by commas,
			// names and sizes joined by "|", each with a trailing separator. For example, checked
			// files 7 and 9 give "7,9,".
			StringBuffer asb = new StringBuffer();
			StringBuffer filenames = new StringBuffer();
			StringBuffer filesizes = new StringBuffer();

			for (int i = 0; i < detailEntry.attachements.size(); i++) {
				if (detailEntry.attachements.get(i).isChecked) {
					asb.append(detailEntry.attachements.get(i).fileid)
							.append(",");
					filenames
							.append(detailEntry.attachements.get(i).ofilename)
							.append("|");
					filesizes.append(detailEntry.attachements.get(i).filesize)
							.append("|");
				}
			}

			// An empty ID string means nothing is checked, so the user is told to choose a file
			// and nothing is sent.
			if ("".equalsIgnoreCase(asb.toString())) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.msg_flow_detail_download_choose_file),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 下载逻辑
			if (taskType == 4) {// 外发
				String SysVer = PrefUtils.getSysVer(mContext);
				if ("10".equalsIgnoreCase(SysVer)) {
					Intent di = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
					di.putExtra("type", "downloadFile");
					di.putExtra("fileIds", asb.toString());
					di.putExtra("fileName", filenames.toString());
					di.putExtra("fileSizes", filesizes.toString());
					di.putExtra("isHistory", isHistory);
					di.putExtra("detailEntry", detailEntry);
					// Limiting the broadcast to this package keeps the download request inside the
					// app.
					di.setPackage(getPackageName());
					sendBroadcast(di);
				} else {
					// When task.curstep equals this exact string, the server is asked first, and
					// SearchWFFromServer picks the download kind. Otherwise a WF download without
					// conversion is sent, with isWFLastSept false.
					if ("2147483646".equalsIgnoreCase(task.curstep)) {
						// 从服务器获取
						new SearchWFFromServer()
								.execute(new String[] { task.taskId });
					} else {
						Intent di = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
						di.putExtra("type", "downloadWFFile");
						di.putExtra("fileIds", asb.toString());
						di.putExtra("fileName", filenames.toString());
						di.putExtra("fileSizes", filesizes.toString());
						di.putExtra("isdwgparam", "");
						di.putExtra("isneedconv", "0");
						di.putExtra("isHistory", isHistory);
						di.putExtra("isWFLastSept", false);
						di.putExtra("detailEntry", detailEntry);
						di.setPackage(getPackageName());
						sendBroadcast(di);
					}
				}
			} else {
				// All task types other than 4 use the plain downloadFile request with the checked
				// IDs, names and sizes.
				Intent di = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
				di.putExtra("type", "downloadFile");
				di.putExtra("fileIds", asb.toString());
				di.putExtra("fileName", filenames.toString());
				di.putExtra("fileSizes", filesizes.toString());
				di.putExtra("isHistory", isHistory);
				di.putExtra("detailEntry", detailEntry);
				di.setPackage(getPackageName());
				sendBroadcast(di);
			}
			break;

		// Requests the authorization file for the whole entry. No attachment selection is
		// involved.
		case R.id.bt_download_offline_auth_file:
			Intent dii = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
			dii.putExtra("type", "downloadAuthAuthFile");
			dii.putExtra("isHistory", isHistory);
			dii.putExtra("detailEntry", detailEntry);
			dii.setPackage(getPackageName());
			sendBroadcast(dii);
			break;

		case R.id.ll_deal_state_group:
			dealChildStatu(ll_deal_state_child, iv_deal_state);
			break;

		case R.id.ll_approve_state_group:
			dealChildStatu(ll_approve_state_child, iv_approve_state);
			break;

		// The dialog's confirm click stores the chosen ID and name. approveSubmit later checks the
		// stored ID.
		case R.id.et_search_next_user:
			final NextCheckerDialog dialog = new NextCheckerDialog(mContext,
					R.style.FileDesDialog);
			dialog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					nNextCheckerID = dialog.getSelectedNextCheckerID();
					et_search_next_user.setText(dialog
							.getSelectedNextCheckerName());
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		// Without a configured sender there is no pair to pick, so sending stops with a toast.
		case R.id.bt_send_mail:
			if (detailEntry.sendemailuserinfos.size() == 0) {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.msg_flow_detail_mail_not_set),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Each sendemailuserinfos entry is a two-element [id, address] pair. This activity is
			// passed as the callback, so its sendSuccess and finishFlowSuccess methods close the
			// screen.
			FlowMailManager flowMailManager = new FlowMailManager(mContext,
					this, detailEntry,
					detailEntry.sendemailuserinfos.get(mailSenderIndex)[0],
					detailEntry.sendemailuserinfos.get(mailSenderIndex)[1]);
			flowMailManager.sendMail();
			break;

		// The result comes back under MAIL_REQUEST_CODE and replaces the sender list in
		// onActivityResult.
		case R.id.bt_setmail:
			Intent intent = new Intent(mContext, FlowMailSetActivity.class);
			intent.putExtra("fromDetail", true);
			startActivityForResult(intent, MAIL_REQUEST_CODE);
			overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
			break;

		// approveSubmit takes (result, bisselfcompleted). Agree is (1, 0), reject is (2, 0), and
		// "can complete" is (1, 1), which skips the next-checker check.
		case R.id.bt_aggree:
			approveSubmit(1, 0);
			break;

		case R.id.bt_reject:
			approveSubmit(2, 0);
			break;

		case R.id.bt_task_can_completed:
			approveSubmit(1, 1);
			break;

		// Task types above 4, that is 5 and 6, cannot be re-applied from here.
		case R.id.bt_apply_again:
			if (taskType > 4) {
				Toast.makeText(mContext,
						getString(R.string.msg_flow_detail_submit_again_error1),
						Toast.LENGTH_SHORT).show();
				break;
			}

			new SubmitAgainTask().execute();

			break;

		default:
			break;
		}
	}

	/**
	 * Opens the DWG transform screen with the comma-joined file IDs. Each caller stores dwg_asb
	 * and dwg_filenames first, because the returned parameters are combined with those fields.
	 */
	private void configDWGTrans(String filesIds) {
		Intent intent = new Intent(mContext, DWGTransfromActivity.class);
		intent.putExtra("asb", filesIds);
		startActivityForResult(intent, DWF_TRANSFORM_REQUEST_CODE);
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == MAIL_REQUEST_CODE) {
				MailInfo mailInfo = (MailInfo) data
						.getSerializableExtra("mailInfo");
				// A returned list with entries replaces the senders with fresh [id, address] pairs
				// and rebuilds the spinner from the addresses. A null or empty result keeps the
				// old list.
				if (mailInfo != null && mailInfo.mailEntries.size() > 0) {
					detailEntry.sendemailuserinfos.clear();

					for (int i = 0; i < mailInfo.mailEntries.size(); i++) {
						MailEntry mailEntry = mailInfo.mailEntries.get(i);
						String[] s = { mailEntry.id,
								mailEntry.flowemailaddress };
						detailEntry.sendemailuserinfos.add(s);
					}

					String[] receivers = new String[detailEntry.sendemailuserinfos
							.size()];

					for (int i = 0; i < detailEntry.sendemailuserinfos.size(); i++) {
						String[] s = detailEntry.sendemailuserinfos.get(i);
						receivers[i] = s[1];
					}

					sp_choose_mail_receiver.setAdapter(new ChosseMailAdapter(
							mContext, R.layout.layout_simple_sp_domains,
							receivers));
				}

			} else if (requestCode == DWF_TRANSFORM_REQUEST_CODE) {
				// A non-null dwgParams triggers a converting WF download, with isneedconv "1" and
				// isWFLastSept true, for the files saved before the transform screen opened.
				String dwgParams = data.getStringExtra("dwgParams");
				if (dwgParams != null) {
					Intent di = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
					di.putExtra("type", "downloadWFFile");
					di.putExtra("fileIds", dwg_asb);
					di.putExtra("fileName", dwg_filenames);
					di.putExtra("isWFLastSept", true);
					di.putExtra("isHistory", isHistory);
					di.putExtra("isdwgparam", dwgParams);
					di.putExtra("isneedconv", "1");
					di.putExtra("detailEntry", detailEntry);
					di.setPackage(getPackageName());
					sendBroadcast(di);
				}
			}
		}
	}

	/**
	 * Flips one section's body between VISIBLE and GONE. The arrow shows up when collapsed and
	 * down when expanded.
	 */
	private void dealChildStatu(LinearLayout child, ImageView v) {
		if (child.getVisibility() == View.VISIBLE) {
			child.setVisibility(View.GONE);
			v.setBackgroundResource(R.drawable.ic_arrow_up);
		} else {
			child.setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.drawable.ic_arrow_down);
		}
	}

	/**
	 * showGlobalView runs first and builds the common sections: base info, attachments, mail, deal
	 * history and approval controls. The switch then adds the one section specific to the task
	 * type. Types 0 and 2 get nothing extra.
	 */
	public void fillData() {
		showGlobalView();

		switch (taskType) {
		case 1:// 文件转换
			showTransView();
			break;

		case 3:// 文件转递
			showDeliverView();
			break;

		case 4:// 外发
			showReceiveUnit();
			break;

		case 5:// 离线授权
			showOfflineAuthView();
			break;

		case 6:// 离线客户端
			showOfflineClientView();
			break;

		}
	}

	/**
	 * The header shows the unit count, for example 3 units formats the string with 3, and an empty
	 * or missing list shows 0. The list height is expanded so it fits inside the page's scrolling
	 * layout.
	 */
	private void showReceiveUnit() {
		ll_receive_unit.setVisibility(View.VISIBLE);

		TextView tv_receive_unit = (TextView) findViewById(R.id.tv_receive_unit);
		lv_receive_unit = (ListView) findViewById(R.id.lv_receive_unit);

		if (detailEntry.receiveUnits != null
				&& detailEntry.receiveUnits.size() > 0) {
			tv_receive_unit.setText(getString(
					R.string.msg_flow_detail_receive_unit_group_name,
					detailEntry.receiveUnits.size()));
			lv_receive_unit.setAdapter(new ReceiveUnitAdapter(mContext,
					detailEntry.receiveUnits));
			setListViewHeightBasedOnChildren(lv_receive_unit);
		} else {
			tv_receive_unit
					.setText(getString(
							R.string.msg_flow_detail_receive_unit_group_name,
							0));
		}
	}

	// 离线客户端授权构造
	private void showOfflineClientView() {
		// Builds the offline-client parameters from the loaded task info. It follows
		// showOfflineAuthView but has no encrypt or decrypt boxes.
		ll_offline_client_param.setVisibility(View.VISIBLE);

		rb_single_soft_lock_client = (RadioButton) findViewById(R.id.rb_single_soft_lock_client);
		rb_single_hard_lock_client = (RadioButton) findViewById(R.id.rb_single_hard_lock_client);

		rb_offline_client_time = (RadioButton) findViewById(R.id.rb_offline_client_time);
		// Each listener in this pair unchecks the other button when its own becomes checked, so
		// the two choices stay exclusive.
		rb_offline_client_time
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rb_offline_client_same.setChecked(false);
						}
					}
				});

		et_offline_client_time = (EditText) findViewById(R.id.et_offline_client_time);
		// Touching the date field opens a date picker instead of editing the text. Returning true
		// consumes the touch, and the field stays disabled until a date is set or the dialog is
		// dismissed.
		et_offline_client_time.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_offline_client_time.setEnabled(false);

				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(mContext,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker arg0, int year,
									int month, int dayOfMonth) {
								et_offline_client_time.setEnabled(true);

								// DatePicker months are zero-based, so month index 2 becomes "03-"
								// and index 10 becomes "11-". Days are padded the same way, so 5
								// becomes "05", which gives a year-month-day string.
								String date = String.valueOf(year) + "-";

								if (month < 9) {
									date += ("0" + (month + 1) + "-");
								} else {
									date += ((month + 1) + "-");
								}

								if (dayOfMonth <= 9) {
									date += ("0" + dayOfMonth);
								} else {
									date += dayOfMonth;
								}

								et_offline_client_time.setText(date);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));

				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						et_offline_client_time.setEnabled(true);
					}
				});

				dialog.show();
				return true;
			}
		});

		rb_offline_client_same = (RadioButton) findViewById(R.id.rb_offline_client_same);
		rb_offline_client_same
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rb_offline_client_time.setChecked(false);
						}
					}
				});

		// mj_tofilelevel "0" selects the soft lock and "1" the hard lock. my_tokey "0" selects the
		// dated option and fills in out_deadline, and "1" selects the other option. Any other
		// value leaves both buttons of that pair unchecked.
		if ("0".equalsIgnoreCase(detailEntry.taskInfo.mj_tofilelevel)) {
			rb_single_soft_lock_client.setChecked(true);
		} else if ("1".equalsIgnoreCase(detailEntry.taskInfo.mj_tofilelevel)) {
			rb_single_hard_lock_client.setChecked(true);
		}

		if ("0".equalsIgnoreCase(detailEntry.taskInfo.my_tokey)) {
			rb_offline_client_time.setChecked(true);
			et_offline_client_time.setText(detailEntry.taskInfo.out_deadline);
		} else if ("1".equalsIgnoreCase(detailEntry.taskInfo.my_tokey)) {
			rb_offline_client_same.setChecked(true);
		}

		// When the user cannot agree or reject, every control here is disabled, so the values are
		// shown read-only.
		if (!detailEntry.showAgreeAndReject) {
			rb_single_soft_lock_client.setEnabled(false);
			rb_single_hard_lock_client.setEnabled(false);
			rb_offline_client_time.setEnabled(false);
			et_offline_client_time.setEnabled(false);
			rb_offline_client_same.setEnabled(false);
		}

		// In a history deal, the download area appears only when taskstate is "1" and the current
		// user name matches the applicant, ignoring case. For other flow types it appears when
		// downloads are allowed and no decision is pending.
		switch (flowType) {
		case HISTORY_DEAL:
			if ("1".equalsIgnoreCase(detailEntry.taskInfo.taskstate)
					&& UserInfo.getInstance().getUserName()
							.equalsIgnoreCase(detailEntry.taskInfo.applicant)) {
				showOfflineClientDownload();
			} else {
				ll_attachement_files.setVisibility(View.GONE);
			}
			break;

		default:
			if (detailEntry.showDownLoadFile && !detailEntry.showAgreeAndReject) {
				showOfflineClientDownload();
			}
			break;
		}
	}

	/**
	 * Shows the attachment section with the normal title and the login-client hint. It binds no
	 * download button.
	 */
	private void showOfflineClientDownload() {
		ll_attachement_files.setVisibility(View.VISIBLE);

		TextView tv_attachement = (TextView) findViewById(R.id.tv_attachement);
		tv_attachement
				.setText(getString(R.string.tv_flow_detail_attachement_nomal));

		TextView tv_login_client = (TextView) findViewById(R.id.tv_login_client);
		tv_login_client.setVisibility(View.VISIBLE);
	}

	// 构造离线授权界面
	private void showOfflineAuthView() {
		// Builds the offline-authorization parameters. approveSubmit reads these widgets back when
		// approving a task of type "5".
		ll_offline_auth_param.setVisibility(View.VISIBLE);

		cb_offline_encrypt = (CheckBox) findViewById(R.id.cb_offline_encrypt);
		cb_offline_decrypt = (CheckBox) findViewById(R.id.cb_offline_decrypt);
		rb_single_soft_lock = (RadioButton) findViewById(R.id.rb_single_soft_lock);
		rb_single_hard_lock = (RadioButton) findViewById(R.id.rb_single_hard_lock);

		rb_offline_auth_time = (RadioButton) findViewById(R.id.rb_offline_auth_time);
		rb_offline_auth_time
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rb_offline_auth_same.setChecked(false);
						}
					}
				});

		et_offline_auth_time = (EditText) findViewById(R.id.et_offline_auth_time);
		et_offline_auth_time.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_offline_auth_time.setEnabled(false);

				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(mContext,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker arg0, int year,
									int month, int dayOfMonth) {
								et_offline_auth_time.setEnabled(true);

								String date = String.valueOf(year) + "-";

								if (month < 9) {
									date += ("0" + (month + 1) + "-");
								} else {
									date += ((month + 1) + "-");
								}

								if (dayOfMonth <= 9) {
									date += ("0" + dayOfMonth);
								} else {
									date += dayOfMonth;
								}

								et_offline_auth_time.setText(date);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));

				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						et_offline_auth_time.setEnabled(true);
					}
				});

				dialog.show();
				return true;
			}
		});

		rb_offline_auth_same = (RadioButton) findViewById(R.id.rb_offline_auth_same);
		rb_offline_auth_same
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rb_offline_auth_time.setChecked(false);
						}
					}
				});

		// out_safeoption "1" checks encrypt, "2" checks decrypt and "3" checks both. approveSubmit
		// converts the boxes back into basicpower with the same codes.
		if ("1".equalsIgnoreCase(detailEntry.taskInfo.out_safeoption)) {
			cb_offline_encrypt.setChecked(true);
		} else if ("2".equalsIgnoreCase(detailEntry.taskInfo.out_safeoption)) {
			cb_offline_decrypt.setChecked(true);
		} else if ("3".equalsIgnoreCase(detailEntry.taskInfo.out_safeoption)) {
			cb_offline_encrypt.setChecked(true);
			cb_offline_decrypt.setChecked(true);
		}

		if ("0".equalsIgnoreCase(detailEntry.taskInfo.mj_tofilelevel)) {
			rb_single_soft_lock.setChecked(true);
		} else if ("1".equalsIgnoreCase(detailEntry.taskInfo.mj_tofilelevel)) {
			rb_single_hard_lock.setChecked(true);
		}

		if ("0".equalsIgnoreCase(detailEntry.taskInfo.my_tokey)) {
			rb_offline_auth_time.setChecked(true);
			et_offline_auth_time.setText(detailEntry.taskInfo.out_deadline);
		} else if ("1".equalsIgnoreCase(detailEntry.taskInfo.my_tokey)) {
			rb_offline_auth_same.setChecked(true);
		}

		// Without the offline power, an unchecked box is locked so it cannot be turned on. A box
		// that is already checked stays editable.
		if (!PowerUtils.ifHasPowerToCheckOfflineEncrypt()
				&& !cb_offline_encrypt.isChecked()) {
			cb_offline_encrypt.setEnabled(false);
		}

		if (!PowerUtils.ifHasPowerToCheckOfflineDecrypt()
				&& !cb_offline_decrypt.isChecked()) {
			cb_offline_decrypt.setEnabled(false);
		}

		// This runs after the power checks, so without a pending decision every control is
		// disabled whatever the user's powers.
		if (!detailEntry.showAgreeAndReject) {
			cb_offline_encrypt.setEnabled(false);
			cb_offline_decrypt.setEnabled(false);
			rb_single_soft_lock.setEnabled(false);
			rb_single_hard_lock.setEnabled(false);
			rb_offline_auth_time.setEnabled(false);
			et_offline_auth_time.setEnabled(false);
			rb_offline_auth_same.setEnabled(false);
		}

		// Same download visibility rule as the offline-client section, but the auth file download
		// button is revealed here.
		switch (flowType) {
		case HISTORY_DEAL:
			if ("1".equalsIgnoreCase(detailEntry.taskInfo.taskstate)
					&& UserInfo.getInstance().getUserName()
							.equalsIgnoreCase(detailEntry.taskInfo.applicant)) {
				showDownloadAuthAttachement();
			} else {
				ll_attachement_files.setVisibility(View.GONE);
			}
			break;

		default:
			if (detailEntry.showDownLoadFile && !detailEntry.showAgreeAndReject) {
				showDownloadAuthAttachement();
			}
			break;
		}
	}

	/**
	 * Makes the attachment section visible and wires the auth file button to onClick, which sends
	 * the downloadAuthAuthFile request.
	 */
	private void showDownloadAuthAttachement() {
		ll_attachement_files.setVisibility(View.VISIBLE);
		TextView tv_attachement = (TextView) findViewById(R.id.tv_attachement);
		tv_attachement
				.setText(getString(R.string.tv_flow_detail_attachement_nomal));
		Button bt_download_offline_auth_file = (Button) findViewById(R.id.bt_download_offline_auth_file);
		bt_download_offline_auth_file.setVisibility(View.VISIBLE);
		bt_download_offline_auth_file.setOnClickListener(this);
	}

	// 构造文件转发界面
	private void showDeliverView() {
		// The receiver row appears only when tran_recverids is non-empty, and it shows the value
		// as received.
		if (!"".equalsIgnoreCase(detailEntry.taskInfo.tran_recverids)) {
			ll_receiver_info.setVisibility(View.VISIBLE);

			TextView tv_receive_human = (TextView) findViewById(R.id.tv_receive_human);
			tv_receive_human.setText(detailEntry.taskInfo.tran_recverids);
		}
	}

	// 构造文件转换界面
	private void showTransView() {
		// The section appears if either value differs from "-1", and each row is hidden separately
		// when its value is "-1". For example, my_tokey "-1" with mj_tofilelevel "2" shows the
		// section, hides the key row and shows "2" as the level.
		if (!"-1".equalsIgnoreCase(detailEntry.taskInfo.mj_tofilelevel)
				|| !"-1".equalsIgnoreCase(detailEntry.taskInfo.my_tokey)) {
			ll_file_transfor_param.setVisibility(View.VISIBLE);

			TextView tv_key_transfor = (TextView) findViewById(R.id.tv_key_transfor);
			if (!"-1".equalsIgnoreCase(detailEntry.taskInfo.my_tokey)) {
				tv_key_transfor.setText(detailEntry.taskInfo.my_tokey);
			} else {
				LinearLayout ll_file_transfor_key = (LinearLayout) findViewById(R.id.ll_file_transfor_key);
				ll_file_transfor_key.setVisibility(View.GONE);
			}

			TextView tv_dense_transfor = (TextView) findViewById(R.id.tv_dense_transfor);
			if (!"-1".equalsIgnoreCase(detailEntry.taskInfo.mj_tofilelevel)) {
				tv_dense_transfor
						.setText(detailEntry.taskInfo.mj_tofilelevel);
			} else {
				LinearLayout ll_file_transfor_level = (LinearLayout) findViewById(R.id.ll_file_transfor_level);
				ll_file_transfor_level.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Called from showGlobalView for every task type. It builds the attachment list, with
	 * selection and the download controls, and the mail summary.
	 */
	private void showDecipherView() {
		// 附件
		if (detailEntry.attachements.size() > 0) {
			// 有附件
			Button bt_download_attachement = (Button) findViewById(R.id.bt_download_attachement);

			// The download button is bound only when the entry allows downloads. Without it, the
			// checked attachments have no effect.
			if (detailEntry.showDownLoadFile) {
				bt_download_attachement.setVisibility(View.VISIBLE);
				bt_download_attachement.setOnClickListener(this);
			} else {
				bt_download_attachement.setVisibility(View.GONE);
			}

			// The merge box appears only for task type 4 and starts checked when mj_tofilelevel is
			// "1". Its state changes how SearchWFFromServer and DwgConfigBroadcast scan
			// attachments.
			if (taskType == 4) {// 外发
				cb_merge = (CheckBox) findViewById(R.id.cb_merge);
				cb_merge.setVisibility(View.VISIBLE);
				if ("1".equalsIgnoreCase(detailEntry.taskInfo.mj_tofilelevel)) {
					cb_merge.setChecked(true);
				} else {
					cb_merge.setChecked(false);
				}
			}

			TextView tv_attachement = (TextView) findViewById(R.id.tv_attachement);
			tv_attachement.setText(getString(
					R.string.tv_flow_detail_attachement,
					detailEntry.attachements.size()));

			ll_attachement_files.setVisibility(View.VISIBLE);

			final ListView lv_attachements = (ListView) findViewById(R.id.lv_attachements);
			lv_attachements.setAdapter(new AttachementAdapter(
					detailEntry.attachements));
			// The list sits inside a scrolling page, so its height is set to fit every row.
			setListViewHeightBasedOnChildren(lv_attachements);

			// An item click toggles the row's checkbox and drawable and copies the state into the
			// attachment's isChecked flag, which is the only thing the download code reads.
			lv_attachements.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox cb_statu = (CheckBox) view
							.findViewById(R.id.cb_statu);
					// Rows without a cb_statu view are ignored, so their attachment's flag is not
					// changed.
					if (cb_statu != null) {
						if (cb_statu.isChecked()) {
							cb_statu.setChecked(false);
							cb_statu.setBackgroundResource(R.drawable.ic_flow_detail_checkbox_nomal);
							detailEntry.attachements.get(position).isChecked = false;
						} else {
							cb_statu.setChecked(true);
							cb_statu.setBackgroundResource(R.drawable.ic_flow_detail_checkbox_checked);
							detailEntry.attachements.get(position).isChecked = true;
						}
					}
				}
			});

			// "Choose all" simulates an item click only for unchecked attachments, so it checks
			// rows and never unchecks any.
			Button bt_choose_all = (Button) findViewById(R.id.bt_choose_all);
			bt_choose_all.setVisibility(View.VISIBLE);

			bt_choose_all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					for (int i = 0; i < detailEntry.attachements.size(); i++) {
						if (!detailEntry.attachements.get(i).isChecked) {
							lv_attachements.performItemClick(
									lv_attachements.getChildAt(i), i,
									lv_attachements.getItemIdAtPosition(i));
						}
					}
				}
			});
		}

		// The mail summary appears only when the trimmed mail_address is neither empty nor the
		// text "(null)", ignoring case. The cc line shows tran_recverids.
		if (!"".equalsIgnoreCase(detailEntry.taskInfo.mail_address.trim())
				&& !"(null)".equalsIgnoreCase(detailEntry.taskInfo.mail_address
						.trim())) {
			ll_mail_info.setVisibility(View.VISIBLE);

			TextView tv_mail_receiver = (TextView) findViewById(R.id.tv_mail_receiver);
			TextView tv_mail_cc = (TextView) findViewById(R.id.tv_mail_cc);
			TextView tv_mail_subject = (TextView) findViewById(R.id.tv_mail_subject);
			TextView tv_mail_content = (TextView) findViewById(R.id.tv_mail_content);

			tv_mail_receiver.setText(detailEntry.taskInfo.mail_address);
			tv_mail_cc.setText(detailEntry.taskInfo.tran_recverids);
			tv_mail_subject.setText(detailEntry.taskInfo.mail_title);
			tv_mail_content.setText(detailEntry.taskInfo.mail_content);
		}
	}

	/**
	 * Type label built in showGlobalView and passed as the "flowType" extra when re-applying. It
	 * stays null for task types outside 0 to 6.
	 */
	private String flowTypeContent;

	// 构造基础信息
	private void showGlobalView() {
		// Base info is the one section that is always shown and starts expanded.
		ll_base_info.setVisibility(View.VISIBLE);
		ll_base_info_child.setVisibility(View.VISIBLE);

		TextView tv_base_info_title = (TextView) findViewById(R.id.tv_base_info_title);
		TextView tv_base_info_type = (TextView) findViewById(R.id.tv_base_info_type);
		TextView tv_base_info_apply = (TextView) findViewById(R.id.tv_base_info_apply);
		TextView tv_base_info_step = (TextView) findViewById(R.id.tv_base_info_step);
		TextView tv_base_info_time = (TextView) findViewById(R.id.tv_base_info_time);
		TextView tv_base_info_reason = (TextView) findViewById(R.id.tv_base_info_reason);

		FlowDetailEntry.TaskInfo taskInfo = detailEntry.taskInfo;

		tv_base_info_title.setText(taskInfo.title);
		tv_base_info_apply.setText(taskInfo.applicant);
		tv_base_info_time.setText(taskInfo.apptime);
		tv_base_info_reason.setText(taskInfo.appcontent);

		// Each case formats the same template with the policy name and that task type's display
		// name.
		switch (taskType) {
		case 0:// 申请流程解密
			flowTypeContent = mContext.getString(
					R.string.tv_flow_detail_base_info_type, taskInfo.policyname,
					mContext.getString(R.string.tv_flow_decipher));
			tv_base_info_type.setText(flowTypeContent);
			break;

		case 1:// 文件转换
			flowTypeContent = mContext.getString(
					R.string.tv_flow_detail_base_info_type, taskInfo.policyname,
					mContext.getString(R.string.tv_flow_transform));
			tv_base_info_type.setText(flowTypeContent);
			break;

		case 2:// 缩微
			flowTypeContent = mContext.getString(
					R.string.tv_flow_detail_base_info_type, taskInfo.policyname,
					mContext.getString(R.string.tv_flow_mineograph));
			tv_base_info_type.setText(flowTypeContent);
			break;

		case 3:// 文件转递
			flowTypeContent = mContext.getString(
					R.string.tv_flow_detail_base_info_type, taskInfo.policyname,
					mContext.getString(R.string.tv_flow_deliver));
			tv_base_info_type.setText(flowTypeContent);
			break;

		case 4:// 外发
			flowTypeContent = mContext.getString(
					R.string.tv_flow_detail_base_info_type, taskInfo.policyname,
					mContext.getString(R.string.tv_flow_outer));
			tv_base_info_type.setText(flowTypeContent);
			break;

		case 5:// 离线授权
			flowTypeContent = mContext.getString(
					R.string.tv_flow_detail_base_info_type, taskInfo.policyname,
					mContext.getString(R.string.tv_flow_impower));
			tv_base_info_type.setText(flowTypeContent);
			break;

		case 6:// 离线客户端
			flowTypeContent = mContext.getString(
					R.string.tv_flow_detail_base_info_type, taskInfo.policyname,
					mContext.getString(R.string.tv_flow_client));
			tv_base_info_type.setText(flowTypeContent);
			break;
		}

		// cursetpcontent selects the step text. A parse failure falls back to 0, which shows the
		// "waiting for approval" text with curstep, and values outside 0 to 7 leave the step text
		// unchanged.
		int tc = 0;

		try {
			tc = Integer.parseInt(taskInfo.cursetpcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (tc) {
		case 0:
			tv_base_info_step.setText(mContext.getString(
					R.string.tv_flow_wait_approve, taskInfo.curstep));
			break;

		case 1:
			tv_base_info_step.setText(mContext.getString(
					R.string.tv_flow_approve, taskInfo.curstep));
			break;

		case 2:
			tv_base_info_step
					.setText(mContext.getString(R.string.tv_flow_wait_download));
			break;

		case 3:
			tv_base_info_step
					.setText(mContext.getString(R.string.tv_flow_wait_send_mail));
			break;

		case 4:
			tv_base_info_step
					.setText(mContext.getString(R.string.tv_flow_dowmloaded));
			break;

		case 5:
			tv_base_info_step
					.setText(mContext.getString(R.string.tv_flow_mail_sended));
			break;

		case 6:
			tv_base_info_step
					.setText(mContext.getString(R.string.tv_flow_wait_offline));
			break;

		case 7:
			tv_base_info_step
					.setText(mContext.getString(R.string.tv_flow_offline));
			break;

		default:
			break;
		}

		// Attachments and mail info are built for every task type before the deal history and
		// approval controls.
		showDecipherView();

		// The deal history list appears only when there are nodes. Tapping a row opens a dialog
		// for that node.
		if (detailEntry.taskNodeInfos != null
				&& detailEntry.taskNodeInfos.size() > 0) {
			ll_deal_state.setVisibility(View.VISIBLE);

			TextView tv_detal_state = (TextView) findViewById(R.id.tv_detal_state);
			tv_detal_state.setText(getString(
					R.string.tv_flow_detail_deal_state,
					detailEntry.taskNodeInfos.size()));

			ListView lv_deals = (ListView) findViewById(R.id.lv_deals);
			lv_deals.setAdapter(new DealStateAdapter(detailEntry.taskNodeInfos));
			lv_deals.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AlertUtils.showFlowDetailDealStatuDialog(
							(FragmentActivity) mContext,
							detailEntry.taskNodeInfos.get(position));
				}
			});

			setListViewHeightBasedOnChildren(lv_deals);
		}

		if (detailEntry.showAgainApply) {
			// Task types 3, 5 and 6 hide re-apply here, and the approval block below keeps them
			// hidden. onClick refuses types above 4.
			Button bt_apply_again = (Button) findViewById(R.id.bt_apply_again);

			switch (taskType) {
			case 3:// 文件转递
				bt_apply_again.setVisibility(View.GONE);
				break;

			case 5:// 离线授权
				bt_apply_again.setVisibility(View.GONE);
				break;

			case 6:// 离线客户端
				bt_apply_again.setVisibility(View.GONE);
				break;

			default:
				bt_apply_again.setVisibility(View.VISIBLE);
				bt_apply_again.setOnClickListener(this);
				break;
			}

		}

		// The whole approval block is hidden unless at least one of the four action flags is set.
		// The agree, reject and complete buttons are bound only inside it, so approveSubmit can
		// rely on et_apply being assigned.
		if (!detailEntry.showAgreeAndReject && !detailEntry.showNextApplyUser
				&& !detailEntry.showSendEmail
				&& !detailEntry.showTaskCanCompleted) {
			ll_approve_state.setVisibility(View.GONE);
		} else {
			ll_approve_state.setVisibility(View.VISIBLE);
			ll_approve_state_child.setVisibility(View.VISIBLE);

			et_apply = (EditText) findViewById(R.id.et_apply);

			if (detailEntry.showAgainApply) {
				LinearLayout ll_again_apply = (LinearLayout) findViewById(R.id.ll_again_apply);
				ll_again_apply.setVisibility(View.GONE);
				Button bt_again_apply = (Button) findViewById(R.id.bt_again_apply);
				bt_again_apply.setOnClickListener(this);

				Button bt_apply_again = (Button) findViewById(R.id.bt_apply_again);
				if (taskType != 3 && taskType != 5 && taskType != 6) {
					bt_apply_again.setVisibility(View.VISIBLE);
				}
				bt_apply_again.setOnClickListener(this);
			} else {
				LinearLayout ll_again_apply = (LinearLayout) findViewById(R.id.ll_again_apply);
				ll_again_apply.setVisibility(View.GONE);
			}

			// The option area is shown only together with agree and reject.
			LinearLayout ll_approve_state_option = (LinearLayout) findViewById(R.id.ll_approve_state_option);

			if (detailEntry.showAgreeAndReject) {
				LinearLayout ll_agree_and_reject = (LinearLayout) findViewById(R.id.ll_agree_and_reject);
				ll_agree_and_reject.setVisibility(View.VISIBLE);
				Button bt_aggree = (Button) findViewById(R.id.bt_aggree);
				bt_aggree.setOnClickListener(this);
				Button bt_reject = (Button) findViewById(R.id.bt_reject);
				bt_reject.setOnClickListener(this);

				ll_approve_state_option.setVisibility(View.VISIBLE);
			} else {
				LinearLayout ll_agree_and_reject = (LinearLayout) findViewById(R.id.ll_agree_and_reject);
				ll_agree_and_reject.setVisibility(View.GONE);

				ll_approve_state_option.setVisibility(View.GONE);
			}

			// The next-user field opens the checker dialog through onClick, and the selection is
			// stored in nNextCheckerID.
			if (detailEntry.showNextApplyUser) {
				LinearLayout ll_next_apply_user = (LinearLayout) findViewById(R.id.ll_next_apply_user);
				ll_next_apply_user.setVisibility(View.VISIBLE);
				et_search_next_user = (EditText) findViewById(R.id.et_search_next_user);
				et_search_next_user.setOnClickListener(this);
			} else {
				LinearLayout ll_next_apply_user = (LinearLayout) findViewById(R.id.ll_next_apply_user);
				ll_next_apply_user.setVisibility(View.GONE);
			}

			// The spinner lists only the address element of each [id, address] pair. The matching
			// pair is found later by the selected index.
			if (detailEntry.showSendEmail) {
				LinearLayout ll_send_mail = (LinearLayout) findViewById(R.id.ll_send_mail);
				ll_send_mail.setVisibility(View.VISIBLE);

				sp_choose_mail_receiver = (Spinner) findViewById(R.id.sp_choose_mail_receiver);

				if (detailEntry.sendemailuserinfos != null
						&& detailEntry.sendemailuserinfos.size() > 0) {
					String[] receivers = new String[detailEntry.sendemailuserinfos
							.size()];

					for (int i = 0; i < detailEntry.sendemailuserinfos.size(); i++) {
						String[] s = detailEntry.sendemailuserinfos.get(i);
						receivers[i] = s[1];
					}

					sp_choose_mail_receiver.setAdapter(new ChosseMailAdapter(
							mContext, R.layout.layout_simple_sp_domains,
							receivers));
				}

				// Keeps mailSenderIndex in step with the spinner, so the mail button sends with
				// the pair the user selected.
				sp_choose_mail_receiver
						.setOnItemSelectedListener(new org.holoeverywhere.widget.AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									org.holoeverywhere.widget.AdapterView<?> arg0,
									View arg1,
									int arg2,
									long arg3) {
								mailSenderIndex = arg2;
							}

							@Override
							public void onNothingSelected(
									org.holoeverywhere.widget.AdapterView<?> arg0) {

							}
						});

				Button bt_send_mail = (Button) findViewById(R.id.bt_send_mail);
				bt_send_mail.setOnClickListener(this);

				Button bt_setmail = (Button) findViewById(R.id.bt_setmail);
				bt_setmail.setOnClickListener(this);
			} else {
				LinearLayout ll_send_mail = (LinearLayout) findViewById(R.id.ll_send_mail);
				ll_send_mail.setVisibility(View.GONE);
			}

			// "Can complete" submits an approval flagged as self-completed, which skips the
			// next-checker requirement.
			if (detailEntry.showTaskCanCompleted) {
				LinearLayout ll_task_can_completed = (LinearLayout) findViewById(R.id.ll_task_can_completed);
				ll_task_can_completed.setVisibility(View.VISIBLE);
				Button bt_task_can_completed = (Button) findViewById(R.id.bt_task_can_completed);
				bt_task_can_completed.setOnClickListener(this);
			} else {
				LinearLayout ll_task_can_completed = (LinearLayout) findViewById(R.id.ll_task_can_completed);
				ll_task_can_completed.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Validation stops at the first failure with a toast: forbidden characters, then length, then,
	 * for approvals only, the type-specific fields and the next checker. Only when every check
	 * passes is the 14-element parameter array built and ApproveSubmitTask started.
	 */
	protected void approveSubmit(int result, int bisselfcompleted) {
		checkReason = et_apply.getText().toString();

		// Any of < > % ' " \ in the comment blocks the submit. The toast appends the same
		// characters to the notice text.
		if (checkReason.contains("<") || checkReason.contains(">")
				|| checkReason.contains("%") || checkReason.contains("'")
				|| checkReason.contains("\"") || checkReason.contains("\\")) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.tv_flow_detail_notice1)
							+ "'<>%\"\\",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The limit is applied to the value from StringUtils.calculateStringLength, not to
		// String.length.
		if (StringUtils.calculateStringLength(checkReason) > 254) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.tv_flow_detail_notice2),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Rejections (result 2) skip these checks and go straight to submission with the comment.
		if (result == 1) {
			// The branch uses the loaded tasktype string. The widgets it reads are created by
			// showOfflineAuthView, which fillData calls when taskType is 5.
			if ("5".equalsIgnoreCase(detailEntry.taskInfo.tasktype)) {
				// The later checks override the earlier ones: encrypt alone gives "1", decrypt
				// alone gives "2", and both give "3". Neither box checked stops the submit.
				if (cb_offline_encrypt.isChecked()) {
					basicpower = "1";
				}

				if (cb_offline_decrypt.isChecked()) {
					basicpower = "2";
				}

				if (cb_offline_encrypt.isChecked()
						&& cb_offline_decrypt.isChecked()) {
					basicpower = "3";
				}

				if (!cb_offline_encrypt.isChecked()
						&& !cb_offline_decrypt.isChecked()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.tv_flow_detail_notice3),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// "0" for the soft lock, otherwise "1".
				if (rb_single_soft_lock.isChecked()) {
					basicdelocktype = "0";
				} else {
					basicdelocktype = "1";
				}

				// The dated option requires a non-empty date text. With the other option, only
				// basicdevalidtime changes to "1" and the date field keeps its last value.
				if (rb_offline_auth_time.isChecked()) {
					basicdevalidtime = "0";
					basicdetxtvalidtime = et_offline_auth_time
							.getText()
							.toString();
					if (basicdetxtvalidtime.equals("")) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.tv_flow_detail_notice4),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					basicdevalidtime = "1";
				}
			}

			// Same rules as the offline-authorization branch, using the client widgets created by
			// showOfflineClientView.
			if ("6".equalsIgnoreCase(detailEntry.taskInfo.tasktype)) {
				if (rb_single_soft_lock_client.isChecked()) {
					basicclientlocktype = "0";
				} else {
					basicclientlocktype = "1";
				}

				if (rb_offline_client_time.isChecked()) {
					basicclientvalidtimel = "0";
					basicclienttxtvalidtime = et_offline_client_time
							.getText()
							.toString();
					if (basicclienttxtvalidtime.equals("")) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.tv_flow_detail_notice4),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					basicclientvalidtimel = "1";
				}
			}

			if (bisselfcompleted != 1) {// 如果为自处理照顾逻辑，不检查下一个审核用户ID
				int applyUserCount = 0;

				// A non-numeric count falls back to 0, which waives the next-checker requirement.
				try {
					applyUserCount = Integer
							.parseInt(detailEntry.nextapplyusercount);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (applyUserCount > 0
						&& nNextCheckerID.equalsIgnoreCase("-1")) {
					Toast.makeText(
							mContext,
							getString(R.string.msg_flow_detail_submit_need_apply_user),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		// The array is passed positionally to DataUtils.retriverAprroveResult, so the order of the
		// 14 values must stay as it is.
		String[] params = { detailEntry.taskInfo.taskid,
				detailEntry.taskInfo.tasktype, detailEntry.taskInfo.title,
				String.valueOf(result), checkReason,
				String.valueOf(bisselfcompleted), String.valueOf(nNextCheckerID),
				basicpower, basicdelocktype, basicdevalidtime,
				basicdetxtvalidtime, basicclientlocktype,
				basicclientvalidtimel, basicclienttxtvalidtime };

		new ApproveSubmitTask().execute(params);
	}

	/**
	 * Shows a progress dialog, submits in the background, and on the result "1" sets RESULT_OK and
	 * closes the screen. Any other value, including null, shows the failure toast and leaves the
	 * screen open.
	 */
	private class ApproveSubmitTask extends AsyncTask<String, Void, String> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils
					.showDialog(
							(FragmentActivity) mContext,
							getString(R.string.msg_flow_detail_submit_approve_notice),
							this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			if ("1".equalsIgnoreCase(result)) {
				Toast.makeText(mContext,
						getString(R.string.msg_flow_detail_submit_succss),
						Toast.LENGTH_SHORT).show();
				setResultIntent();
				onBackPressed();
			} else {
				Toast.makeText(mContext,
						getString(R.string.msg_flow_detail_submit_faild),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return DataUtils.retriverAprroveResult(params);
		}

	}

	/**
	 * On the configured action, collects the checked attachments, saves their IDs and names for
	 * onActivityResult, and opens the DWG transform screen. Both branches add only checked files
	 * to the strings.
	 */
	private class DwgConfigBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (POPUP_DWG_CONFIG_ACTIVITY.equals(intent.getAction())) {
				StringBuffer asb = new StringBuffer();
				StringBuffer filenames = new StringBuffer();
				StringBuffer filesizes = new StringBuffer();

				if (cb_merge != null && cb_merge.isChecked()) {
					for (int i = 0; i < detailEntry.attachements.size(); i++) {
						if (detailEntry.attachements.get(i).isChecked) {
							asb.append(detailEntry.attachements.get(i).fileid)
									.append(",");
							filenames
									.append(detailEntry.attachements
											.get(i).ofilename)
									.append("|");
							filesizes.append(
									detailEntry.attachements.get(i).filesize)
									.append("|");
						}

						if (!detailEntry.attachements.get(i).ofilename
								.toUpperCase().contains(".DWG")) {
							detailEntry.attachements.get(i).ofilename
									.toUpperCase().contains("DXF");
						}
					}
				} else {
					for (int i = 0; i < detailEntry.attachements.size(); i++) {
						if (detailEntry.attachements.get(i).isChecked) {
							asb.append(detailEntry.attachements.get(i).fileid)
									.append(",");
							filenames
									.append(detailEntry.attachements
											.get(i).ofilename)
									.append("|");
							filesizes.append(
									detailEntry.attachements.get(i).filesize)
									.append("|");

							if (!detailEntry.attachements.get(i).ofilename
									.toUpperCase().contains(".DWG")) {
								detailEntry.attachements.get(i).ofilename
										.toUpperCase().contains("DXF");
							}
						}
					}
				}

				// Saved before configDWGTrans, because the transform screen's result is combined
				// with these saved values.
				dwg_asb = asb.toString();
				dwg_filenames = filenames.toString();

				configDWGTrans(asb.toString());
			}
		}
	}

	/**
	 * Loads the detail entry in the background with a progress dialog. The dialog is dismissed
	 * whatever the outcome.
	 */
	private class LoadFlowDetailTask extends
			AsyncTask<String, Void, FlowDetailEntry> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_flow_detail_notice), this, true);
		}

		@Override
		protected void onPostExecute(FlowDetailEntry result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// A null result leaves detailEntry null and fillData is not run, so the sections stay
			// in their initial state.
			if (result != null) {
				detailEntry = result;
				fillData();
			}

		}

		@Override
		protected FlowDetailEntry doInBackground(String... params) {
			String taskId = params[0];
			String operateState = params[1];
			// The operate-state string is the code chosen in onCreate from the flow type.
			return DataUtils.queryFlowDetailInfo(taskId, operateState);
		}

	}

	/**
	 * Every exit path uses this method, so the slide-back animation always follows finish.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_right_exit);
	}

	/**
	 * Mail-send callback: marks the result OK and closes the screen.
	 */
	@Override
	public void sendSuccess() {
		setResultIntent();
		onBackPressed();
	}

	/**
	 * Same handling as sendSuccess: RESULT_OK, then close.
	 */
	@Override
	public void finishFlowSuccess() {
		setResultIntent();
		onBackPressed();
	}

	/**
	 * The empty intent with RESULT_OK is what the launching screen receives after a successful
	 * submit or mail send.
	 */
	private void setResultIntent() {
		Intent mIntent = new Intent();
		setResult(RESULT_OK, mIntent);
	}

	/**
	 * Checks on the server whether the policy can be applied for again. The background step
	 * returns one of three codes, and only "valid_apply" leaves this screen.
	 */
	private class SubmitAgainTask extends AsyncTask<String, Void, String> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			if ("network_error".equalsIgnoreCase(result)) {
				Toast.makeText(mContext,
						getString(R.string.msg_flow_detail_submit_again_error),
						Toast.LENGTH_SHORT).show();
			} else if ("flow_error".equalsIgnoreCase(result)) {
				Toast.makeText(
						mContext,
						getString(R.string.msg_flow_detail_submit_again_flow_error),
						Toast.LENGTH_SHORT).show();
			} else if ("valid_apply".equalsIgnoreCase(result)) {
				// The re-apply screen gets the full detail entry and the type label. This screen
				// finishes so that back does not return to it.
				Intent intent = new Intent(mContext,
						FlowApplyDetailActivity.class);
				intent.putExtra("taskInfo", detailEntry);
				intent.putExtra("flowType", flowTypeContent);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fragment_slide_right_enter,
						R.anim.fragment_slide_left_exit);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = DataUtils
					.ApproveApplyAgain(detailEntry.taskInfo.policyid);

			// A null or empty server reply is treated as a network problem.
			if (result == null || "".equalsIgnoreCase(result)) {
				return "network_error";
			} else {
				int success = 0;
				try {
					// A non-numeric reply falls back to 0, which is reported as "flow_error".
					success = Integer.parseInt(result);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// For a positive reply, the current apply list is fetched. The policy ID is
				// compared with every child ID, ignoring case: a match gives "valid_apply", no
				// match gives "flow_error", and a null list gives "network_error".
				if (success > 0) {
					// 验证
					List<FlowApplyEntry> currentValidApplyFlows = DataUtils
							.retriverApplyList();

					if (currentValidApplyFlows != null) {
						for (FlowApplyEntry applyEntry : currentValidApplyFlows) {
							for (FlowApplyEntry.FlowApplyChild applyChild : applyEntry.applyChilds) {
								if (detailEntry.taskInfo.policyid
										.equalsIgnoreCase(applyChild.id)) {
									return "valid_apply";
								}
							}
						}

						return "flow_error";
					} else {
						return "network_error";
					}
				} else {
					return "flow_error";
				}
			}
		}

	}

	/**
	 * Asks the server about the task's WF state and then chooses how to download the checked
	 * attachments: a plain WF download, a converting download, or the DWG transform screen first.
	 */
	private class SearchWFFromServer extends AsyncTask<String, Void, String[]> {

		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			String flowisout = "";
			boolean DWGExist = false;
			boolean wfExist = false;

			// A null reply means the lookup failed. Only a toast is shown and nothing is
			// downloaded.
			if (result == null) {
				Toast.makeText(mContext,
						getString(R.string.downloadfailure), Toast.LENGTH_SHORT)
						.show();
			} else {
				// result[0] equal to "1" sets wfExist. result[1] is uppercased and later compared
				// with "TRUE".
				flowisout = result[1].toUpperCase();

				if ("1".equalsIgnoreCase(result[0])) {
					wfExist = true;
				} else {
					wfExist = false;
				}

				final StringBuffer asb = new StringBuffer();
				final StringBuffer filenames = new StringBuffer();
				final StringBuffer filesizes = new StringBuffer();

				// With merge checked, only checked files go into the strings, but DWGExist is set
				// by scanning every attachment. Without merge, only checked files are scanned. For
				// example, an unchecked "A.DWG" sets DWGExist only when merge is on.
				if (cb_merge != null && cb_merge.isChecked()) {// 合并WF
					for (int i = 0; i < detailEntry.attachements.size(); i++) {
						if (detailEntry.attachements.get(i).isChecked) {
							asb.append(detailEntry.attachements.get(i).fileid)
									.append(",");
							filenames
									.append(detailEntry.attachements
											.get(i).ofilename)
									.append("|");
							filesizes.append(
									detailEntry.attachements.get(i).filesize)
									.append("|");
						}

						// The name test uppercases the name and matches ".DWG" anywhere, or "DXF"
						// with no dot, so "plan.dxf" and "DXFNOTES.TXT" both match.
						if (detailEntry.attachements.get(i).ofilename
								.toUpperCase().contains(".DWG")
								|| detailEntry.attachements.get(i).ofilename
										.toUpperCase().contains("DXF")) {
							DWGExist = true;
						}
					}
				}

				else {// 不合并

					for (int i = 0; i < detailEntry.attachements.size(); i++) {
						if (detailEntry.attachements.get(i).isChecked) {
							asb.append(detailEntry.attachements.get(i).fileid)
									.append(",");
							filenames
									.append(detailEntry.attachements
											.get(i).ofilename)
									.append("|");
							filesizes.append(
									detailEntry.attachements.get(i).filesize)
									.append("|");

							if (detailEntry.attachements.get(i).ofilename
									.toUpperCase().contains(".DWG")
									|| detailEntry.attachements
											.get(i).ofilename.toUpperCase()
											.contains("DXF")) {
								DWGExist = true;
							}
						}
					}
				}

				// Decision order: WF without DWG sends an unconverted WF download. DWG with
				// flowisout "TRUE" asks the user when WF also exists, or opens the transform
				// screen when it does not. Every other case falls through to the final pair of
				// branches.
				if (wfExist && !DWGExist) {
					Intent di = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
					di.putExtra("type", "downloadWFFile");
					di.putExtra("fileIds", asb.toString());
					di.putExtra("fileName", filenames.toString());
					di.putExtra("fileSizes", filesizes.toString());
					di.putExtra("isHistory", isHistory);
					di.putExtra("isdwgparam", "");
					di.putExtra("isneedconv", "0");
					di.putExtra("isWFLastSept", true);
					di.putExtra("detailEntry", detailEntry);
					di.setPackage(getPackageName());
					sendBroadcast(di);
				} else {
					if (DWGExist && "TRUE".equalsIgnoreCase(flowisout)) {

						// Yes saves the file strings and opens the transform screen. No sends an
						// unconverted WF download of the same files.
						if (wfExist && DWGExist) {// 同时含有WF和DWG，提示是否转换DWG

							AlertDialog.Builder wfDialog = new AlertDialog.Builder(
									mContext,
									R.style.Holo_Theme_Dialog_Alert_Light)
									.setTitle(getString(R.string.notice))
									.setMessage(
											getString(R.string.msg_flow_detail_receive_unit_trans_dwg))
									.setPositiveButton(
											getString(R.string.tv_yes),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dwg_asb = asb.toString();
													dwg_filenames = filenames
															.toString();

													configDWGTrans(asb
															.toString());
												}
											})
									.setNegativeButton(
											getString(R.string.tv_no),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent di = new Intent(
															"com.dorlavia.mobile.office.flowmg.downloadservice");
													di.putExtra("type",
															"downloadWFFile");
													di.putExtra("fileIds",
															asb.toString());
													di.putExtra("fileName",
															filenames
																	.toString());
													di.putExtra(
															"fileSizes",
															filesizes
																	.toString());
													di.putExtra("isdwgparam",
															"");
													di.putExtra("isneedconv",
															"0");
													di.putExtra("isWFLastSept",
															true);
													di.putExtra("isHistory",
															isHistory);
													di.putExtra("detailEntry",
															detailEntry);
													di.setPackage(getPackageName());
													sendBroadcast(di);
												}
											});

							AlertDialog dialog = wfDialog.create();
							// Outside touches cannot close this dialog, so the user has to choose
							// between conversion and a plain download.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							// Returning here stops the fall-through branches, so no download is
							// sent until the user answers.
							return;
						}

						else if (!wfExist && DWGExist) {// 仅有DWG,

							dwg_asb = asb.toString();
							dwg_filenames = filenames.toString();
							configDWGTrans(asb.toString());
							return;
						}
					}

					// Reached when neither WF nor DWG is found, which requests conversion with
					// isneedconv "1". The else branch covers DWG files whose flowisout is not
					// "TRUE", which are downloaded without conversion.
					if (!wfExist && !DWGExist) {
						Intent di = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
						di.putExtra("type", "downloadWFFile");
						di.putExtra("fileIds", asb.toString());
						di.putExtra("fileName", filenames.toString());
						di.putExtra("fileSizes", filesizes.toString());
						di.putExtra("isdwgparam", "");
						di.putExtra("isneedconv", "1");
						di.putExtra("isHistory", isHistory);
						di.putExtra("isWFLastSept", true);
						di.putExtra("detailEntry", detailEntry);
						di.setPackage(getPackageName());
						sendBroadcast(di);
					} else {
						Intent di = new Intent("com.dorlavia.mobile.office.flowmg.downloadservice");
						di.putExtra("type", "downloadWFFile");
						di.putExtra("fileIds", asb.toString());
						di.putExtra("fileName", filenames.toString());
						di.putExtra("fileSizes", filesizes.toString());
						di.putExtra("isHistory", isHistory);
						di.putExtra("isdwgparam", "");
						di.putExtra("isneedconv", "0");
						di.putExtra("isWFLastSept", true);
						di.putExtra("detailEntry", detailEntry);
						di.setPackage(getPackageName());
						sendBroadcast(di);
					}
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Runs off the main thread. The task ID comes from execute, and the history flag comes
			// from the activity.
			return DataUtils.flowSearchWFFromServer(params[0], isHistory);
		}
	}

	/**
	 * Sets a list's height to the sum of its rows plus the dividers between them, so a list nested
	 * in a scrolling page shows every row. Each row is measured with measure(0, 0), which is an
	 * UNSPECIFIED measure spec of size 0. For example, 3 rows of 40 px with 2 px dividers give 120
	 * + 2 × 2 = 124. All three callers reach this only with a non-empty list.
	 */
	@Override
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

}
