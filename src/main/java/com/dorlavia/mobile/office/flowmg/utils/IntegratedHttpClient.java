/*
 * Builds one DefaultHttpClient on first use and shares it across the whole app, so its cookie
 * store carries the login session into every later request. Its pooling connection manager lets
 * several background threads run requests at once. Because getHttpClient is synchronized,
 * concurrent first calls still create a single client.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用的 HttpClient：同一个 cookie 仓库保存登录会话，连接池可供多个后台线程同时使用。
 */
public class IntegratedHttpClient {
	/**
	 * Both timeouts are in milliseconds: 20 s to connect and to wait for a pooled connection, 60 s
	 * of read inactivity.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 60 * 1000;

	private static DefaultHttpClient httpClient;

	public static synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			// 从连接池取连接的等待时间
			params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, CONNECT_TIMEOUT);
			PoolingClientConnectionManager cm = new PoolingClientConnectionManager(
					SchemeRegistryFactory.createDefault());
			// At most 20 open connections in total and 10 to any one host.
			cm.setMaxTotal(20);
			cm.setDefaultMaxPerRoute(10);
			httpClient = new DefaultHttpClient(cm, params);
		}
		return httpClient;
	}
}
