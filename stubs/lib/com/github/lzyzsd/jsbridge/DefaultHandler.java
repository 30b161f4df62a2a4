/*
 * JsBridge 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.github.lzyzsd.jsbridge;

/**
 * 页面调用的名字没有注册处理者时用它：回一个空答复，页面的回调不会一直等着。
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			// JsBridge's DefaultHandler answers with a fixed text message instead.
			function.onCallBack("");
		}
	}
}
