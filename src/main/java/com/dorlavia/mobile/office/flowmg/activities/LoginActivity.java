/*
 * Runs a login screen: it restores saved credentials and domain choices, checks the form, sends
 * the login on a background task and acts on the status that the request leaves in the UserInfo
 * singleton. onCreate builds the views through initView, which calls initDomainUI once the
 * SpVerify settings are loaded. onClick gathers the input and starts LoginTask, whose
 * doInBackground calls DataUtils.loginSystem and may save credentials through saveLoginStatu.
 * onPostExecute reads the same singleton and shows an error, opens the main screen or opens the
 * password-change screen. onGlobalLayout moves the form up while the soft keyboard covers the
 * screen.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.DomainAdapter;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.logic.UserDataLogic;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.GetBitMap;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.utils.WebUtils;
import com.dorlavia.mobile.office.flowmg.view.LoginContainerLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Switch;
import org.holoeverywhere.widget.Toast;

public class LoginActivity extends HoloBaseActivity implements View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener{

	protected static final String TAG=LoginActivity.class.getSimpleName();
	
	private LinearLayout ll_domain;
	private EditText et_username;
	private EditText et_password;
	private Spinner sp_domains;

	private Button bt_confirm;
	private CheckBox cb_autologin;
	private CheckBox cb_rememberpwd;

	private UserDataLogic userDataLogic;
	private SpVerify spVerify;

	/**
	 * Copied from the form in onClick and read again by saveLoginStatu, so they always hold the
	 * values of the most recent login attempt.
	 */
	String username;
	String password;
	String domainName;

	/** 登录策略checkbox **/
	private CheckBox cb_policy;
	/** 登录策略 **/
	private LinearLayout ll_policy;
	/** 注册功能 **/
	private TextView tv_register;
	/**
	 * Pixel margin the form is raised to while the keyboard is open; onGlobalLayout also compares
	 * against it to tell whether the form is already raised.
	 */
	private int  marginBottom;
	/**
	 * 自定义的登录容器layout
	 */
	private LoginContainerLayout rl_login;
	/**
	 * 整个屏幕的渲染树观察者
	 */
	private ViewTreeObserver observer;

	/**
	 * 验证码layout
	 */
	private LinearLayout ll_verifycode;
	/**
	 * 输入验证码
	 */
	private EditText et_verifycode;
	/**
	 * 验证码图片
	 */
	private ImageView iv_verifycode;
	/**********公司域名专用控件***************/
	private List<String[]> domains=new ArrayList<String[]>();
	/**
	 * Each domains entry is a String[] whose element 0 or 2 is shown in the spinner and whose
	 * element 1 is sent to the server as the domain name.
	 */
	private Switch sw_domain;
	/**
	 * Spinner position; 0 is the hint row meaning "no domain", so a real domain at position p is
	 * domains.get(p - 1).
	 */
	private int domainIndex = 0;
	/**
	 * "1" when a domain is picked and "0" otherwise; passed to LoginTask and stored in UserInfo.
	 */
	private String serverDomainCheck ="0";
	/**
	 * Mirrors the switch state and is saved by saveLoginStatu; onClick uses it to decide whether a
	 * domain is required when strcheck is "2".
	 */
	private boolean domainStatu;
	
	/**
	 * Spinner position to persist; it starts from the saved "domainindex" preference and then
	 * follows the spinner.
	 */
	private int domainSaveIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// Must exist before initView, because the username watcher queries it and the setText
		// during initView already fires that watcher.
		userDataLogic=new UserDataLogic(mContext);
		PrefUtils.initIPConfig(mContext);
		initView();
	}

	private void initView(){

		ll_domain=(LinearLayout) findViewById(R.id.ll_domain);

		et_username=(EditText) findViewById(R.id.et_username);

		// Also fires for the programmatic setText below; cb_rememberpwd is assigned by then but
		// not yet checked, so that first call fills nothing and the saved "loginpwd" is applied
		// further down instead.
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String u=s.toString();
				String pwd=userDataLogic.getUserPasswordByName(u);
				if(cb_rememberpwd.isChecked()){
					et_password.setText(pwd);
				}
			}
		});

		et_password=(EditText) findViewById(R.id.et_password);

		et_password.setTypeface(Typeface.DEFAULT);
		et_password.setTransformationMethod(new PasswordTransformationMethod());

		sp_domains=(Spinner) findViewById(R.id.sp_domains);

		bt_confirm=(Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);

		TextView set_server_ip=(TextView) findViewById(R.id.set_server_ip);
		set_server_ip.setOnClickListener(this);

		cb_autologin=(CheckBox) findViewById(R.id.cb_autologin);
		cb_rememberpwd=(CheckBox) findViewById(R.id.cb_rememberpwd);

		// Restores the last user name from the inherited sp preferences; the password is refilled
		// if either auto-login or remember-password was saved as true.
		et_username.setText(sp.getString("loginname", ""));
		if(sp.getBoolean("autologin", false)){
			et_password.setText(sp.getString("loginpwd", ""));
			cb_autologin.setChecked(true);
		}
		boolean rememberPwd = sp.getBoolean("rememberpwd", false);
		cb_rememberpwd.setChecked(rememberPwd);
		if(rememberPwd)
		{
			et_password.setText(sp.getString("loginpwd", ""));
		}
		/*验证是否显示domains*/
		spVerify = (SpVerify) getIntent().getSerializableExtra("SpVerify");//如果不为null，则证明是新数据，应该验证是否显示domains
		// initDomainUI dereferences spVerify, so it needs either the intent extra or the copy
		// saved earlier through PrefUtils.
		if(spVerify!=null)
		{
			PrefUtils.saveSplashSpVerify(mContext, spVerify);
		}else
			spVerify=PrefUtils.loadSplashSpVerify(mContext);
		
		initDomainUI();

		rl_login = (LoginContainerLayout) findViewById(R.id.ll_login);
		
		// The margin is read before the layout listener is added, because onGlobalLayout compares
		// against it.
		marginBottom = getResources().getDimensionPixelOffset(R.dimen.login_content_margin_bottom);
		/*获取整个屏幕的渲染树观察者*/
		observer = rl_login.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(this);//添加监听
		/** 登录策略 **/
		ll_policy = (LinearLayout) findViewById(R.id.ll_policy);
		/** 登录策略checkbox **/
		cb_policy = (CheckBox) findViewById(R.id.cb_policy);
		/** 服务协议 **/
		TextView fuwuxieyi = (TextView)findViewById(R.id.fuwuxieyi);
		/**隐私政策**/
		TextView yinsizhengce = (TextView)findViewById(R.id.yinsizhengce);
		fuwuxieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(mContext,WebActivity.class);
				i.putExtra("url", "file:///android_asset/flowmng_service.html");
				i.putExtra("title", getString(R.string.tv_fuwuxieyi));
				startActivity(i);				
			}
		});
		yinsizhengce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(mContext,WebActivity.class);
				i.putExtra("url", "file:///android_asset/flowmng_privatepolicy.html");
				i.putExtra("title", getString(R.string.tv_yinsizhengce));
				startActivity(i);				
			}
		});
		
		/*注册功能*/
		tv_register=(TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,RegisterActivity.class);
				startActivity(intent);
				
			}
		});
		/*验证码*/
		ll_verifycode=(LinearLayout) findViewById(R.id.ll_verifycode);
		et_verifycode=(EditText) findViewById(R.id.et_verifycode);
		iv_verifycode=(ImageView) findViewById(R.id.iv_verifycode);
		/*验证码显示控制*/
		if("1".equalsIgnoreCase(MobileApplication.LoginVerifyCodeForMobile))
		{
			ll_verifycode.setVisibility(View.VISIBLE);
			//获取bitmap
			refreshVerifyCode();
			iv_verifycode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshVerifyCode();
				}
			});
		}else
		{
			//隐藏验证码
			ll_verifycode.setVisibility(View.GONE);
		}
		
		
	}
