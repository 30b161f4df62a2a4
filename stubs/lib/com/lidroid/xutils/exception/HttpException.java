/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils.exception;

/**
 * 请求失败：HTTP 状态码不成功（异常码就是状态码），或请求本身出错（异常码为 0）。
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
