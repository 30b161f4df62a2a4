/*
 * Builds a new DefaultHttpClient on every call, with a 20 second connect timeout and a 60 second
 * socket read timeout. Each client has its own cookie store and connections, so nothing is shared
 * between calls.
 */
package com.dorlavia.mobile.office.flowmg.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 新建一个独立的 HttpClient（没有共享的 cookie）
 */
public class MyHttpClient {
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 60 * 1000;

	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
