/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * sendSync 得到的响应。
 */
public class ResponseStream {
	private final HttpResponse response;

	public ResponseStream(HttpResponse response) {
		this.response = response;
	}

	/** 读出整个正文（未声明编码时按 UTF-8） */
	public String readString() throws IOException {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
