/*
 * Runs the settings tab: it shows the server address, user name and page size, keeps switch states
 * in preferences, opens the setting sub-screens and handles update checks, logout and account
 * cancellation. The fragment's preferences object `sp` is read when the view is built and on every
 * resume, and each switch listener writes its new state straight back. Version info is fetched off
 * the UI thread by a plain thread on view creation and by AsyncTasks on resume and on request.
 * Results are stored through PrefUtils before any UI reacts to them. Push bind and unbind requests
 * run in the background, and a non-null task field blocks a duplicate request until its result
 * arrives.
 */
package com.dorlavia.mobile.office.flowmg.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.AboutActivity;
import com.dorlavia.mobile.office.flowmg.activities.DownloadFileManagerActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowMailSetActivity;
import com.dorlavia.mobile.office.flowmg.activities.LoginActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_DisplayNumActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_ModifyPwdActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_ServerSetActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.FileCache;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.utils.FlowActivityManager;
import com.dorlavia.mobile.office.flowmg.utils.PackageUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Switch;
import org.holoeverywhere.widget.Toast;

public class SystemSettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so the log calls inside the static download method's local task class can use it as
	 * well as the instance code.
	 */
	static final String TAG = SystemSettingFragment.class.getSimpleName();

	private TextView tv_ip;
	private TextView tv_username;
	private TextView tv_displaynum;
	private ImageView test_version;

	private Switch sw_autologin;
	private Switch sw_rememberpwd;
	private Switch sw_push;
	private Switch sw_push1;

	/**
	 * Assigned from the background thread started in initView and left null when that lookup
	 * returns nothing.
	 */
	SpVerify spVerify;
	/**
	 * Static and replaced on every downloadNewVersion call, so it always holds the cache from the
	 * latest download request.
	 */
	private static FileCache fileCache;
	AlertDialog.Builder testVersionDialog;
	/**
	 * 0 until the startup check finds a newer server version, then set to 1 on the UI thread;
	 * testversion picks a toast or a dialog from it.
	 */
	int flag_version = 0;
	/**
	 * Non-null while a manual update check is pending; onClick starts a new check only when this
	 * is null or the last task has finished.
	 */
	CheckUpdateTask checkUpdateTask = null;

	/**
	 * Each handler is non-null from execute until its onPostExecute, so flipping the push switch
	 * again during a request does not send a second one.
	 */
	private AsyncTask<?, ?, ?> bindHandler;
	private AsyncTask<?, ?, ?> unBindHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.layout_flow_set_main, container, false);

		initView(view);
		return view;
	}

	/**
	 * 对view 进行初始化
	 *
	 * @param view
	 */
	private void initView(View view) {

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_main_tab_flow_set));

		Button bt_logout = (Button) view.findViewById(R.id.bt_logout);
		bt_logout.setOnClickListener(this);

		tv_username = (TextView) view.findViewById(R.id.tv_username);

		tv_ip = (TextView) view.findViewById(R.id.tv_ip);
		// Falls back to Constrants.ip when no "IP" preference has been saved yet.
		String ip = sp.getString("IP", Constrants.ip);
		tv_ip.setText(ip);

		tv_displaynum = (TextView) view.findViewById(R.id.tv_displaynum);

		sw_autologin = (Switch) view.findViewById(R.id.sw_autologin);
		sw_rememberpwd = (Switch) view.findViewById(R.id.sw_rememberpwd);

		sw_push = (Switch) view.findViewById(R.id.sw_push);
		sw_push1 = (Switch) view.findViewById(R.id.sw_push1);

		// Both switches get their stored state before their listeners are attached, so this
		// start-up setChecked does not write the preference back.
		boolean autologin = sp.getBoolean("autologin", false);
		if (autologin) {
			sw_autologin.setChecked(true);
		} else {
			sw_autologin.setChecked(false);
		}

		boolean rememberpwd = sp.getBoolean("rememberpwd", false);
		if (rememberpwd) {
			sw_rememberpwd.setChecked(true);
		} else {
			sw_rememberpwd.setChecked(false);
		}

		// commit writes synchronously, so the new value is on disk before the handler returns.
		sw_rememberpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("rememberpwd", true);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("rememberpwd", false);
					editor.commit();
				}
			}
		});

		LinearLayout ll_serverset = (LinearLayout) view.findViewById(R.id.ll_serverset);
		LinearLayout ll_displaynum = (LinearLayout) view.findViewById(R.id.ll_displaynum);
		LinearLayout ll_modifypwd = (LinearLayout) view.findViewById(R.id.ll_modifypwd);
		LinearLayout ll_new_version = (LinearLayout) view.findViewById(R.id.ll_new_version);
		ll_serverset.setOnClickListener(this);
		ll_modifypwd.setOnClickListener(this);
		ll_displaynum.setOnClickListener(this);
		ll_new_version.setOnClickListener(this);

		test_version = (ImageView) view.findViewById(R.id.test_new_version);

		// The lookup runs on its own thread, and only the badge update is posted back to the UI
		// thread, because views may be touched only there.
		new Thread() {

			public void run() {
				spVerify = DataUtils.retrieveSoftwareInfo();
				if (spVerify != null) {
					// 取一次 Activity：界面可能在此线程运行中被移除
					final Activity activity = getActivity();
					// The activity is read once and checked together with isAdded, because the
					// fragment may be detached while the lookup runs and getActivity would then
					// give null.
					if (activity != null && isAdded()) {
						PrefUtils.saveSplashSpVerify(activity, spVerify);
						// 比较当前本地与服务器端版本号哪个高
						if (PackageUtils.needUpdate(spVerify.androidflowversion,
								MobileApplication.APP_VERSION_NAME)) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Shows the new-version badge and sets flag_version, so a
									// later testversion call offers the download dialog instead of
									// the "no update" toast.
									test_version.setVisibility(View.VISIBLE);
									flag_version = 1;
								}
							});
						}
					}
				}
			}

		}.start();

		// Besides the preference, the static Constrants.autoLogin is updated so that code reading
		// the in-memory flag sees the change without reloading preferences.
		sw_autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("autologin", true);

					// 将内存中的值改为true
					Constrants.autoLogin = true;

					editor.commit();
				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("autologin", false);

					// 将内存中的值改为false
					Constrants.autoLogin = false;

					editor.commit();
				}
			}
		});

		sw_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The bind status is saved whatever the ids are, but a request is sent only when
				// both the user id (ids[0]) and the channel id (ids[1]) are non-empty.
				String[] ids = PrefUtils.getUseridAndChannelId(getActivity());
				if (isChecked) {
					PrefUtils.saveBaiduBindStatu(getActivity(), true);
					if (bindHandler == null && !"".equalsIgnoreCase(ids[0]) && !"".equalsIgnoreCase(ids[1]))
						bindHandler = new BindHandler().execute(UserInfo.getInstance().getLoginUserName(), ids[0],
								ids[1]);
				} else {
					PrefUtils.saveBaiduBindStatu(getActivity(), false);
					if (unBindHandler == null && !"".equalsIgnoreCase(ids[0]) && !"".equalsIgnoreCase(ids[1]))
						unBindHandler = new UnBindHandler().execute(UserInfo.getInstance().getLoginUserName(), ids[0],
								ids[1]);

				}
			}
		});

		sw_push1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Uses a separate preference store named "FlowMng"; this local variable hides the
				// fragment's sp field inside the listener.
				SharedPreferencesUtils sp = new SharedPreferencesUtils(getActivity(), "FlowMng");
				if (isChecked) {
					sp.setBooleanByKey("isPush3.0", true);
				} else {
					sp.setBooleanByKey("isPush3.0", false);
				}
			}
		});

		LinearLayout ll_mail_set = (LinearLayout) view.findViewById(R.id.ll_mail_set);
		ll_mail_set.setOnClickListener(this);

		LinearLayout ll_download_set = (LinearLayout) view.findViewById(R.id.ll_download_set);
		ll_download_set.setOnClickListener(this);

		LinearLayout ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
		ll_about.setOnClickListener(this);

		LinearLayout ll_unregister = (LinearLayout) view.findViewById(R.id.ll_unregister);
		ll_unregister.setOnClickListener(this);

		LinearLayout ll_push = (LinearLayout) view.findViewById(R.id.ll_push);
		// The push switch follows the stored bind status only when the user's push notification
		// value is "1" (case-insensitive); any other value forces it off.
		if ("1".equalsIgnoreCase(UserInfo.getInstance().getFlowPushNotification())) {
			sw_push.setChecked(PrefUtils.getBaiduBindStatu(getActivity()));
		} else {
			sw_push.setChecked(false);
			ll_push.setVisibility(View.GONE);
		}
		ll_push.setVisibility(View.GONE);

		// Reads the same "FlowMng" store and "isPush3.0" key that the sw_push1 listener writes,
		// with false as the default.
		SharedPreferencesUtils sp = new SharedPreferencesUtils(getActivity(), "FlowMng");
		if (sp.getBooleanByKey("isPush3.0", false)) {
			sw_push1.setChecked(true);
		} else {
			sw_push1.setChecked(false);
		}

	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; the screen-opening cases all use the same
		// slide-in/slide-out transition pair.
		switch (v.getId()) {

		case R.id.ll_serverset:
			serverset();
			break;

		case R.id.ll_displaynum:
			displaynum();
			break;

		case R.id.ll_modifypwd:
			modifypwd();
			break;

		case R.id.ll_mail_set: {
			// 打开邮件设置界面
			Intent intent = new Intent(getActivity(), FlowMailSetActivity.class);
			startActivity(intent);
			// 滑入滑出
			getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		}
			break;
		case R.id.ll_download_set: {
			Intent downloadIntent = new Intent(getActivity(), DownloadFileManagerActivity.class);
			startActivity(downloadIntent);
			getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		}
			break;

		case R.id.ll_new_version:

			// A status of FINISHED also allows a new task, because an AsyncTask instance can run
			// only once.
			if (checkUpdateTask == null || checkUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
				checkUpdateTask = new CheckUpdateTask();
				checkUpdateTask.execute();
			}

			break;
		case R.id.ll_about: {
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		}
			break;
		case R.id.ll_unregister:
			showUnregisterDialog();
			break;
		// 退出登录
		case R.id.bt_logout:
			logout();
			break;
		}

	}

	/**
	 * On confirm, the "istest99" flag in the private "share" preferences is set to false and then
	 * the normal logout runs; the negative button only closes the dialog.
	 */
	public void showUnregisterDialog() {
		AlertUtils.showConfirmDialog(
				getActivity(),
				"注销账号",
				"注销账号告知书\n" +
						"1、账号一旦注销无法登录，且会解除第三方账号的绑定关系。账号注销后原帐号使用者将无法在移动端登录此帐号，被注销帐号的个人资料将会被重置。\n" +
						"2、该账号下所有文件将被清空，在客户端内所生成链接、二维码将失效，请于注销前自行备份。\n" +
						"3、根据相关法律法规，注销账号并不代表注销的账号行为和相关责任得到豁免或减轻。",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share", getActivity().MODE_PRIVATE);
						sharedPreferences.edit().putBoolean("istest99",false).commit();
						logout();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private void serverset() {
		Intent intent = new Intent(getActivity(), Set_ServerSetActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

	private void displaynum() {
		Intent intent = new Intent(getActivity(), Set_DisplayNumActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

	/**
	 * The push ids and login name are captured before clearLoginStatu runs, so the unbind request
	 * still carries the departing user's name.
	 */
	public void logout() {
		// 注销绑定关系
		String[] ids = PrefUtils.getUseridAndChannelId(getActivity());
		// The unbind runs on its own thread and its result is only logged, so logout goes on
		// without waiting for it.
		new Thread(new CancelBindStatuTask(UserInfo.getInstance().getLoginUserName(), ids[0], ids[1])) {
		}.start();

		// Reassigns the fragment's sp to the default preferences before turning autologin off, so
		// the next app start shows the login screen.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("autologin", false);
		editor.commit();

		// 清空内存中用户信息
		UserInfo.getInstance().clearLoginStatu();

		// 打开登录界面
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// NEW_TASK lets the login screen start in a fresh task, since the existing activities are
		// popped right after it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		// Runs after the login screen has been started, so the app is not left with no screen
		// while the stack is cleared.
		FlowActivityManager.getInstance().popAllActivity();
		new Thread() {
			// Session teardown runs on a separate thread, so logout does not block the UI thread.
			public void run() {
				DataUtils.destorySession();
			}
		}.start();
	}

	public void modifypwd() {
		Intent intent = new Intent(getActivity(), Set_ModifyPwdActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

	/**
	 * 是否为最新版本
	 *
	 */
	public void testversion() {
		// flag_version 0 gives a "no update" toast; 1 gives a dialog that cannot be dismissed by
		// touching outside it, whose positive button downloads the APK.
		if (flag_version == 0) {
			Toast.makeText(getActivity(), getString(R.string.dont_update), Toast.LENGTH_SHORT).show();
		}
		if (flag_version == 1) {
			testVersionDialog = new AlertDialog.Builder(getActivity(), R.style.Holo_Theme_Dialog_Alert_Light);
			testVersionDialog.setTitle(getString(R.string.notice))
					.setMessage(getString(R.string.software_update))
					.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Builds the download endpoint from Constrants.ROOT_URL; fileName is
							// passed as empty and the file type as "apk".
							String url = String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL);
							downloadNewVersion(getActivity(), url, "", "apk");
						}
					}).setNegativeButton(getString(R.string.not_update), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = testVersionDialog.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}
	}

	/**
	 * 下载最新版本
	 *
	 * @param url
	 * @param fileName
	 * @param fileType
	 */
	public static File downloadNewVersion(final Activity context, String url, String fileName, final String fileType) {
		// Returns the cache file at once, before any background download into it has finished, so
		// callers cannot rely on it already holding the data.
		fileCache = new FileCache(context);

		File f = fileCache.getFileWithExt(url, fileType);

		// The file type "apk" is always downloaded again, even when a cached file exists; other
		// types are downloaded only when no cached file exists, e.g. an existing "pdf" goes
		// straight to the else branch.
		if (f == null || !f.exists() || "apk".equals(fileType)) {

			// The local class captures context and fileType, which is why both parameters are
			// final.
			class Task extends AsyncTask<File, Integer, File> {
				ProgressDialog progressDialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The themed wrapper styles the progress dialog; a null number format hides
					// the byte-count text, so only the percentage bar shows.
					progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Holo_Theme_Dialog_Light));
					progressDialog.setMessage(context.getString(R.string.download_progress_message));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgressNumberFormat(null);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task with interruption, which then
							// routes completion to onCancelled instead of onPostExecute.
							cancel(true);
						}
					});
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();

				}
				@Override
				protected File doInBackground(File... file) {
					// file[0] is the cache file passed to execute; the request URL is built here
					// from Constrants.ROOT_URL, and the only form field is
					// operatetype=downloadandroidflow.
					File f = file[0];
					InputStream fis = null;
					FileOutputStream fos = null;
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));
						Log.d(TAG, "request url:" + String.format("%s/handler/DownLoad.ashx", Constrants.ROOT_URL));
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("operatetype", "downloadandroidflow"));
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						HttpResponse response = httpclient.execute(httppost);

						// The content length is -1 when the server does not report it; the cast to
						// int also limits the usable size.
						int totalLength = (int) (response.getEntity().getContentLength());

						fis = response.getEntity().getContent();
						fos = new FileOutputStream(f);
						byte[] data = new byte[1024];
						long total = 0;
						int count;
						int progress = 0;
						while ((count = fis.read(data)) != -1) {
							total += count;

							// 服务器未给出长度（-1 或 0）时不计进度
							int tp = totalLength > 0 ? (int) (total * 100 / totalLength) : 0;
							// Each chunk of up to 1024 bytes publishes one progress update, which
							// onProgressUpdate applies on the UI thread.
							publishProgress(tp);
							if (tp % 10 == 0 && progress != tp) {
								progress = tp;
							}
							fos.write(data, 0, count);
						}
						fis.close();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure in the request or the copy turns the result into null, which
						// onPostExecute reports with the download-failure toast.
						f = null;
					} finally {
						// 出错时也关闭两个流
						try {
							if (fos != null) fos.close();
							if (fis != null) fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return f;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);
					// values[0] is the 0–100 percentage computed in doInBackground.
					progressDialog.setProgress(values[0]);
				}

				@Override
				protected void onPostExecute(File result) {
					super.onPostExecute(result);
					if (progressDialog != null && progressDialog.isShowing()) {
						// The dialog is dismissed only when it is still showing and the task was
						// not cancelled.
						if (!isCancelled()) {
							progressDialog.dismiss();
						}
					}
					if (result != null && result.exists()) {
						// An APK is handed to the installer through a VIEW intent with the
						// package-archive MIME type; other types go to FileUtils.openFile.
						if ("apk".equals(fileType)) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri data = Uri.fromFile(result);
							intent.setDataAndType(data, "application/vnd.android.package-archive");
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
						} else {
							FileUtils.openFile(context, result, fileType);
						}
					} else {
						Toast.makeText(context, context.getString(R.string.downloadfailure), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				protected void onCancelled(File result) {
					super.onPostExecute(result);
					if (result != null && result.exists()) {
						result.delete();
					}
				}
			}

			new Task().execute(f);

		} else {

			// A cached file that is not an APK is opened directly, with no network request.
			FileUtils.openFile(context, f, fileType);
		}

		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on each resume, so values changed in the sub-screens opened from here show
		// when the user comes back.
		tv_username.setText(sp.getString("UserName", ""));
		tv_displaynum.setText("" + Constrants.limit);
		// A new check starts on every resume; its result is only saved and changes nothing on
		// screen.
		new CheckVersionTask().execute();
	}

	/**
	 * Silent version refresh: stores the server's software info only while the fragment is still
	 * attached and ignores a null result.
	 */
	private class CheckVersionTask extends AsyncTask<Void, Void, SpVerify> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			if (result != null) {
				if (isAdded()) {
					PrefUtils
							.saveSplashSpVerify(getActivity(), result);
				}
			}
		}

		@Override
		protected SpVerify doInBackground(Void... params) {
			SpVerify spVerify = DataUtils.retrieveSoftwareInfo();
			return spVerify;
		}
	}

	private class CheckUpdateTask extends AsyncTask<Void, Void, SpVerify> {
		private DialogFragment overlayProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a wait overlay while the version info is fetched; onPostExecute dismisses it.
			overlayProgress = AlertUtils.showDialog(getActivity(), getString(R.string.msg_wait), this, true);
		}

		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}

			// Without this check, getActivity could be null after the user leaves the screen; a
			// null result is reported as the network being unavailable.
			if (isAdded()) {
				if (result == null) {
					Toast.makeText(getActivity(), getString(R.string.msg_network_unavailable), Toast.LENGTH_SHORT).show();
					return;
				}
				PrefUtils.saveSplashSpVerify(getActivity(),
						result);
				// 比较当前本地与服务器端版本号哪个高
				if (PackageUtils.needUpdate(result.androidflowversion,
						MobileApplication.APP_VERSION_NAME)) {
					// 弹出对话框提示用户下载
					AlertUtils.showLoginUpdateDialog(
							getActivity(), null);
				} else {
					// 不需要更新
					Toast.makeText(getActivity(), getString(R.string.dont_update),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Cleared so the next tap on the new-version row can start a fresh check.
			checkUpdateTask = null;
		}

		@Override
		protected SpVerify doInBackground(Void... params) {
			SpVerify spVerify = DataUtils.retrieveSoftwareInfo();
			return spVerify;
		}
	}

	/**
	 * 启动集成推送中间件
	 */
	private class BindHandler extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// urls holds login name, user id and channel id in that order; a result equal to
			// "true" (case-insensitive) means the bind worked.
			return DataUtils.baiduPushConnect(urls);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Log.e("result", result + "");
				if (result != null && "true".equalsIgnoreCase(result))
					Log.e(TAG, "baidu push bind middle serve success");
				else {
					Log.e(TAG, "bind middle server error");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared on every outcome, so a failed bind does not block later attempts.
			bindHandler = null;
		}
	}

	/**
	 * 解除绑定关系
	 */
	private class UnBindHandler extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return DataUtils.baiduPushUnbind(urls);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Log.e("result", result + "");
				if (result != null && "true".equalsIgnoreCase(result)) {
					Log.e(TAG, "unbind success");
					// Saves the bind status as false again once the server confirms the unbind.
					PrefUtils.saveBaiduBindStatu(getActivity(), false);
				} else {
					Log.e(TAG, "unbind error");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when the unbind failed, so the switch can trigger another attempt.
			unBindHandler = null;
		}
	}

	/**
	 * 从集成推送中间件解绑，清除关系
	 */
	private class CancelBindStatuTask implements Runnable {
		String loginUserName;
		String userId;
		String channelId;

		/**
		 * Values are copied in at construction, so logout can clear the user info before this runs
		 * on its thread.
		 */
		public CancelBindStatuTask(String loginUserName, String userId, String channelId) {
			this.loginUserName = loginUserName;
			this.userId = userId;
			this.channelId = channelId;
		}

		@Override
		public void run() {
			// Same argument order as UnBindHandler passes, so the unbind call receives name, user
			// id and channel id in the same positions.
			String[] args = { loginUserName, userId, channelId };
			String result = DataUtils.baiduPushUnbind(args);
			try {
				Log.e("result", result + "");
				if (result != null && "true".equalsIgnoreCase(result))
					Log.e(TAG, "unbind success");
				else {
					Log.e(TAG, "unbind error");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
