/*
 * JsBridge 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * BridgeWebView 的 WebViewClient：每个页面加载完时把桥的脚本注入页面，并送出页面就绪前排队的调用。
 * 子类覆盖 onPageFinished 时要调用 super。
 */
public class BridgeWebViewClient extends WebViewClient {
	private final BridgeWebView webView;

	public BridgeWebViewClient(BridgeWebView webView) {
		this.webView = webView;
	}

	/**
	 * Only page-finished is overridden; JsBridge's client also intercepts bridge URLs in
	 * shouldOverrideUrlLoading.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webView.onPageLoaded();
	}
}
