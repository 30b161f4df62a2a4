/*
 * Shows a sign-up form with three text fields, a policy checkbox and links to two bundled HTML
 * pages. onCreate binds the views through findViewById and then wires the confirm button through
 * sureButtonListener. A confirm click runs its checks in a fixed order. It either toasts the first
 * failed check, or toasts success and closes the screen. The inner RequestToServerTask posts the
 * str_ fields to the server's OperateUser handler off the main thread and maps the returned code
 * to a toast, saving the new password on code 1.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.logic.UserDataLogic;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.AES;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Hex;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends HoloBaseActivity {
	private static final String TAG = DataUtils.class.getSimpleName();

	String str_temp = "";

	/**
	 * Text copied from the three fields on confirm; RequestToServerTask sends these, and when
	 * SysVer is "10" it overwrites them with their encoded form.
	 */
	String str_oldpwd = "";
	String str_newpwd = "";
	String str_againpwd = "";

	private EditText old_pwd;
	private EditText new_pwd;
	private EditText again_pwd;
	private TextView go_back;
	private TextView title;
	private Button pwdsure;

	/**
	 * Result of the last server call, reset to 0 at the start of each doInBackground run; an empty
	 * reply, a non-200 status or an exception all leave it at 0.
	 */
	int successCode = 0;
	private UserDataLogic userDataLogic;
	private CheckBox cb_policy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Must run before go_back and title are used below, since it is what assigns every view
		// field.
		findViewById();
		go_back.setVisibility(View.VISIBLE);
		title.setText("注    册");
		// Only RequestToServerTask.onPostExecute uses this, to store the user name and new
		// password after code 1.
		userDataLogic = new UserDataLogic(mContext);
		sureButtonListener();
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fragment_slide_left_enter,
						R.anim.fragment_slide_right_exit);
			}
		});
	}

	/**
	 * 注册
	 */
	private void sureButtonListener() {
		pwdsure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The policy box is tested first, so no field is read until it is ticked.
				if(!cb_policy.isChecked()){
					Toast.makeText(mContext, getString(R.string.tv_should_agree), Toast.LENGTH_SHORT).show();
				}else {
					// 取出输入框里的字符串
					str_oldpwd = old_pwd.getText().toString();
					str_newpwd = new_pwd.getText().toString();
					str_againpwd = again_pwd.getText().toString();
					// 判断输入框
					if ("".equals(str_oldpwd)) {
						Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if ("".equalsIgnoreCase(str_newpwd)) {
						Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					} else if (!str_newpwd.equals(str_againpwd)) {
						// The two password fields must match exactly, letter case included.
						Toast.makeText(RegisterActivity.this, getString(R.string.old_password_not_same_new_password),
								Toast.LENGTH_SHORT).show();
					}else if (str_newpwd.length() > 39) {
						// A 40-character password passes the match check but stops here; 39
						// characters is the longest accepted.
						Toast.makeText(RegisterActivity.this, getString(R.string.new_password_must_small_than_39_char),
								Toast.LENGTH_SHORT).show();
					} else {
						// Reached only when every check above passed; this branch shows the toast
						// and closes the screen.
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		});
	}

	private boolean checkPasswordRole() {

		return true;
	}

	/**
	 * Takes no argument, so it overloads Activity.findViewById(int), and each call inside goes to
	 * the framework version. It also gives the two policy links handlers that open WebActivity
	 * with an asset URL and a title extra.
	 */
	public void findViewById() {
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		again_pwd = (EditText) findViewById(R.id.again_pwd);
		pwdsure = (Button) findViewById(R.id.pwdsure);
		go_back = (TextView) findViewById(R.id.iv_back);
		title = (TextView) findViewById(R.id.tv_title);
		cb_policy = (CheckBox) findViewById(R.id.cb_policy);
		
		TextView fuwuxieyi = (TextView) findViewById(R.id.fuwuxieyi);
		TextView yinsizhengce = (TextView) findViewById(R.id.yinsizhengce);
		
		fuwuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(mContext, WebActivity.class);
                i.putExtra("url", "file:///android_asset/flowmng_service.html");
                i.putExtra("title", getString(R.string.tv_fuwuxieyi));
                startActivity(i);
            }
        });
		yinsizhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(mContext, WebActivity.class);
                i.putExtra("url", "file:///android_asset/flowmng_privatepolicy.html");
                i.putExtra("title", getString(R.string.tv_yinsizhengce));
                startActivity(i);
            }
        });
	}

	// 验证是否是数字
	public boolean isAllNum(String strNum) {
		// matches() needs the whole string to fit [0-9]*, so "" returns true and "12a" returns
		// false.
		Pattern regex = Pattern.compile("[0-9]*");
		Matcher matcher = regex.matcher(strNum);
		return matcher.matches();
	}

	// 验证是否是字母
	public boolean isAllAlpha(String strNum) {

		// Same rule with ASCII letters: "" returns true, "ab1" returns false.
		Pattern pattern = Pattern.compile("[a-zA-Z]*");
		Matcher matcher = pattern.matcher(strNum);
		return matcher.matches();
	}

	/**
	 * doInBackground sends the request and returns a code; onPostExecute runs on the main thread
	 * and turns that code into preferences updates or a toast.
	 */
	public class RequestToServerTask extends
			AsyncTask<Void, Void, Integer> {
		private DialogFragment overlayProgress;
		private String errorMsg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mContext must be a FragmentActivity for this cast; the task itself is passed to the
			// dialog helper.
			overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext,
					getString(R.string.tv_set_modifypwd), this, true);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Guarded because showDialog may not have produced a dialog.
			if (overlayProgress != null) {
				overlayProgress.dismiss();
			}
			switch (result) {
			case 1: 
				// Code 1 writes the new-password field text to "loginpwd" in default preferences,
				// the UserInfo singleton and UserDataLogic, then closes the screen.
				SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(RegisterActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("loginpwd", new_pwd.getText().toString());
				editor.commit();
				UserInfo.getInstance().setLoginPassword(new_pwd.getText().toString());
				userDataLogic.saveUserInfo(UserInfo.getInstance().getLoginUserName(),
						new_pwd.getText().toString());
				Toast.makeText(RegisterActivity.this,
						getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			// -1, -10, -20 and -30 each map to a fixed string resource.
			case -1:
				Toast.makeText(RegisterActivity.this,
						getString(R.string.old_password_error), Toast.LENGTH_SHORT).show();
				break;
			case -10:
				Toast.makeText(RegisterActivity.this, getString(R.string.password_not_in_rule01),
						Toast.LENGTH_SHORT).show();
				break;
			case -20:
				Toast.makeText(RegisterActivity.this,
						getString(R.string.password_not_in_rule02), Toast.LENGTH_SHORT).show();
				break;
			case -30:
				Toast.makeText(RegisterActivity.this,
						getString(R.string.password_not_in_rule03), Toast.LENGTH_SHORT).show();
				break;
			case -40:
				// -40 shows the "error" text that doInBackground read from the same reply.
				Toast.makeText(RegisterActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				// Covers 0, which doInBackground returns for empty replies, non-200 statuses and
				// exceptions, and any code not listed above.
				Toast.makeText(RegisterActivity.this,
						getString(R.string.msg_login_network_error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Declared outside try so finally can close the stream opened in the 500 branch.
			InputStream is = null;
			successCode = 0;

			HttpClient httpClient = IntegratedHttpClient.getHttpClient();
			try {
				HttpPost httpPost = new HttpPost(String.format(
						"%s/handler/OperateUser.ashx", Constrants.ROOT_URL));// 路径
				Log.d(TAG, "request url:"
						+ String.format("%s/handler/OperateUser.ashx",
								Constrants.ROOT_URL));
				
				// When the stored SysVer equals "10", each string is passed through AES.encrypt as
				// default-charset bytes and hex-encoded. The field is then replaced, so the form
				// sends the encoded text.
				String SysVer = PrefUtils.getSysVer(mContext);
				if ("10".equalsIgnoreCase(SysVer)) {
					AES aes = new AES();
					String content1 = str_oldpwd;
					String content2 = str_newpwd;
					String content3 = str_againpwd;
					byte[] enc1 = aes.encrypt(content1.getBytes());
					byte[] enc2 = aes.encrypt(content2.getBytes());
					byte[] enc3 = aes.encrypt(content3.getBytes());

					str_oldpwd = new String(Hex.encode(enc1));
					str_newpwd = new String(Hex.encode(enc2));
					str_againpwd = new String(Hex.encode(enc3));
				}

				// Headers are set before the form entity is attached and the request is sent.
				DataUtils.setHeader(httpPost);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// 表单内容
				nameValuePairs.add(new BasicNameValuePair("operatetype",
						"userpwdmodify"));
				// 表单内容
				nameValuePairs.add(new BasicNameValuePair("txt_oldpwd",
						str_oldpwd));
				// 表单内容
				nameValuePairs.add(new BasicNameValuePair("txt_newpwd",
						str_newpwd));
				// 表单内容
				nameValuePairs.add(new BasicNameValuePair("txt_confirmpwd",
						str_againpwd));

				// 设置请求参数
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = httpClient.execute(httpPost);

				if (HttpURLConnection.HTTP_OK == response.getStatusLine()
						.getStatusCode()) // 200
				{
					String result = EntityUtils.toString(response.getEntity());
					Log.d(TAG, "result:" + result);
					// A null or whitespace-only body returns 0 without parsing.
					if (result == null || "".equalsIgnoreCase(result.trim())) {
						return successCode;
					}
					// A body that is not a JSON object throws here into the outer catch, so the
					// method returns 0.
					JSONObject jo = new JSONObject(result);
					try {
						// A non-numeric "success" value throws here, and the catch leaves successCode at
						// 0.
						successCode = Integer.parseInt(jo.optString("success"));
						// Only for -40 is the server's "error" text kept for onPostExecute to
						// show.
						if("-40".equalsIgnoreCase(jo.optString("success"))) {
							errorMsg = jo.optString("error");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (HttpURLConnection.HTTP_INTERNAL_ERROR == response
						.getStatusLine().getStatusCode()) // 500
				{
					// The response stream is assigned to is inside the call, so the finally block
					// closes it after logging.
					Log.d(MobileApplication.APP_NAME,
							StringUtils.retrieveContent(is = response.getEntity().getContent()));
				} else if (HttpURLConnection.HTTP_FORBIDDEN == response
						.getStatusLine().getStatusCode()) // 403
				{
					// A 403 is passed to DataUtils.catchCookieFaild, and successCode stays 0.
					DataUtils.catchCookieFaild();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return successCode;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide animation as the back view and returns true to consume
		// the key; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_right_exit);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
