/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.util.EntityUtils;

/**
 * 一个在后台线程执行的请求；回调经主线程的 Handler 送到 RequestCallBack。
 * target 为 null 时结果是响应正文（字符串），否则把正文存进 target 文件，结果是该文件。
 */
public class HttpHandler<T> implements Runnable {
	/** 进度回调的最短间隔（毫秒），最后一次总会送出 */
	private static final long LOADING_RATE = 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpClient client;
	private final HttpRequest request;
	private final RequestParams params;
	private final RequestCallBack<T> callback;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;

	private volatile boolean cancelled;
	private volatile boolean finished;
	private long lastLoadingTime;

	public HttpHandler(HttpClient client, HttpRequest request, RequestParams params,
			RequestCallBack<T> callback, String target, boolean autoResume, boolean autoRename) {
		this.client = client;
		this.request = request;
		this.params = params;
		this.callback = callback;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
	}

	/**
	 * 取消：中断连接，回调 onCancelled；之后不再有 onSuccess / onFailure / onLoading。
	 */
	public void cancel() {
		if (cancelled || finished) {
			return;
		}
		cancelled = true;
		request.abort();
		if (callback != null) {
			callback.onCancelled();
		}
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		try {
			request.setRequestParams(params);
			HttpEntity body = request.getEntity();
			if (body != null) {
				request.setEntity(new UploadEntity(body));
			}
			File file = target == null ? null : new File(target);
			long existing = 0;
			if (file != null && autoResume && file.isFile()) {
				existing = file.length();
				if (existing > 0) {
					request.setHeader("RANGE", "bytes=" + existing + "-");
				}
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			Object result;
			// xUtils reports a 416 response as a failure, saying the file may already be complete;
			// this stub treats it as success and returns the file.
			if (file != null && status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && existing > 0) {
				// 断点续传时文件已经完整
				EntityUtils.consumeQuietly(response.getEntity());
				result = file;
			} else if (status >= 300) {
				EntityUtils.consumeQuietly(response.getEntity());
				throw new HttpException(status, response.getStatusLine().getReasonPhrase());
			} else if (file == null) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				result = saveToFile(response, file, status == HttpStatus.SC_PARTIAL_CONTENT ? existing : 0);
			}
			@SuppressWarnings("unchecked")
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
			post(new Runnable() {
				@Override
				public void run() {
					finished = true;
					callback.onSuccess(info);
				}
			});
		} catch (final HttpException e) {
			postFailure(e);
		} catch (Exception e) {
			if (!cancelled) {
				postFailure(new HttpException(e));
			}
		}
	}

	private void postFailure(final HttpException e) {
		post(new Runnable() {
			@Override
			public void run() {
				finished = true;
				callback.onFailure(e, e.getMessage());
			}
		});
	}

	/** 在主线程执行；请求已取消时丢弃 */
	private void post(final Runnable r) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	/**
	 * The interval is fixed at one second, while xUtils reads it from RequestCallBack's rate,
	 * which defaults to one second and can be changed.
	 */
	private void loading(final long total, final long current, final boolean isUploading) {
		long now = System.currentTimeMillis();
		if (current < total && now - lastLoadingTime < LOADING_RATE) {
			return;
		}
		lastLoadingTime = now;
		post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, isUploading);
			}
		});
	}

	/**
	 * 把正文写进文件；append 为已有的字节数（续传时追加在后面）。
	 * autoRename 时按响应头 Content-Disposition 的文件名改名（同目录，重名时加时间前缀）。
	 */
	private File saveToFile(HttpResponse response, File file, long append) throws IOException {
		HttpEntity entity = response.getEntity();
		long total = entity.getContentLength() + append;
		long current = append;
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(file, append > 0);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(buffer, 0, len);
				current += len;
				loading(total, current, false);
			}
		} finally {
			out.close();
			in.close();
		}
		if (autoRename) {
			String name = fileNameOf(response);
			if (name != null && name.length() > 0) {
				File renamed = new File(file.getParent(), name);
				while (renamed.exists()) {
					renamed = new File(file.getParent(), System.currentTimeMillis() + name);
				}
				if (file.renameTo(renamed)) {
					file = renamed;
				}
			}
		}
		return file;
	}

	private static String fileNameOf(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Disposition");
		if (header == null) {
			return null;
		}
		for (HeaderElement element : header.getElements()) {
			NameValuePair pair = element.getParameterByName("filename");
			if (pair != null) {
				return pair.getValue();
			}
		}
		return null;
	}

	/** 写出正文时报告上传进度 */
	private class UploadEntity extends HttpEntityWrapper {
		UploadEntity(HttpEntity entity) {
			super(entity);
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			final long total = getContentLength();
			wrappedEntity.writeTo(new FilterOutputStream(outstream) {
				private long current;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					if (cancelled) {
						throw new IOException("cancelled");
					}
					out.write(b, off, len);
					current += len;
					loading(total, current, true);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					current++;
					loading(total, current, true);
				}
			});
		}
	}
}
