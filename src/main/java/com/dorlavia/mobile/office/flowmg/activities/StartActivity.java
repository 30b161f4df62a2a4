/*
 * Shows the privacy policy dialog on the first run, judged by the "isFirstRun" flag in the "share"
 * preferences; later runs start the initial activity at once and close this one.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.FlowActivityManager;

import org.holoeverywhere.app.Activity;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("share",MODE_PRIVATE);
        Boolean isFirstRun = sp.getBoolean("isFirstRun",true);
        if (isFirstRun){//第一次运行,显示隐私策略对话框
            // On the first run this activity stays open, and it is passed to the dialog.
            AlertUtils.showPolicyDialog(this);
        }else {
            //不是第一次运行,直接启动初始界面
            FlowActivityManager.getInstance().startInitialActivity(this);
            finish();
        }
    }


}
