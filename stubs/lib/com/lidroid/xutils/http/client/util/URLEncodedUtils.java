/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils.http.client.util;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 查询串的解析与拼接（UTF-8），交给 httpclient 的 URLEncodedUtils。
 */
public class URLEncodedUtils {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** 按 & 拆开并解码 "a=1&b=2" 形式的查询串 */
	public static List<NameValuePair> parse(String s) {
		return org.apache.http.client.utils.URLEncodedUtils.parse(s, UTF_8, '&');
	}

	public static String format(List<? extends NameValuePair> parameters, String charset) {
		return org.apache.http.client.utils.URLEncodedUtils.format(parameters, charset);
	}
}
