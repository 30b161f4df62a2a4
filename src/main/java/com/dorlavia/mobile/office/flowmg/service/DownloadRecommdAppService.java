/*
 * Unbound service that downloads a file from the URL in the start intent and hands it to the
 * package installer. onStartCommand checks the URL, then runs download and install on a new
 * thread, because network I/O may not run on the main thread. Each run stops the service with its
 * own start id. download streams the response into a FileCache file and returns null on any
 * failure. install opens the file with a content URI on Android 7.0 and later and with a file URI
 * before that.
 */
package com.dorlavia.mobile.office.flowmg.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.utils.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（Intent 的 "download_url"），完成后交给系统安装程序，然后结束服务。
 */
public class DownloadRecommdAppService extends Service {
	private static final String TAG = DownloadRecommdAppService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A restarted service can receive a null intent. A missing or empty URL stops this start
		// at once and starts no thread.
		final String url = intent == null ? null : intent.getStringExtra("download_url");
		if (url == null || url.length() == 0) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(url);
				if (apk != null) {
					install(apk);
				}
				// stopSelf(startId) stops the service only if no later start has arrived, so
				// overlapping downloads each finish before the service ends.
				stopSelf(startId);
			}
		}).start();
		// Not sticky: if the process is killed, the system does not restart the service to resume
		// the download.
		return START_NOT_STICKY;
	}

	private File download(String url) {
		// FileCache 的目录在 FileProvider 的共享目录里（res/xml/file_paths.xml），安装程序才读得到
		File apk = new FileCache(this).getFileWithExt(url, "apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestProperty("User-Agent", "AndroidFlowMng");
			// Only 200 counts as success. Any other status, such as 206, 404 or a redirect
			// HttpURLConnection does not follow, returns null before the output file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "download failed, code:" + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly written file so a failed transfer leaves no truncated package
			// behind.
			apk.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(this, "com.dorlavia.mobile.office.flowmg.fileProvider", apk);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		}
		try {
			// Caught so that a device with no activity for this MIME type does not crash the
			// worker thread; the service still stops afterwards.
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
