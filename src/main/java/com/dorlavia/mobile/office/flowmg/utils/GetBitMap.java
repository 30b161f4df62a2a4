/*
 * Fetches an image on a new thread through the shared IntegratedHttpClient, so the request carries
 * the same cookies as the login. It decodes the image to a Bitmap and hands it to the callback on
 * the main thread. Every failure ends with no callback: a non-200 status, a missing body,
 * undecodable data or an exception. Callers therefore get no failure signal.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 通过共享会话的 HttpClient 取网络图片（如登录验证码，需与登录同一会话）
 */
public class GetBitMap {
	private static final String TAG = GetBitMap.class.getSimpleName();

	public interface Callback {
		void onSuccess(Bitmap bitmap);
	}

	/**
	 * 后台下载并解码，成功后在主线程回调
	 */
	public static void getHttpBitmap(final String url, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpGet request = new HttpGet(url);
					request.addHeader("User-Agent", "AndroidFlowMng");
					HttpResponse response = IntegratedHttpClient.getHttpClient().execute(request);
					HttpEntity entity = response.getEntity();
					// Reading the whole body consumes the entity, which lets the pooled connection
					// be reused even when the status turns out bad.
					byte[] data = entity == null ? null : EntityUtils.toByteArray(entity);
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode() || data == null) {
						Log.d(TAG, "get bitmap failed:" + response.getStatusLine());
						return;
					}
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap == null) {
						return;
					}
					// Posting to the main looper lets onSuccess touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
