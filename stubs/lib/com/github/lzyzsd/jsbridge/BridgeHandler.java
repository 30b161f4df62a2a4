/*
 * JsBridge 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.github.lzyzsd.jsbridge;

/**
 * 处理页面按名字发来的调用；function 把答复送回页面。
 */
public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
