/*
 * JsBridge 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带 JS 桥的 WebView。
 * 页面 → 应用：页面里的 WebViewJavascriptBridge.callHandler(name, data, callback) 经 JavascriptInterface
 * 到主线程，按名字找到 registerHandler 注册的处理者（找不到用 setDefaultHandler 的），处理者的答复送回页面的 callback。
 * 应用 → 页面：callHandler(name, data, callback) 调用页面用 WebViewJavascriptBridge.registerHandler 注册的函数，
 * 页面的答复交给 callback。页面加载完之前的 callHandler 先排队，加载完再送出。
 */
public class BridgeWebView extends WebView {
	private static final String TAG = "BridgeWebView";
	/** 页面里访问本桥的 JavascriptInterface 名字 */
	private static final String INTERFACE_NAME = "AndroidJsBridge";

	/** 注入页面的脚本：建立 window.WebViewJavascriptBridge 并发出 WebViewJavascriptBridgeReady 事件 */
	private static final String BRIDGE_JS = "(function() {"
			+ "if (window.WebViewJavascriptBridge) { return; }"
			+ "var nativeBridge = window." + INTERFACE_NAME + ";"
			+ "var messageHandlers = {};"
			+ "var responseCallbacks = {};"
			+ "var uniqueId = 1;"
			+ "var defaultHandler = null;"
			+ "function toText(data) {"
			+ "  if (data === undefined || data === null) { return null; }"
			+ "  return typeof data === 'string' ? data : JSON.stringify(data);"
			+ "}"
			+ "function doSend(handlerName, data, responseCallback) {"
			+ "  var callbackId = '';"
			+ "  if (responseCallback) {"
			+ "    callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();"
			+ "    responseCallbacks[callbackId] = responseCallback;"
			+ "  }"
			+ "  nativeBridge.callHandler(handlerName, toText(data), callbackId);"
			+ "}"
			+ "function handleMessageFromNative(message) {"
			+ "  if (message.responseId) {"
			+ "    var callback = responseCallbacks[message.responseId];"
			+ "    if (callback) { delete responseCallbacks[message.responseId]; callback(message.responseData); }"
			+ "    return;"
			+ "  }"
			+ "  var responseCallback = function(responseData) {"
			+ "    if (message.callbackId) { nativeBridge.response(message.callbackId, toText(responseData)); }"
			+ "  };"
			+ "  var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;"
			+ "  if (handler) { handler(message.data, responseCallback); }"
			+ "}"
			+ "window.WebViewJavascriptBridge = {"
			+ "  init: function(handler) { defaultHandler = handler; },"
			+ "  send: function(data, responseCallback) { doSend('', data, responseCallback); },"
			+ "  registerHandler: function(handlerName, handler) { messageHandlers[handlerName] = handler; },"
			+ "  callHandler: function(handlerName, data, responseCallback) { doSend(handlerName, data, responseCallback); },"
			+ "  _handleMessageFromNative: handleMessageFromNative"
			+ "};"
			+ "var readyEvent = document.createEvent('Events');"
			+ "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
			+ "readyEvent.bridge = window.WebViewJavascriptBridge;"
			+ "document.dispatchEvent(readyEvent);"
			+ "})();";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	/** callHandler 发出、还在等页面答复的回调 */
	private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private BridgeHandler defaultHandler;
	/** 第一个页面加载完之前要送给页面的消息；加载完后为 null */
	private List<JSONObject> startupMessages = new ArrayList<JSONObject>();
	private long uniqueId = 0;

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// In this stub the page reaches the app through a JavascriptInterface; the JsBridge
		// library passes messages through URLs that its WebViewClient intercepts.
		addJavascriptInterface(new PageInterface(), INTERFACE_NAME);
		setWebViewClient(new BridgeWebViewClient(this));
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	/**
	 * 调用页面注册的 handlerName，页面的答复交给 responseCallback。
	 */
	public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			message.put("data", data);
			if (responseCallback != null) {
				String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
				responseCallbacks.put(callbackId, responseCallback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (startupMessages != null) {
			startupMessages.add(message);
		} else {
			dispatchToPage(message);
		}
	}

	/**
	 * 页面按名字调用应用：找到该名字的处理者（没有则用默认处理者）并把 data 交给它，
	 * 处理者的答复交给 function。
	 */
	public void dispatchToHandler(String handlerName, String data, CallBackFunction function) {
		BridgeHandler handler = handlerName == null || handlerName.length() == 0 ? null
				: messageHandlers.get(handlerName);
		// In this stub a name with no registered handler falls back to the default handler;
		// JsBridge uses the default handler only for a message without a handler name and drops
		// one whose name is unknown.
		if (handler == null) {
			handler = defaultHandler;
		}
		if (handler != null) {
			handler.handler(data, function);
		} else {
			Log.w(TAG, "no handler for " + handlerName);
		}
	}

	/** 页面加载完：注入桥的脚本，送出排队的消息 */
	void onPageLoaded() {
		// In this stub the bridge script is injected from the BRIDGE_JS string; JsBridge loads its
		// script from an asset file when the page finishes loading.
		evaluateJavascript(BRIDGE_JS, null);
		if (startupMessages != null) {
			List<JSONObject> pending = startupMessages;
			startupMessages = null;
			for (JSONObject message : pending) {
				dispatchToPage(message);
			}
		}
	}

	/** 页面调用应用：处理者的答复带着页面的 callbackId 送回页面 */
	private void handlePageCall(String handlerName, String data, final String callbackId) {
		dispatchToHandler(handlerName, data, new CallBackFunction() {
			@Override
			public void onCallBack(String responseData) {
				if (callbackId == null || callbackId.length() == 0) {
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("responseId", callbackId);
					response.put("responseData", responseData);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				dispatchToPage(response);
			}
		});
	}

	/** 页面对 callHandler 的答复 */
	private void handlePageResponse(String responseId, String responseData) {
		CallBackFunction function = responseCallbacks.remove(responseId);
		if (function != null) {
			function.onCallBack(responseData);
		}
	}

	/** 在主线程把消息交给页面里的桥 */
	private void dispatchToPage(JSONObject message) {
		final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + message.toString() + ");";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			evaluateJavascript(script, null);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					evaluateJavascript(script, null);
				}
			});
		}
	}

	/**
	 * 页面里的桥调用的对象（名字 AndroidJsBridge）；这些方法在 WebView 的线程上被调用，转到主线程处理。
	 */
	public final class PageInterface {

		@JavascriptInterface
		public void callHandler(final String handlerName, final String data, final String callbackId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handlePageCall(handlerName, data, callbackId);
				}
			});
		}

		@JavascriptInterface
		public void response(final String responseId, final String responseData) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handlePageResponse(responseId, responseData);
				}
			});
		}
	}
}