/**刷新验证码**/
	private void refreshVerifyCode() {
		// The current time in milliseconds is appended, so each refresh requests a different URL;
		// only a successful fetch replaces the image.
		String img_url=Constrants.ROOT_URL+"/VerifyCode.aspx?ver="+new Date().getTime();
		GetBitMap.getHttpBitmap(img_url, new GetBitMap.Callback() {
			
			@Override
			public void onSuccess(Bitmap bitmap) {
				iv_verifycode.setImageBitmap(bitmap);
			}
		});
	}
	/**********公司域名专用控件***************/
	
	private void initDomainUI(){
		sw_domain = (Switch) findViewById(R.id.sw_domain);
		// The spinner rows are built from this list below, so it must be set before ds is filled.
		domains  = spVerify.strdomain;
		
		// Registered before the saved state is restored at setChecked below, so restoring true
		// fires it and enables the spinner. Turning the switch on jumps to the first domain only
		// when more than one exists; turning it off returns to the hint row.
		sw_domain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				domainStatu = isChecked;
				if (isChecked) {
					sp_domains.setEnabled(true);
					if(domains.size()>1)
					{
						sp_domains.setSelection(1, true);
					}
				} else {
					sp_domains.setEnabled(false);
					sp_domains.setSelection(0, true);
				}
			}
		});

		// One extra slot for the hint; for example, 3 domains give 4 rows, with ds[1]..ds[3] taken
		// from domains 0..2.
		String[] ds = new String[domains.size()+1];
		ds[0]=getString(R.string.tv_login_hint_domain);
		
		String SysVer=PrefUtils.getSysVer(mContext);
		// When the stored system version is "10", element 2 of each domain is used as the label;
		// otherwise element 0 is.
		if("10".equalsIgnoreCase(SysVer)){
		for (int i=0;i<domains.size();i++)
		{
			ds[i+1]=domains.get(i)[2];
		}
		}else{
		for (int i=0;i<domains.size();i++)
		{
			ds[i+1]=domains.get(i)[0];
		}
		}
		
		sp_domains.setAdapter(new DomainAdapter(mContext, R.layout.layout_simple_sp_domains, ds));
		// Both indexes follow every selection, including programmatic ones, so the saved index
		// always matches what is shown.
		sp_domains.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				domainIndex =position;
				domainSaveIndex =position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Disabled by default; the setChecked call below re-enables it through the switch listener
		// when the saved switch state is true.
		sp_domains.setEnabled(false);
		
		domainStatu=sp.getBoolean("domainstatu", false);
		domainSaveIndex = sp.getInt("domainindex", 0);
		// This may fire the listener and select position 1, and the saved index then overrides
		// that choice when it is within range.
		sw_domain.setChecked(domainStatu);
		
		if(domainSaveIndex<ds.length)
		sp_domains.setSelection(domainSaveIndex, true);
		/*
		 * 1 必须填写域名
		 * 0 隐藏域名*/

		if("0".equalsIgnoreCase(spVerify.strcheck))
		{
			// strcheck "0" hides the whole domain row; onClick then forces serverDomainCheck to
			// "0".
			ll_domain.setVisibility(View.GONE);
		}
		else if("1".equalsIgnoreCase(spVerify.strcheck))
		{
			// strcheck "1" makes a domain mandatory: the switch is hidden, the spinner stays
			// enabled and moves off the hint row.
			sw_domain.setVisibility(View.GONE);
			sp_domains.setEnabled(true);
			if(sp_domains.getSelectedItemPosition()==0)
			{
				sp_domains.setSelection(1, true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops an in-flight login, so its result is not applied to a paused
		// activity.
		cancelRunningTask();
	}

	private void cancelRunningTask() {
		// Only a task in the RUNNING state is cancelled; a finished task is left as it is.
		if (loginTask != null
				&& AsyncTask.Status.RUNNING == loginTask.getStatus()) {
			loginTask.cancel(true);
		}
	}


	/**
	 * 跳转到设置服务器地址页面
	 */
	private void serverset(){
		Intent intent = new Intent(mContext,Set_ServerSetActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			/*策略不通过*/
			if(!cb_policy.isChecked()){
				org.holoeverywhere.widget.Toast.makeText(mContext, getString(R.string.tv_should_agree),
						org.holoeverywhere.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			/*控制因特殊情况下的登录*/
			boolean isFirstRun = getSharedPreferences("share", MODE_PRIVATE).getBoolean("istest99", true);
			if(!isFirstRun &&et_username.getText().toString().trim().equalsIgnoreCase("test99")){
				Toast.makeText(mContext, "账号已注销", Toast.LENGTH_SHORT).show();
				return;
			}
			/*判断网络链接是否存在*/
			if (!WebUtils.checkIfNetworkIsAvailable(mContext)) {
				org.holoeverywhere.widget.Toast.makeText(mContext,
						getString(R.string.msg_network_unavailable),
						org.holoeverywhere.widget.Toast.LENGTH_SHORT).show();
				return;
			}

			username = et_username.getText().toString().trim();
			password = et_password.getText().toString();
			/*帐号密码验证码*/
			MobileApplication.login_verifycode=et_verifycode.getText().toString().trim();
			/*域名验证计算*/
			String domainCheck=spVerify.strcheck;
			// For example, position 2 gives domainName = domains.get(1)[1] and serverDomainCheck
			// "1"; position 0 sends an empty name and "0".
			if(domainIndex == 0)
			{
				/*没有domainName*/
				domainName = "";
				serverDomainCheck = "0";
			}else
			{
				/*取选中的域名*/
				domainName = domains.get(domainIndex-1)[1];
				serverDomainCheck = "1";
			}
			/*判断用户是否输入用户名*/
			if ("".equals(username.trim())) {
				org.holoeverywhere.widget.Toast.makeText(mContext,
						getString(R.string.tv_login_hint_username),
						org.holoeverywhere.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			/*判断是否输入了密码*/
			if ("".equals(password)) {
				org.holoeverywhere.widget.Toast.makeText(mContext,
						getString(R.string.tv_login_hint_password),
						org.holoeverywhere.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			/*判断验证码*/
			if("1".equalsIgnoreCase(MobileApplication.LoginVerifyCodeForMobile)&&MobileApplication.login_verifycode.isEmpty())
			{
				Toast.makeText(mContext, getString(R.string.tv_login_hint_verifycode), Toast.LENGTH_SHORT).show();
				return;
			}	
			/*1.判断域名是否为空*/
			/*2.domainCheck为1，或domainStatu为true且domainCheck为2时，都必须选择域名*/

			if(!("sa".equalsIgnoreCase(username.trim())))
			{
				// Domain rules are skipped for the user name sa (any case). strcheck "1" always
				// needs a domain; "2" needs one only while the switch is on.
				if("1".equalsIgnoreCase(domainCheck))
				{
					if(domainIndex == 0)
					{
						Toast.makeText(mContext,
								getString(R.string.tv_login_hint_domain),
								org.holoeverywhere.widget.Toast.LENGTH_SHORT).show();
						return;
					}
				}else
				{
					if(domainStatu
							&&"2".equalsIgnoreCase(domainCheck))
					{
						if(domainIndex == 0)
						{
							Toast.makeText(mContext,
									getString(R.string.tv_login_hint_domain),
									org.holoeverywhere.widget.Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
			/*域名区域隐藏时，相当于不输入域名*/
			if(ll_domain.getVisibility()==View.GONE)
			{
				// Only the check flag is reset; domainName keeps whatever the spinner held.
				serverDomainCheck = "0";
			}
			// These singleton values are later read back by saveLoginStatu when it persists the
			// login.
			UserInfo.getInstance().setDomainName(domainName);
			UserInfo.getInstance().setDomainCheck(serverDomainCheck);
			// Argument order must match the params indexes read in doInBackground.
			loginTask = new LoginTask().execute(username, password, serverDomainCheck,
					domainName);
			break;
		case R.id.set_server_ip:
			serverset();
			break;
		}
	}

	private AsyncTask<?, ?, ?> loginTask;

	private class LoginTask extends AsyncTask<String, Void, Void> {
		private DialogFragment overlayProgress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is kept so that onPostExecute or onCancelled can dismiss it.
			overlayProgress = AlertUtils.showDialog((FragmentActivity)mContext,getString(R.string.ms_login_notice), this, true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (overlayProgress != null)
				overlayProgress.dismiss();
			// A null or empty status means the request produced no answer, which is reported as a
			// network error.
			String loginStatu = UserInfo.getInstance().getSuccess();
			if (loginStatu == null || "".equalsIgnoreCase(loginStatu)) {
				Toast.makeText(mContext,
						getString(R.string.msg_login_network_error),
						Toast.LENGTH_SHORT).show();

			} else {
				String pwdTip = UserInfo.getInstance().getPasswordTip();
				// When the password tip is "-40", nothing is shown here because checkPasswordTip
				// has already shown that error.
				if (!"-40".equalsIgnoreCase(pwdTip)) {
					int ls = -999;
					try {
						// A non-numeric status becomes -999 and takes the matching branch below.
						ls = Integer.parseInt(loginStatu);
					} catch (Exception e) {
						ls = -999;
						e.printStackTrace();
					}
					switch (ls) {
						case 1:
							enterMain();
							break;
						case 0:
							Toast.makeText(mContext,
									getString(R.string.msg_login_error_1),
									Toast.LENGTH_SHORT).show();
							break;
						case -1:
							Toast.makeText(mContext,
									getString(R.string.msg_login_error),
									Toast.LENGTH_SHORT).show();
							break;
						case -2:
							Toast.makeText(mContext,
									getString(R.string.msg_login_error_4),
									Toast.LENGTH_SHORT).show();
							break;
						case -4:
							// Status -4 saves the login and opens the password-change screen.
							saveLoginStatu();
							Intent intent = new Intent(mContext,Set_ModifyPwdActivity.class);
							startActivity(intent);
							break;
						case -100:
							Toast.makeText(mContext,
									getString(R.string.msg_login_error_5),
									Toast.LENGTH_SHORT).show();
							break;
						case -999:
							Toast.makeText(mContext,
									getString(R.string.msg_login_error_2),
									Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(mContext,
									getString(R.string.msg_login_error_1),
									Toast.LENGTH_SHORT).show();
							break;
					}
					// Any server message is also shown, with its <br> tags turned into line
					// breaks.
					String message = UserInfo.getInstance().getMessage();
					if (!TextUtils.isEmpty(message)) {
						String msg = message.replaceAll("<br>", "\n");
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					}
					// A verification code is single-use on the form, so a new one is fetched after
					// each answer.
					if ("1".equalsIgnoreCase(MobileApplication.LoginVerifyCodeForMobile))
					{
						refreshVerifyCode();
					}
				}
			}
		}

		/* 离开页面时任务被取消，onPostExecute不会执行，在此关闭进度框 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (overlayProgress != null)
				overlayProgress.dismissAllowingStateLoss();
		}

		@Override
		protected Void doInBackground(String... params) {
			// These locals shadow the activity fields of the same names; the fields themselves
			// were set in onClick.
			String username = params[0];
			String password = params[1];
			String domainCheck= params[2];
			String domainName= params[3];
			DataUtils.loginSystem(username, password,domainCheck,domainName,false);
			String loginStatu = UserInfo.getInstance().getSuccess();
			// Credentials are saved only for status "1", and only when checkPasswordTip does not
			// return 1.
			if ("1".equalsIgnoreCase(loginStatu)) {
				int result = checkPasswordTip();
				/* 密码策略校验通过后，再保存用户名和密码 */
				if (1 == result) {
					// onPostExecute still runs and acts on the status; for example, tip "-100"
					// with AllowLogin not "0" still reaches enterMain but saves nothing.
					return null;
				}
				saveLoginStatu();
			}
			return null;
		}

		/**
		 * 根据密码策略提示用户
		 *
		 * @return 1表示不保存登录状态，否则为0
		 */
		private int checkPasswordTip() {
			// Runs on the background thread, so each toast is posted to the UI thread through
			// runOnUiThread.
			String passwordRule = UserInfo.getInstance().getPasswordTip();
			if ("-10".equalsIgnoreCase(passwordRule)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						org.holoeverywhere.widget.Toast.makeText(mContext,
								getString(R.string.msg_login_password_tip_notice_1),
								org.holoeverywhere.widget.Toast.LENGTH_LONG).show();
					}
				});
			} else if ("-20".equalsIgnoreCase(passwordRule)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						org.holoeverywhere.widget.Toast.makeText(mContext,
								getString(R.string.msg_login_password_tip_notice_2),
								org.holoeverywhere.widget.Toast.LENGTH_LONG).show();
					}
				});
			} else if ("-30".equalsIgnoreCase(passwordRule)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						org.holoeverywhere.widget.Toast.makeText(mContext,
								getString(R.string.msg_login_password_tip_notice_3),
								org.holoeverywhere.widget.Toast.LENGTH_LONG).show();
					}
				});
			} else if ("-40".equalsIgnoreCase(passwordRule)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						org.holoeverywhere.widget.Toast.makeText(mContext,
								UserInfo.getInstance().getPasswordTipError(),
								org.holoeverywhere.widget.Toast.LENGTH_LONG).show();
					}
				});

				// Tip "-40" blocks saving; onPostExecute also skips its status handling for this
				// tip.
				return 1;
			}

			else if ("-100".equalsIgnoreCase(passwordRule)) {
				final String login_message = UserInfo.getInstance().getLoginMessage();
				if (!TextUtils.isEmpty(login_message)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String lmsg = login_message.replaceAll("<br>", "\n");
							Toast.makeText(mContext, lmsg, Toast.LENGTH_LONG).show();
						}
					});
				}
				// For tip "-100", saving goes ahead (returns 0) only when AllowLogin is exactly
				// "0"; an empty or other value returns 1.
				String allow_login=UserInfo.getInstance().getAllowLogin();
				Log.e(TAG, "AllowLogin="+allow_login);
				if(!TextUtils.isEmpty(allow_login)&&"0".equalsIgnoreCase(allow_login))
					return 0;
				return 1;
			}
			// Any other tip, including null, allows saving.
			return 0;
		}
	}

	/**
	 * 跳转到主页面
	 */
	private void enterMain(){
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack before the transition is applied.
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}
	
	/**
	 * 保存登录状态
	 */
	public void saveLoginStatu() {
		// Reads the two checkboxes at save time, so their current state decides what is kept.
		boolean autoLogin = cb_autologin.isChecked();

		Constrants.autoLogin = autoLogin;
		boolean rememberpwd = cb_rememberpwd.isChecked();
		
		UserInfo.getInstance().setLoginUserName(username);//保存登录使用的用户名
		UserInfo.getInstance().setLoginPassword(password);

		// The domain check and name come from UserInfo, as set in onClick just before the task
		// started.
		PrefUtils.saveLoginStatu(mContext, username, password, UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName(), autoLogin, rememberpwd, UserInfo.getInstance().getUserName());//保存登录信息
		PrefUtils.saveDomainStatu(mContext, domainStatu, domainSaveIndex);
		boolean pushState = PrefUtils.getBaiduBindStatu(mContext);
		//读取消息推送状态
		if ("1".equalsIgnoreCase(UserInfo.getInstance().getFlowPushNotification())&&pushState) {
		} else if ("0".equalsIgnoreCase(UserInfo.getInstance().getFlowPushNotification())) {
		}
		
		// userDataLogic is also what the username watcher queries for a stored password.
		userDataLogic.saveUserInfo(username, password);
	}
	
	@Override
	public void onGlobalLayout() {
		/*获取软键盘的状态*/
		Rect r = new Rect();
		/*获取此刻渲染的可见区域*/
		rl_login.getWindowVisibleDisplayFrame(r);
		/*获取根视图的高度*/
		int screenHeight = rl_login.getRootView().getHeight();
		// For example, a root height of 1920 and a visible frame of 1000 give 920, which is more
		// than 640 (a third), so the keyboard is treated as open.
		int heightDifference = screenHeight - (r.bottom - r.top);
		boolean visible = heightDifference > screenHeight / 3;
		
		/**代表的是软键盘打开着*/
		if (visible) {
			// The margin check stops each layout pass from moving the form again once it is
			// already in place.
			if (rl_login.getContentMarginBottom() != marginBottom) {
				/*上移*/
				rl_login.viewToUp(marginBottom);
			}
		} else {
			/*软键盘关闭*/
			if (rl_login.getContentMarginBottom() == marginBottom) {
				/*下移*/
				rl_login.viewToDown();
			}
		}
	}

}
