package com.dorlavia.mobile.office.flowmg.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.FlowActivityManager;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

/**
 * 服务器设置：显示保存的协议、IP、端口和虚拟目录（与启动页的配置对话框同一套控件 ipandportdialog），
 * 新地址先用 GetDomainParm.ashx 验证能连通，再保存并让全局地址生效。
 * "canGoBack" 为 false 时（H5 页面出错）不能返回，保存后从启动页重新进入。
 */
public class Set_ServerSetActivity extends HoloBaseActivity implements View.OnClickListener {

	private boolean canGoBack = true;

	private RadioButton rb_https;
	private EditText ip_EditText;
	private EditText port_EditText;
	private EditText root_EditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_serverset);
		canGoBack = getIntent().getBooleanExtra("canGoBack", true);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_set_serverset));
		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
		iv_back.setOnClickListener(this);

		RadioGroup radio_http = (RadioGroup) findViewById(R.id.radio_http);
		RadioButton rb_http = (RadioButton) findViewById(R.id.rb_http);
		rb_https = (RadioButton) findViewById(R.id.rb_https);
		ip_EditText = (EditText) findViewById(R.id.ip);
		port_EditText = (EditText) findViewById(R.id.port);
		root_EditText = (EditText) findViewById(R.id.root);

		// 显示当前配置
		String[] preStrings = PrefUtils.retriveIpPortConfig(mContext);
		if ("https".equalsIgnoreCase(PrefUtils.getHttpOrHttps(mContext))) {
			rb_https.setChecked(true);
		} else {
			rb_http.setChecked(true);
		}
		ip_EditText.setText(preStrings[0]);
		port_EditText.setText(preStrings[1]);
		root_EditText.setText(preStrings[2]);

		// 换协议时端口改为该协议的默认端口（同配置对话框）
		radio_http.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				port_EditText.setText(checkedId == R.id.rb_https ? "443" : "80");
			}
		});

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.ok:
			String http = rb_https.isChecked() ? "https" : "http";
			String ip = ip_EditText.getText().toString();
			String port = port_EditText.getText().toString();
			String root = root_EditText.getText().toString();
			if (validateIPAndPort(port, root)) {
				new CheckServerTask().execute(http, ip, port, root);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 与启动页相同的检查：端口为不超过 65535 的数字，虚拟目录不含空格
	 */
	private boolean validateIPAndPort(String port, String root) {
		boolean result = true;
		if (port.length() == 0 || port.length() > 5 || !TextUtils.isDigitsOnly(port)
				|| Integer.parseInt(port) > 65535) {
			result = false;
			Toast.makeText(getApplicationContext(), getString(R.string.port_is_error), Toast.LENGTH_SHORT).show();
		}
		if (root.contains(" ")) {
			result = false;
			Toast.makeText(getApplicationContext(), getString(R.string.contain_space), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		if (canGoBack) {
			finish();
			overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
		}
	}

	/**
	 * 参数：协议、IP、端口、虚拟目录。服务器有应答才保存。
	 */
	private class CheckServerTask extends AsyncTask<String, Void, SpVerify> {

		private DialogFragment overlayProgress;
		private String[] config;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.msg_wait), this, true);
		}

		@Override
		protected SpVerify doInBackground(String... params) {
			config = params;
			return DataUtils.checkServerStatu(params[0] + "://" + params[1] + ":" + params[2] + "/"
					+ params[3] + "/handler/GetDomainParm.ashx");
		}

		@Override
		protected void onPostExecute(SpVerify result) {
			super.onPostExecute(result);
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			if (result == null) {
				Toast.makeText(mContext, getString(R.string.msg_connect_server_error), Toast.LENGTH_SHORT).show();
				return;
			}
			PrefUtils.setHttpOrHttps(mContext, config[0]);
			PrefUtils.saveIpPortConfig(mContext, config[1], config[2], config[3]);
			PrefUtils.initIPConfig(mContext);
			PrefUtils.saveSplashSpVerify(mContext, result);
			if (canGoBack) {
				onBackPressed();
			} else {
				// 打开本界面的页面已关闭，从启动页按新服务器重新进入
				FlowActivityManager.getInstance().startInitialActivity(mContext);
				finish();
			}
		}
	}
}
