/*
 * Shows a session-timeout dialog as soon as the activity is created, with no layout of its own.
 * One listener turns off the "autologin" preference and calls logout(), so the next start does not
 * sign in automatically. The other pops every activity tracked by FlowActivityManager and then
 * kills the app's own process.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.FlowActivityManager;

public class SessionTimeoutActivity extends HoloBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertUtils.showTimeoutAlertDialog((FragmentActivity)mContext, getString(R.string.msg_application_timeout), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("autologin", false);
				// commit() writes synchronously, so the flag is stored before logout() runs.
				editor.commit();
				logout();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FlowActivityManager.getInstance().popAllActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
	}
}
