/*
 * Runs attachment downloads for a workflow app as a background service. Requests arrive as a
 * broadcast that only holders of a permission can send, and progress is shown in one notification.
 * ConnReceiver reads the request extras, creates the save directory and starts a
 * BatchDownloadAttachementThread on a new thread; that worker posts a form to the flow handler
 * endpoint, streams the response body to a file and updates its progress percentage. A poller
 * thread started by handProgressMessage reads that percentage every 500 ms and redraws the
 * notification, while handMessage posts result toasts to the main looper. The isDownloading flag
 * is shared by the receiver, worker, poller and main thread: it blocks new requests and ends the
 * poller, so only one worker is tracked at a time.
 */
package com.dorlavia.mobile.office.flowmg.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.DownloadFileManagerActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DownloadManagerService extends Service {
	private static final String TAG = DownloadManagerService.class.getSimpleName();
	/**
	 * Action codes passed to handMessage and handProgressMessage; their values only tell the
	 * switch cases apart.
	 */
	private static final int DOWNLOAD_ERROR = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	private static final int DOWNLOAD_SHOW_PROGRESS = 3;
	private static final int DOWNLOAD_UPDATE_PROGRESS = 5;
	private static final int DOWNLOAD_DISMISS_PROGRESS = 6;
	private static final int DOWNLOAD_MSG = 7;
	/**
	 * Every show, update and cancel uses this one ID, so each notify replaces the same
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 10;
	/**
	 * Null until the first DOWNLOAD_SHOW_PROGRESS builds it; the update and error paths check for
	 * null before touching it.
	 */
	private Notification mNotification;
	private NotificationManager notificationManager;
	/**
	 * Set by the receiver before a worker starts and by DOWNLOAD_SHOW_PROGRESS; cleared by the
	 * posted toast runnables, by DOWNLOAD_DISMISS_PROGRESS, and read by the poller loop and
	 * onDestroy.
	 */
	private boolean isDownloading = false;
	private Handler mainHandler;
	// 下载附件线程
	private BatchDownloadAttachementThread batchDownloadAttachementThread;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so requests are only accepted while
	 * the service is alive.
	 */
	private ConnReceiver connReceiver;
	private NotificationChannel channel;
	/**
	 * The same id creates the channel on API 26+ and is passed to Notification.Builder there; the
	 * two must match.
	 */
	private String channel_id = "channel_1";
	private String channel_description = "notify_download";
	/**
	 * Set by the worker just before handMessage(DOWNLOAD_MSG); the posted runnable reads it later
	 * on the main thread and shows whatever value it holds then.
	 */
	private String message="";

	/**
	 * Sets up the receiver, notification manager and main-thread handler. Broadcast senders must
	 * use exactly this action string and hold the named permission, or the receiver never sees
	 * them.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		connReceiver = new ConnReceiver();
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		IntentFilter intentFilter = new IntentFilter("com.dorlavia.mobile.office.flowmg.downloadservice");
		// 只接收持有本应用签名权限的广播（AndroidManifest.xml 声明）
		registerReceiver(connReceiver, intentFilter, "com.dorlavia.mobile.office.flowmg.permission.DOWNLOAD", null);
		// Bound to the main looper so the toast runnables in handMessage can be posted from worker
		// threads.
		mainHandler = new Handler(Looper.getMainLooper());

		// 8.0api26后
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from API 26; vibration is turned off for this channel.
			channel = new NotificationChannel(channel_id, channel_description, NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Posts the result to the main thread, and each handled case clears isDownloading there. The
	 * error case also removes the notification if one was built. The success case leaves it,
	 * because callers follow it with a 100% update that turns it into the tappable completion
	 * view. Codes without a case do nothing.
	 */
	private void handMessage(final int msg) {
		switch (msg) {
		case DOWNLOAD_ERROR:
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.downloadfailure), Toast.LENGTH_SHORT).show();
					isDownloading = false;
					if (mNotification != null) {
						notificationManager.cancel(NOTIFICATION_ID);
					}
				}
			});
			break;
		case DOWNLOAD_SUCCESS:
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.downloadsuccess), Toast.LENGTH_SHORT).show();
					isDownloading = false;
				}
			});
			break;
		case DOWNLOAD_MSG:
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					isDownloading = false;
				}
			});
			break;
		}
	}

	/**
	 * Runs on the calling thread (worker or poller), not through mainHandler.
	 * DOWNLOAD_SHOW_PROGRESS builds and shows the notification and starts the poller.
	 * DOWNLOAD_UPDATE_PROGRESS redraws it. DOWNLOAD_DISMISS_PROGRESS clears the flag and removes
	 * it.
	 */
	private void handProgressMessage(final int msg, int max, int progress) {
		switch (msg) {
		case DOWNLOAD_SHOW_PROGRESS:
			isDownloading = true;
			mNotification = buildNotification(max, progress);
			notificationManager.notify(NOTIFICATION_ID, mNotification);
			listeneDownlodProgress();
			break;
		case DOWNLOAD_UPDATE_PROGRESS:
			if (mNotification != null) {
				// The completion view is chosen when progress reaches 100 or when the flag is
				// already cleared. For example, progress 37 of max 100 while downloading shows the
				// current-progress text followed by "37/100".
				if (progress != 100 && isDownloading) {
					RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.layout_download_notification);
					remoteView.setProgressBar(R.id.pb_download, max, progress, false);
					remoteView.setTextViewText(R.id.tv_download_title, this.getString(R.string.down_cur_progress) + progress + "/" + max);
					mNotification.contentView = remoteView;
					notificationManager.notify(NOTIFICATION_ID, mNotification);
				} else {
					// 下载完成
					RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.layout_download_notification);
					remoteView.setProgressBar(R.id.pb_download, max, progress, false);
					remoteView.setTextViewText(R.id.tv_download_title, DownloadManagerService.this.getString(R.string.down_check_look));
					mNotification.contentView = remoteView;
					// Replaces the ongoing flag set in buildNotification, so the finished
					// notification can be dismissed and is removed when tapped.
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent intent = new Intent(getApplicationContext(), DownloadFileManagerActivity.class);
					// Tapping the finished notification opens DownloadFileManagerActivity.
					mNotification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
					notificationManager.notify(NOTIFICATION_ID, mNotification);
				}
			}
			break;
		case DOWNLOAD_DISMISS_PROGRESS:
			isDownloading = false;
			notificationManager.cancel(NOTIFICATION_ID);
			break;
		}
	}

	/* 监听下载进度 */
	private void listeneDownlodProgress() {
		// The loop ends when the flag is cleared or progress reaches 100, so the final 100% update
		// comes from the worker itself. The worker field is read on each pass, so the loop follows
		// whichever worker is currently assigned.
		new Thread() {
			@Override
			public void run() {
				while (isDownloading) {
					if (batchDownloadAttachementThread.getProgress() >= 100)
						break;
					Log.d(TAG, "listeneDownlodProgress()");
					Log.d(TAG, "batchDownloadAttachementThread.getProgress():" + batchDownloadAttachementThread.getProgress());
					int progress = batchDownloadAttachementThread.getProgress();
					handProgressMessage(DOWNLOAD_UPDATE_PROGRESS, 100, progress);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Accepts one request at a time: while a download runs it only shows a busy toast. Otherwise
	 * it matches the "type" extra, ignoring case, against three request kinds; any other type is
	 * ignored.
	 */
	public class ConnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断当前是否是下载
			if (isDownloading) {
				Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.msg_flow_detail_downloading), Toast.LENGTH_SHORT).show();
			} else {
				// 获取各个Activity传输过来的标识
				String type = intent.getStringExtra("type");
				boolean isHistory = intent.getBooleanExtra("isHistory", false);
				// Plain attachment download, identified by fileIds with fileName and fileSizes;
				// isDat is false, so the output name comes from the server response.
				if ("downloadFile".equalsIgnoreCase(type)) {
					String fileIds = intent.getStringExtra("fileIds");
					String fileName = intent.getStringExtra("fileName");
					String fileSizes = intent.getStringExtra("fileSizes");
					FlowDetailEntry detailEntry = (FlowDetailEntry) intent.getSerializableExtra("detailEntry");
					// Needs mounted external storage; the download folder from FileUtils is
					// created if it does not exist yet.
					if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
						File saveFile = new File(FileUtils.genalDownloadFileFodule());
						if (!saveFile.exists()) {
							saveFile.mkdirs();
						}
						batchDownloadAttachementThread = new BatchDownloadAttachementThread(fileIds, saveFile, detailEntry, false, isHistory, fileName, fileSizes);
						// The flag is set before the thread starts, so a second broadcast that
						// arrives before the worker shows its notification is already rejected.
						isDownloading = true;
						new Thread(batchDownloadAttachementThread) {
						}.start();
						Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.msg_flow_detail_download_begin), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.sd), Toast.LENGTH_SHORT).show();
					}

				} else if ("downloadAuthAuthFile".equalsIgnoreCase(type)) {
					// The literal "downloadAuthAuthFile" is passed as fileIds; run() checks for it
					// to choose the offline-config request. isDat true saves the result as
					// OfflineUserConfig.dat.
					FlowDetailEntry detailEntry = (FlowDetailEntry) intent.getSerializableExtra("detailEntry");
					if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
						File saveFile = new File(FileUtils.genalDownloadFileFodule());
						if (!saveFile.exists()) {
							saveFile.mkdirs();
						}
						batchDownloadAttachementThread = new BatchDownloadAttachementThread("downloadAuthAuthFile", saveFile, detailEntry, true, isHistory);
						isDownloading = true;
						new Thread(batchDownloadAttachementThread) {
						}.start();
						Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.msg_flow_detail_download_begin), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.sd), Toast.LENGTH_SHORT).show();
					}
				} else if ("downloadWFFile".equalsIgnoreCase(type)) {
					// Workflow file download; it also carries isdwgparam, isneedconv and
					// isWFLastSept, which only the ten-argument constructor stores.
					String fileIds = intent.getStringExtra("fileIds");
					String fileName = intent.getStringExtra("fileName");
					String fileSizes = intent.getStringExtra("fileSizes");
					String isdwgparam = intent.getStringExtra("isdwgparam");
					String isneedconv = intent.getStringExtra("isneedconv");
					boolean isWFLastSept = intent.getBooleanExtra("isWFLastSept", false);
					FlowDetailEntry detailEntry = (FlowDetailEntry) intent.getSerializableExtra("detailEntry");
					if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
						File saveFile = new File(FileUtils.genalDownloadFileFodule());
						if (!saveFile.exists()) {
							saveFile.mkdirs();
						}
						batchDownloadAttachementThread = new BatchDownloadAttachementThread(fileIds, saveFile, detailEntry, false, isdwgparam, isneedconv, isWFLastSept, isHistory, fileName, fileSizes);
						isDownloading = true;
						new Thread(batchDownloadAttachementThread) {
						}.start();
						Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.msg_flow_detail_download_begin), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	// 下载线程，可下载多个文件，任务Id，文件路径，保存目录
	private class BatchDownloadAttachementThread implements Runnable {
		/**
		 * When true the output is OfflineUserConfig.dat, with a numeric suffix if that name is
		 * taken; otherwise the name comes from the Content-Disposition header plus ".zip".
		 */
		boolean isDat = false;
		/**
		 * Percentage from 0 to 100, written by the worker during streaming and read by the poller
		 * thread.
		 */
		private int currentProgress = 0;
		/**
		 * Defaults to an empty string, so the shorter constructors still send these form fields
		 * with empty values.
		 */
		String isdwgparam = "";
		String isneedconv = "";
		boolean isWFLastSept = false;
		String fileIds;
		File saveDir;
		FlowDetailEntry detailEntry;
		boolean isHistory;
		String fileName;
		String fileSizes;

		/**
		 * Leaves fileName and fileSizes null; only the offline-config request uses this
		 * constructor.
		 */
		public BatchDownloadAttachementThread(String fileIds, File saveDir, FlowDetailEntry detailEntry, boolean isDat, boolean isHistory) {
			super();
			this.fileIds = fileIds;
			this.saveDir = saveDir;
			this.detailEntry = detailEntry;
			this.isDat = isDat;
			this.isHistory = isHistory;
		}

		public BatchDownloadAttachementThread(String fileIds, File saveDir, FlowDetailEntry detailEntry, boolean isDat, boolean isHistory, String fileName, String fileSizes) {
			super();
			this.fileIds = fileIds;
			this.saveDir = saveDir;
			this.detailEntry = detailEntry;
			this.isDat = isDat;
			this.isHistory = isHistory;
			this.fileName = fileName;
			this.fileSizes = fileSizes;
		}

		/**
		 * The only constructor that sets isdwgparam, isneedconv and isWFLastSept.
		 */
		public BatchDownloadAttachementThread(String fileIds, File saveDir, FlowDetailEntry detailEntry, boolean isDat, String isdwgparam, String isneedconv, boolean isWFLastSept, boolean isHistory, String fileName, String fileSizes) {
			this.fileIds = fileIds;
			this.saveDir = saveDir;
			this.detailEntry = detailEntry;
			this.isDat = isDat;
			this.isdwgparam = isdwgparam;
			this.isneedconv = isneedconv;
			this.isWFLastSept = isWFLastSept;
			this.isHistory = isHistory;
			this.fileName = fileName;
			this.fileSizes = fileSizes;
		}

		public int getProgress() {
			return currentProgress;
		}

		/**
		 * Both paths are made canonical, so "..", "." and symbolic links are resolved before the
		 * prefix test. Adding the separator also rejects a sibling folder with the same prefix.
		 * Example: saveDir /sdcard/dl with name "../x.zip" resolves to /sdcard/x.zip, which does
		 * not start with "/sdcard/dl/", so IOException is thrown and the caller's catch reports
		 * DOWNLOAD_ERROR.
		 */
		private File resolveInSaveDir(String name) throws IOException {
			File file = new File(saveDir, name);
			String base = saveDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
				throw new IOException("Invalid file name: " + name);
			}
			return file;
		}

		@Override
		public void run() {
			// A stored system version of exactly "10" selects the two-step request, or the
			// offline-config request when fileIds holds the literal set by the receiver. Any other
			// value uses the single-request route.
			String SysVer=PrefUtils.getSysVer(getApplicationContext());
			if ("10".equalsIgnoreCase(SysVer)) {
				if ("downloadAuthAuthFile".equalsIgnoreCase(fileIds)) {
					intekey10_OfflineUserConfig_run();
				} else {
					intekey10_run();
				}
			} else {
				intekey9_run();
			}
		}

		/*** 系统版本不为10时的流程文件下载 **/
		public void intekey9_run() {
			// Single-request route: the notification is shown before the request, then the
			// response body is streamed straight to a file.
			try {
				HttpClient httpclient = IntegratedHttpClient.getHttpClient();
				handProgressMessage(DOWNLOAD_SHOW_PROGRESS, 100, 0);
				// Form fields are posted to the handler path under Constrants.ROOT_URL and encoded
				// as UTF-8.
				HttpPost httpPost = new HttpPost(String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
				httpPost.addHeader("User-Agent", "AndroidFlowMng");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("operatetype", "flowlistfiledownload"));
				nameValuePairs.add(new BasicNameValuePair("taskid", detailEntry.taskInfo.taskid + ""));
				nameValuePairs.add(new BasicNameValuePair("tasktitle", detailEntry.taskInfo.title + ""));
				nameValuePairs.add(new BasicNameValuePair("tasktype", detailEntry.taskInfo.tasktype + ""));
				nameValuePairs.add(new BasicNameValuePair("curstep", detailEntry.taskInfo.curstep + ""));
				nameValuePairs.add(new BasicNameValuePair("fileids", fileIds));
				nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
				nameValuePairs.add(new BasicNameValuePair("isdwgparam", isdwgparam));
				nameValuePairs.add(new BasicNameValuePair("isneedconv", isneedconv));
				nameValuePairs.add(new BasicNameValuePair("isHistory", isHistory ? "true" : "false"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpclient.execute(httpPost);
				// Only HTTP 200 is streamed; any other status posts a failure.
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
					// getContentLength returns -1 when the length is unknown; such responses are
					// rejected below, because the percentage divides by this length.
					long totalLength = httpResponse.getEntity().getContentLength();
					Header contentHeader = httpResponse.getFirstHeader("Content-Disposition");
					// The header value is taken as ISO-8859-1 bytes and decoded again as UTF-8, so
					// a name the server sent as raw UTF-8 bytes is rebuilt correctly.
					String disPositionValue = new String(contentHeader.getValue().getBytes("ISO-8859-1"), "UTF-8");
					// Takes the text after the first double quote up to the last dot. For example,
					// filename="report.v2.pdf" gives "report.v2". With no dot, substring(0, -1)
					// throws and the catch reports an error. This local name hides the fileName
					// field already sent in the form.
					String fileName = disPositionValue.substring(disPositionValue.indexOf("\"") + 1, disPositionValue.lastIndexOf("."));
					if (totalLength <= 0)
						throw new RuntimeException("Unkown file size ");
					StringUtils.retrieveCurrentDateSecond();
					File file;
					if (isDat) {
						// Taken names are skipped with an increasing suffix:
						// OfflineUserConfig.dat, then OfflineUserConfig(2).dat, (3) and so on; the
						// first suffix is 2.
						file = new File(saveDir, "OfflineUserConfig.dat");
						int sameFileNameCount = 1;
						while (file.exists()) {
							sameFileNameCount++;
							file = new File(saveDir, "OfflineUserConfig(" + sameFileNameCount + ")" + ".dat");
						}
					} else {
						if (isWFLastSept) {
							// Either branch goes through resolveInSaveDir, so a header name that
							// resolves outside saveDir ends as an error. An existing zip with the
							// same name is overwritten.
							file = resolveInSaveDir(fileName + ".zip");
						} else {
							file = resolveInSaveDir(fileName + ".zip");
						}
					}
					InputStream is = httpResponse.getEntity().getContent();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] datas = new byte[1024];
					long total = 0L;
					int count = -1;
					while ((count = is.read(datas)) != -1) {
						fos.write(datas, 0, count);
						total += count;
						// The arithmetic is done in long, so total*100 cannot overflow int. For
						// example, 51200 of 204800 bytes gives 25.
						currentProgress = (int) (total * 100 / totalLength);
					}

					is.close();
					fos.close();
					if (isDat) {
					} else {
					}
					// The success toast is posted first; the 100% update that follows selects the
					// completion view and attaches the open-file intent.
					handMessage(DOWNLOAD_SUCCESS);
					handProgressMessage(DOWNLOAD_UPDATE_PROGRESS, 100, 100);
				} else {
					// 下载失败
					handMessage(DOWNLOAD_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a missing header, a bad name or an I/O error, shows the
				// failure toast and removes the notification.
				handMessage(DOWNLOAD_ERROR);
			}
		}

		/**** 实现权限认证文件下载 **/
		public void intekey10_OfflineUserConfig_run() {
			// Same streaming steps as intekey9_run, but with operatetype flowfiledownloadencordec
			// and the field names taskId and taskTitle. The receiver builds this worker with isDat
			// true, so the .dat naming applies.
			try {
				HttpClient httpclient = IntegratedHttpClient.getHttpClient();
				handProgressMessage(DOWNLOAD_SHOW_PROGRESS, 100, 0);
				HttpPost httpPost = new HttpPost(String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
				httpPost.addHeader("User-Agent", "AndroidFlowMng");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("operatetype", "flowfiledownloadencordec"));
				nameValuePairs.add(new BasicNameValuePair("taskId", detailEntry.taskInfo.taskid + ""));
				nameValuePairs.add(new BasicNameValuePair("taskTitle", detailEntry.taskInfo.title + ""));
				nameValuePairs.add(new BasicNameValuePair("isHistory", isHistory ? "true" : "false"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpclient.execute(httpPost);
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
					long totalLength = httpResponse.getEntity().getContentLength();
					Header contentHeader = httpResponse.getFirstHeader("Content-Disposition");
					String disPositionValue = new String(contentHeader.getValue().getBytes("ISO-8859-1"), "UTF-8");
					String fileName = disPositionValue.substring(disPositionValue.indexOf("\"") + 1, disPositionValue.lastIndexOf("."));
					if (totalLength <= 0)
						throw new RuntimeException("Unkown file size ");
					StringUtils.retrieveCurrentDateSecond();
					File file;
					if (isDat) {
						file = new File(saveDir, "OfflineUserConfig.dat");
						int sameFileNameCount = 1;
						while (file.exists()) {
							sameFileNameCount++;
							file = new File(saveDir, "OfflineUserConfig(" + sameFileNameCount + ")" + ".dat");
						}
					} else {
						if (isWFLastSept) {
							file = resolveInSaveDir(fileName + ".zip");
						} else {
							file = resolveInSaveDir(fileName + ".zip");
						}
					}
					InputStream is = httpResponse.getEntity().getContent();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] datas = new byte[1024];
					long total = 0L;
					int count = -1;
					while ((count = is.read(datas)) != -1) {
						fos.write(datas, 0, count);
						total += count;
						currentProgress = (int) (total * 100 / totalLength);
					}

					is.close();
					fos.close();
					if (isDat) {
					} else {
					}
					handMessage(DOWNLOAD_SUCCESS);
					handProgressMessage(DOWNLOAD_UPDATE_PROGRESS, 100, 100);
				} else {
					// 下载失败
					handMessage(DOWNLOAD_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handMessage(DOWNLOAD_ERROR);
			}
		}

		/**** 系统版本为10时的流程文件下载 **/
		public void intekey10_run() {
			// Two-step route. The first post returns JSON, and no notification is shown yet. Its
			// "success" value chooses what happens: "sessiontimeout" gives an error; "-1" gives a
			// message and a broadcast; "1" starts a second post that returns the file; anything
			// else shows the server's message.
			HttpClient httpclient = IntegratedHttpClient.getHttpClient();
			try {
				HttpPost httpPost = new HttpPost(String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
				Log.d(TAG,"request url:"+String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
				httpPost.addHeader("User-Agent", "AndroidFlowMng");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("operatetype", "flowlistfiledownload"));
				nameValuePairs.add(new BasicNameValuePair("taskid", detailEntry.taskInfo.taskid + ""));
				nameValuePairs.add(new BasicNameValuePair("fileids", fileIds));
				nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
				// Sends the fileSizes value under the field name fileSize, and lowercases
				// ishistory, unlike the other two routes.
				nameValuePairs.add(new BasicNameValuePair("fileSize", fileSizes));
				nameValuePairs.add(new BasicNameValuePair("isdwgparam", isdwgparam));
				nameValuePairs.add(new BasicNameValuePair("ishistory", isHistory ? "true" : "false"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpclient.execute(httpPost);
				if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					Log.d(TAG, "result:" + result);
					// An empty or whitespace-only body is treated as a failure before any JSON
					// parsing.
					if (result == null || "".equalsIgnoreCase(result.trim())) {
						handMessage(DOWNLOAD_ERROR);
					} else {
						JSONObject jo = new JSONObject(result);
						String success = jo.optString("success");
						if ("sessiontimeout".equalsIgnoreCase(success)) {
							handMessage(DOWNLOAD_ERROR);
						} else if ("-1".equalsIgnoreCase(success)) {
							// message must be set before handMessage, because the posted runnable
							// reads the field.
							message=DownloadManagerService.this.getString(R.string.msg_flow_detail_receive_dwg_trans_title1);
							handMessage(DOWNLOAD_MSG);
							// Asks FlowDetailActivity, through its action constant, to open its
							// DWG settings.
							sendBroadcast(new Intent(FlowDetailActivity.POPUP_DWG_CONFIG_ACTIVITY));
						} else if ("1".equalsIgnoreCase(success)) {
							try {
								HttpClient downfptclient = IntegratedHttpClient.getHttpClient();
								// The progress notification appears only after the server answers
								// "1".
								handProgressMessage(DOWNLOAD_SHOW_PROGRESS, 100, 0);
								// Target URL and all form values come from the first JSON reply;
								// optString gives "" for missing keys.
								HttpPost httpPostfpt = new HttpPost(jo.optString("url"));
								httpPostfpt.addHeader("User-Agent", "AndroidFlowMng");
								List<NameValuePair> nameValuePairsfpt = new ArrayList<NameValuePair>();
								nameValuePairsfpt.add(new BasicNameValuePair("operatetype", "downloadfile"));
								nameValuePairsfpt.add(new BasicNameValuePair("FileID", jo.optString("fileId")));
								nameValuePairsfpt.add(new BasicNameValuePair("FileName", jo.optString("zipFileName")));
								nameValuePairsfpt.add(new BasicNameValuePair("Compressed", "1"));
								nameValuePairsfpt.add(new BasicNameValuePair("CovertFlag", jo.optString("covertFlag")));
								nameValuePairsfpt.add(new BasicNameValuePair("CallBackUrl", jo.optString("callBackUrl")));
								nameValuePairsfpt.add(new BasicNameValuePair("CallBackParam", jo.optString("callBackParam")));
								nameValuePairsfpt.add(new BasicNameValuePair("CovertPara", jo.optString("covertPara")));
								nameValuePairsfpt.add(new BasicNameValuePair("taskType", jo.optString("taskType")));
								nameValuePairsfpt.add(new BasicNameValuePair("langType", jo.optString("langType")));
								httpPostfpt.setEntity(new UrlEncodedFormEntity(nameValuePairsfpt, "UTF-8"));
								HttpResponse httpResponsefpt = downfptclient.execute(httpPostfpt);
								if (HttpStatus.SC_OK == httpResponsefpt.getStatusLine().getStatusCode()) {
									long totalLength = httpResponsefpt.getEntity().getContentLength();
									Header contentHeader = httpResponsefpt.getFirstHeader("Content-Disposition");
									String disPositionValue = new String(contentHeader.getValue().getBytes("ISO-8859-1"), "UTF-8");
									String fileName = disPositionValue.substring(disPositionValue.indexOf("\"") + 1, disPositionValue.lastIndexOf("."));
									if (totalLength <= 0)
										throw new RuntimeException("Unkown file size ");
									StringUtils.retrieveCurrentDateSecond();
									File file;
									if (isDat) {
										file = new File(saveDir, "OfflineUserConfig.dat");
										int sameFileNameCount = 1;
										while (file.exists()) {
											sameFileNameCount++;
											file = new File(saveDir, "OfflineUserConfig(" + sameFileNameCount + ")" + ".dat");
										}
									} else {
										if (isWFLastSept) {
											file = resolveInSaveDir(fileName + ".zip");
										} else {
											file = resolveInSaveDir(fileName + ".zip");
										}
									}
									InputStream is = httpResponsefpt.getEntity().getContent();
									FileOutputStream fos = new FileOutputStream(file);
									byte[] datas = new byte[1024];
									long total = 0L;
									int count = -1;
									while ((count = is.read(datas)) != -1) {
										fos.write(datas, 0, count);
										total += count;
										currentProgress = (int) (total * 100 / totalLength);
									}

									is.close();
									fos.close();
									if (isDat) {
									} else {
									}
									handMessage(DOWNLOAD_SUCCESS);
									handProgressMessage(DOWNLOAD_UPDATE_PROGRESS, 100, 100);
								} else {
									// 下载失败
									handMessage(DOWNLOAD_ERROR);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handMessage(DOWNLOAD_ERROR);
							}

						} else {
							message = jo.optString("message");
							handMessage(DOWNLOAD_MSG);
						}
					}
				} else {
					handMessage(DOWNLOAD_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handMessage(DOWNLOAD_ERROR);
			}

		}

	}

	/**
	 * Keeps the default start behaviour; all setup is in onCreate, so starting the service is
	 * enough for it to receive broadcasts.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void checkSDCardisAriable() {

	}

	/**
	 * Unregisters the receiver. If a download is still flagged, it removes the notification and
	 * shows the failure toast.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		if (connReceiver != null) {
			unregisterReceiver(connReceiver);
		}
		if (notificationManager != null) {
			if (isDownloading) {
				notificationManager.cancel(NOTIFICATION_ID);
				Toast.makeText(getApplicationContext(), DownloadManagerService.this.getString(R.string.downloadfailure), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * stopSelf leads the system to call onDestroy, which performs the cleanup above.
	 */
	public void stopService() {
		this.stopSelf();
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * On API 26+ the notification is built with the channel created in onCreate; older versions
	 * use the direct constructor. It is marked ongoing, and an empty layout and an empty intent
	 * are attached. The progress bar is filled later by the DOWNLOAD_UPDATE_PROGRESS redraws. The
	 * result is stored in mNotification as well as returned.
	 */
	@SuppressLint("NewApi")
	private Notification buildNotification(int max, int progress) {
		int icon = R.drawable.ic_login_logo;
		CharSequence tickerText = this.getString(R.string.down_start);
		long when = System.currentTimeMillis();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification.Builder builder = new Notification.Builder(getApplicationContext(),channel_id);
			builder.setSmallIcon(icon)
					.setContentTitle(tickerText);
			mNotification = builder.build();
		}else{
			mNotification = new Notification(icon, tickerText, when);

		}
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_download_notification);
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		mNotification.contentView = contentView;
		mNotification.contentIntent = contentIntent;
		return mNotification;
	}

}
