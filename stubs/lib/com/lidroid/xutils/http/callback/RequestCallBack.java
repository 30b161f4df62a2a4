/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 请求的回调，全部在主线程调用。onStart、onLoading、onCancelled 需要时才覆盖。
 */
public abstract class RequestCallBack<T> {

	/** 请求开始前 */
	public void onStart() {
	}

	/** 上传（isUploading 为 true）或下载时的进度，total 为总字节数，current 为已完成的字节数 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** 请求被 HttpHandler.cancel() 取消 */
	public void onCancelled() {
	}
}
