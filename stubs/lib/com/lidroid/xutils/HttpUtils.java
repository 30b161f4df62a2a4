/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 客户端：请求交给 httpclient；异步请求在后台线程池执行，回调在主线程。
 */
public class HttpUtils {
	/** 异步请求共用的线程池（与 xUtils 默认一样 3 个线程） */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * A bare client: xUtils HttpUtils also sets connection and socket timeouts, gzip handling and
	 * a retry handler here.
	 */
	private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

	/** 改用给定的 cookie 仓库（例如与别的客户端共用登录会话） */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		httpClient.setCookieStore(cookieStore);
		return this;
	}

	/** 异步请求，结果是响应正文 */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		// Always goes to the network, while xUtils by default answers repeated GET requests from
		// its short-lived in-memory cache.
		HttpHandler<T> handler = new HttpHandler<T>(httpClient, new HttpRequest(method, url), params,
				callBack, null, false, false);
		EXECUTOR.execute(handler);
		return handler;
	}

	/**
	 * 异步下载（GET）到 target 文件，结果是该文件。autoResume：文件已有内容时从断点续传；
	 * autoRename：按服务器给的文件名改名。
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(httpClient,
				new HttpRequest(HttpRequest.HttpMethod.GET, url), null, callback, target, autoResume, autoRename);
		EXECUTOR.execute(handler);
		return handler;
	}

	/** 在调用者线程上同步请求；状态码不成功或请求出错时抛 HttpException */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpRequest request = new HttpRequest(method, url);
		try {
			request.setRequestParams(params);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status >= 300) {
				EntityUtils.consumeQuietly(response.getEntity());
				throw new HttpException(status, response.getStatusLine().getReasonPhrase());
			}
			return new ResponseStream(response);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
}
