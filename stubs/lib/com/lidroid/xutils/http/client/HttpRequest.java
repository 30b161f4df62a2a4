/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;

import java.net.URISyntaxException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URIBuilder;

/**
 * 交给 httpclient 执行的请求：查询参数加在地址后面（地址里已有的参数保留），正文来自 RequestParams。
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {

	/**
	 * Only GET and POST; xUtils's HttpMethod also has PUT, DELETE, HEAD and other methods.
	 */
	public enum HttpMethod {
		GET, POST
	}

	private final HttpMethod method;
	private final String url;

	public HttpRequest(HttpMethod method, String url) {
		this.method = method;
		this.url = url;
	}

	public void setRequestParams(RequestParams params) throws URISyntaxException {
		URIBuilder builder = new URIBuilder(url);
		if (params != null) {
			for (NameValuePair pair : params.getQueryStringParams()) {
				builder.addParameter(pair.getName(), pair.getValue());
			}
			setEntity(params.getEntity());
		}
		setURI(builder.build());
	}

	@Override
	public String getMethod() {
		return method.name();
	}
}
