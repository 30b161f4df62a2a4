/*
 * Hosts three tabs that all run FlowContainerActivity and differ only in their "type" extra, using
 * the ActivityGroup's local activity manager. If the process was killed and the activity is being
 * recreated, onCreate first rebuilds the global server root URL, page limit, user info and cookies
 * from preferences and the saved bundle. onSaveInstanceState writes those same pieces back.
 * MainProcess gets this activity as its IMainLoadingListener, so checkUpdate is the callback
 * through which it can trigger the update dialog.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.interfaces.IMainLoadingListener;
import com.dorlavia.mobile.office.flowmg.logic.CookieManager;
import com.dorlavia.mobile.office.flowmg.logic.MainProcess;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.PackageUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends ActivityGroup implements TabHost.OnTabChangeListener, IMainLoadingListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    private TabHost mTabHost;
    Context mContext = MainActivity.this;

    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before the layout, MainProcess and tabs are set up, so the restored globals
        // and session are in place before any of the code below runs.
        if (savedInstanceState != null) {
            loadCurrentState(savedInstanceState);
        } // 当系统回收内存后会重新以saveInstanceState中的值进行登录
        setContentView(R.layout.layout_droid_main);

        // The field must be assigned here because onRestoreInstanceState, which the platform calls
        // after onCreate, reads it.
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The activity is passed both as the Context and as the loading listener, so results from
        // MainProcess come back through checkUpdate.
        MainProcess mainProcess = new MainProcess();
        mainProcess.initState(this, this);

        initTabContent();
        MobileApplication.InitBaiduPush();
    }

    private void sendRegTokenToServer(String channelId) {
        Log.i(TAG, "sending token to server. token:" + channelId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the launcher icon badge count every time the activity comes to the foreground.
        ShortcutBadger.removeCount(mContext);
    }

    private void loadCurrentState(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
        String ip = ipconfigs[0];
        String port = ipconfigs[1];
        Constrants.VIR_DIR = ipconfigs[2];

        String http = PrefUtils.getHttpOrHttps(mContext);
        Constrants.ROOT_URL = http + "://" + ip + ":" + port + "/" + Constrants.VIR_DIR;
        Constrants.limit = sp.getInt("flowpagelimit", Constrants.limit);

        // Reads back the object that onSaveInstanceState stored under "userInfo". The cookies come
        // from the same bundle, mirroring CookieManager.saveCookie.
        UserInfo info = (UserInfo) savedInstanceState.getSerializable("userInfo");
        UserInfo.setUserInfo(info);

        CookieManager.loadCookie(savedInstanceState);
    }

    private void initTabContent() {

        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // Setup needs the LocalActivityManager because the tab contents are Intents. TabHost
        // throws IllegalStateException on intent content without it.
        mTabHost.setup(getLocalActivityManager());

        // Each tab's tag equals its "type" extra, and onTabChanged receives and logs that tag.
        mTabHost.addTab(mTabHost.newTabSpec("flowlist")
                .setIndicator(prepareIndicator(R.drawable.tab_bt_img_list_selected, getString(R.string.tv_main_tab_flow_list_main)))
                .setContent(new Intent(mContext, FlowContainerActivity.class).putExtra("type", "flowlist")));
        mTabHost.addTab(mTabHost.newTabSpec("flowapply")
                .setIndicator(prepareIndicator(R.drawable.tab_bt_img_apply_selected, getString(R.string.tv_main_tab_flow_apply)))
                .setContent(new Intent(mContext, FlowContainerActivity.class).putExtra("type", "flowapply")));
        mTabHost.addTab(mTabHost.newTabSpec("set")
                .setIndicator(prepareIndicator(R.drawable.tab_bt_img_set_selected, getString(R.string.tv_main_tab_flow_set)))
                .setContent(new Intent(mContext, FlowContainerActivity.class).putExtra("type", "set")));

        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(0);
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.d(TAG, "tabid:" + tabId);
    }

    private View prepareIndicator(int imgRes, String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_main_nav_indicate, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_syn_text);
        textView.setText(text);
        ImageView iv_syn_icon = (ImageView) view.findViewById(R.id.iv_syn_icon);
        iv_syn_icon.setImageResource(imgRes);

        return view;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentTab", mTabHost.getCurrentTab());
        outState.putSerializable("userInfo", UserInfo.getInstance());
        CookieManager.saveCookie(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The auto-login flag is re-read from the "autologin" preference and defaults to false.
        // This relies on sp having been set in onCreate.
        Constrants.autoLogin = sp.getBoolean("autologin", false);
        Log.d(TAG, "onRestoreInstanceState()");
    }

    @Override
    public void onPause() {
        // Sets the slide animation used for the transition that is pausing this activity.
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
        super.onPause();
    }

    @Override
    public void checkUpdate(SpVerify spVerify) {
        // Compares the version reported by the server with the installed version name. The cast
        // works because mContext is this activity.
        if (PackageUtils.needUpdate(spVerify.androidflowversion, MobileApplication.APP_VERSION_NAME)) {
            AlertUtils.showLoginUpdateDialog((Activity) mContext, null);
        }
    }
}
