package com.dorlavia.mobile.office.flowmg.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;

/**
 * 网页界面：标题栏显示 "title"，WebView 打开 "url"（assets 中的协议页面或 http 页面）。
 */
public class WebActivity extends HoloBaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
	}
}
