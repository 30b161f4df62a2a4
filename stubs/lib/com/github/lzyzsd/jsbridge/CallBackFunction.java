/*
 * JsBridge 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.github.lzyzsd.jsbridge;

/**
 * 收到一个答复：应用给页面的答复，或页面给应用 callHandler 的答复。
 */
public interface CallBackFunction {
	void onCallBack(String data);
}
