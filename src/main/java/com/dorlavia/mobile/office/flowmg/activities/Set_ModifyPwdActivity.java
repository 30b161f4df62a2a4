package com.dorlavia.mobile.office.flowmg.activities;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;

/**
 * 修改密码：用注册界面的布局和它的 RequestToServerTask（OperateUser.ashx userpwdmodify）。
 * 三个输入框为旧密码、新密码、确认新密码，没有协议勾选；结果 1 保存新密码并关闭，
 * -1/-10/-20/-30/-40 显示对应提示（都在 RequestToServerTask 中）。
 */
public class Set_ModifyPwdActivity extends RegisterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.tv_set_modifypwd));

		// 不需要协议勾选
		findViewById(R.id.cb_policy).setVisibility(View.GONE);
		findViewById(R.id.fuwuxieyi).setVisibility(View.GONE);
		findViewById(R.id.yinsizhengce).setVisibility(View.GONE);

		final EditText old_pwd = (EditText) findViewById(R.id.old_pwd);
		final EditText new_pwd = (EditText) findViewById(R.id.new_pwd);
		final EditText again_pwd = (EditText) findViewById(R.id.again_pwd);
		old_pwd.setHint(getString(R.string.tv_set_modifypwd_old_hint));
		new_pwd.setHint(getString(R.string.tv_set_modifypwd_new_hint));
		again_pwd.setHint(getString(R.string.tv_set_modifypwd_again_hint));
		old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

		Button pwdsure = (Button) findViewById(R.id.pwdsure);
		pwdsure.setText(getString(R.string.confirm));
		// 替换注册的检查：检查输入后把三个密码交给 RequestToServerTask
		pwdsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_oldpwd = old_pwd.getText().toString();
				str_newpwd = new_pwd.getText().toString();
				str_againpwd = again_pwd.getText().toString();
				if ("".equals(str_oldpwd) || "".equals(str_newpwd)) {
					Toast.makeText(mContext, getString(R.string.pwnotnull), Toast.LENGTH_SHORT).show();
				} else if (!str_newpwd.equals(str_againpwd)) {
					Toast.makeText(mContext, getString(R.string.old_password_not_same_new_password),
							Toast.LENGTH_SHORT).show();
				} else if (str_newpwd.length() > 39) {
					Toast.makeText(mContext, getString(R.string.new_password_must_small_than_39_char),
							Toast.LENGTH_SHORT).show();
				} else {
					new RequestToServerTask().execute();
				}
			}
		});
	}
}
