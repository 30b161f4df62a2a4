/*
 * Runs the app's launch sequence. On create it builds the server root URL from the saved IP, port
 * and path settings, prepares local folders and a device id, then fetches software settings on a
 * worker thread to choose between the H5 main screen and the native flow. The native flow is a
 * chain of messages on mHandler, whose callback runs on the main thread: a network check, IP and
 * port validation, a second settings fetch, then either an automatic login or the login screen.
 * Worker threads never touch views directly; they post codes to mHandler or use runOnUiThread.
 * While a network, config or update dialog is up, the isShowDialog flag stops the flow, and
 * DIALOG_DISSMISS clears it.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.DynamicPermissions;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.utils.SharedPreferencesUtils;
import com.dorlavia.mobile.office.flowmg.utils.WebUtils;

import java.io.File;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.preference.PreferenceManager;

public class SplashActivity extends Activity {
    /**
     * Message codes for mHandler; each value is distinct, and only msg.what is used, with no
     * arguments or objects attached.
     */
    public static final int CHECK_NETWORK_MASK = 8193;
    public static final int NETWORK_ERROR = 8194;
    public static final int LOGIN = 8195;
    public static final int SHOW_CONFIG_DIALOG = 8196;
    public static final int CHECK_SERVER_ARIVABLE = 8197;
    public static final int EXIT_APP = 8198;
    public static final int UPDATE_SOFTWIRE = 8199;
    public static final int DIALOG_DISSMISS = 8200;
    public static final int IS_NOT_H5 = 8201;
    private static final String TAG = SplashActivity.class.getSimpleName();
    private RelativeLayout _rlLoading;
    private String ip;
    private String port;
    public SharedPreferences sp;
    private SpVerify spVerify;
    public SharedPreferencesUtils sps;

    /**
     * Read from the default preference "autologin" in onCreate; in checkUpdate it decides whether
     * the saved credentials are sent without user input.
     */
    private boolean autoLogon = false;
    private boolean networkArivable = false ;//这个变量是用来验证网络连接状态
    /**
     * IS_NOT_H5 goes straight to login only when networkArivable, network_ok and shouldUpdate are
     * all true; checkUpdate sets network_ok when a settings fetch succeeds and the check value has
     * not changed.
     */
    private boolean shouldUpdate = false ;
    private boolean network_ok = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_screen);
        // Must run before anything that talks to the server, because it fills Constrants.ROOT_URL,
        // which checkNetwork validates.
        initIPConfig();
        sps = new SharedPreferencesUtils(getApplicationContext(), "FlowMng");
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        autoLogon = sp.getBoolean("autologin", false);
        // initAll starts the worker thread that ends either in MainActivityH5 or in an IS_NOT_H5
        // message.
        initAll();
    }

    public void initPermission(){
        String permissionEventString[] = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three DynamicPermissions callbacks lead to the same initAll call, so startup
        // continues on every outcome the callback reports.
        DynamicPermissions.I().setInitData(mContext, permissionEventString, new DynamicPermissions.PermissionsTo() {
            @Override
            public void hasAuthorizeinit(Context context) {
                Log.e(TAG, "已经授权");
                initAll();
            }

            @Override
            public void noAuthorizeinit(Context context) {
                Log.e(TAG, "不需要授权");
                initAll();
            }

            @Override
            public void authorizeinitFinish(Context context) {
                Log.e(TAG, "授权完成");
                initAll();
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to DynamicPermissions, which set up the request in
        // initPermission.
        DynamicPermissions.I().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initAll(){
        initFolders();
        initDeviceId();
        initFlowAppIsH5();
        // initFlowAppIsH5 returns as soon as it has started its thread, so the image loader is set
        // up without waiting for the settings fetch.
        MobileApplication.initImageLoader(getApplicationContext());
    }

    private void initFolders() {
        File transformFolder = new File(FileUtils.genalTransformFodule());
        if (!transformFolder.exists()) {
            // mkdirs also creates any missing parent folders; the setup folder below uses mkdir,
            // which creates only the last level, so its parent must already exist.
            transformFolder.mkdirs();
        }
        File logFolder = new File(FileUtils.genalLogFileFodule());
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        File setupFolder = FileUtils.genalSetupFodule(getApplicationContext());
        if (!setupFolder.exists()) {
            setupFolder.mkdir();
        }
    }

    private void initDeviceId() {
        TelephonyManager telephonemanage = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // ANDROID_ID is tried first; the Wi-Fi MAC is used only when it is null, with its
            // colons removed, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            MobileApplication.deviceId = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            Log.i(MobileApplication.class.getSimpleName(), "deviceId:" + MobileApplication.deviceId);
            if (MobileApplication.deviceId == null) {
                MobileApplication.deviceId = wm.getConnectionInfo().getMacAddress();
                if (MobileApplication.deviceId != null) {
                    MobileApplication.deviceId = MobileApplication.deviceId.replaceAll(":", "");
                }
            }
            // Any exception in this block, such as a SecurityException when phone-state permission
            // is missing, is printed and swallowed, leaving whatever deviceId was already set.
            MobileApplication.phoneNumber = telephonemanage.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initIPConfig(){
        // Index 0 is the IP, 1 the port and 2 the virtual directory, so the array must have at
        // least three entries.
        String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
        ip = ipconfigs[0];
        port = ipconfigs[1];
        Constrants.VIR_DIR = ipconfigs[2];
        String http = PrefUtils.getHttpOrHttps(mContext);
        Constrants.ROOT_URL = http + "://" + ip + ":" + port + "/" + Constrants.VIR_DIR;
        MobileApplication.Url = http + "://" + ip + ":" + port + "/" + Constrants.VIR_DIR;
        Log.d(TAG, "current root_url:"+ Constrants.ROOT_URL);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initFlowAppIsH5(){
        // The network call runs off the main thread. On the H5 path, startActivity and finish are
        // called from this worker; otherwise IS_NOT_H5 hands control back to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //更新安卓H5的设置参数
                DataUtils.retrieveSoftwareInfo();
                // Only the text "1", in any case, selects H5; an empty or missing value falls
                // through to IS_NOT_H5.
                if("1".equalsIgnoreCase(sps.getStringByKey("FlowAppIsH5",""))){//是H5
                    Intent intent = new Intent(mContext, MainActivityH5.class);
                    startActivity(intent);
                    finish();
                } else {
                    mHandler.sendEmptyMessage(IS_NOT_H5);
                }
            }
        }).start();
    }


    private void renderSplashScreen(){
        _rlLoading = (RelativeLayout) findViewById(R.id.rl_splash_root);
        // Fades the root layout from 40% to full opacity over 2000 ms; when the fade ends,
        // CHECK_NETWORK_MASK starts the same network-check chain.
        Animation fadeInAnim = new AlphaAnimation(0.4f,1.0f);
        fadeInAnim.setDuration(2000);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(CHECK_NETWORK_MASK);
            }
        });
        _rlLoading.startAnimation(fadeInAnim);

    }

    /**
     * Has three outcomes: with no network it shows the network-state dialog; with a network and a
     * valid port and root URL it leads to checkUpdate; with a network but bad settings it opens
     * the config dialog.
     */
    private void checkNetwork() {
        if(WebUtils.checkIfNetworkIsAvailable(mContext)){
            networkArivable = true;
            //network is available so check the server is availeble
            if(validateIPAndPort(ip, port, Constrants.ROOT_URL)){
                mHandler.sendEmptyMessage(CHECK_SERVER_ARIVABLE);
            } else {
                mHandler.sendEmptyMessage(SHOW_CONFIG_DIALOG);
            }
        } else {
            networkArivable = false;
            // Set before the dialog is shown, so a queued LOGIN or IS_NOT_H5 message cannot leave
            // the screen while the dialog is up.
            isShowDialog = true;
            AlertUtils.showNetworkState(mContext, mHandler);
        }
    }

    private boolean validateIPAndPort(String ip, String port, String root){
        boolean result = true;
        // The length test runs before parseInt, so a long digit string such as "1234567890" fails
        // without overflowing int. "8080" passes, and "70000" fails on the 65535 bound. The length
        // test also catches an empty port, which isDigitsOnly alone would accept.
        if(port.length() == 0 || port.length() > 5 || !TextUtils.isDigitsOnly(port) ||
                Integer.parseInt(port) > 65535){
            result = false;
            Toast.makeText(getApplicationContext(), getString(R.string.port_is_error), Toast.LENGTH_SHORT).show();
        }
        // The two checks run independently, so a bad port plus a space in the URL shows two
        // toasts.
        if(root.contains(" ")) {
            result = false;
            Toast.makeText(getApplicationContext(), getString(R.string.contain_space), Toast.LENGTH_SHORT).show();
        }

        return result;
    }



    private void checkUpdate(){
        new Thread(){
            @Override
            public void run() {
                try {
                    // Rebuilds the URL from the stored settings so that any values saved since
                    // onCreate are used.
                    initIPConfig();
                    spVerify = DataUtils.retrieveSoftwareInfo();
                    //更新安卓H5的设置参数
                    if("1".equalsIgnoreCase(sps.getStringByKey("FlowAppIsH5",""))){//是H5
                        Intent intent = new Intent(mContext, MainActivityH5.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if(spVerify != null) {
                            SpVerify lasverify = PrefUtils.loadSplashSpVerify(mContext);
                            // If the check value differs from the last saved one, the new value is
                            // stored and the user goes to the login screen instead of auto login.
                            // If nothing was saved before, or the value is unchanged, the normal
                            // path runs and the new value is not stored.
                            if (lasverify != null && !lasverify.strcheck.equalsIgnoreCase(spVerify.strcheck)) {
                                //save current spverify
                                PrefUtils.saveSplashSpVerify(mContext, spVerify);
                                mHandler.sendEmptyMessage(LOGIN);
                            } else {
                                network_ok = true;
                                if(autoLogon) {
                                    // autoLoginTask runs synchronously on this worker thread, so
                                    // its login request does not block the UI.
                                    autoLoginTask();
                                } else {
                                    mHandler.sendEmptyMessage(LOGIN);
                                }
                            }
                        }else {
                            mHandler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
        }.start();
    }

    private boolean isShowDialog = false;
    /**
     * Created on the main thread when the activity is constructed, so every handleMessage call
     * runs there, even for messages sent from a worker thread.
     */
    private Handler mHandler  = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case CHECK_NETWORK_MASK:
                    checkNetwork();
                    break;
                case CHECK_SERVER_ARIVABLE:
                    checkUpdate();
                    break;
                case LOGIN:
                    enterLogin();
                    break;
                case UPDATE_SOFTWIRE: //check update
                    isShowDialog = true;
                    AlertUtils.showUpdateDialog((FragmentActivity) mContext, mHandler);
                    break;
                case EXIT_APP:
                    // Ends the whole process at once, without finishing any activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case SHOW_CONFIG_DIALOG: //show dialog
                    isShowDialog = true;
                    AlertUtils.showNetworkConfig(mContext, mHandler);
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(mContext, getString(R.string.msg_connect_server_error), Toast.LENGTH_SHORT).show();
                    isShowDialog = true;
                    AlertUtils.showNetworkConfig(mContext, mHandler);
                    break;
                case DIALOG_DISSMISS:
                    // Clears the dialog block so that later LOGIN or IS_NOT_H5 messages can act
                    // again.
                    isShowDialog = false;
                    break;
                case IS_NOT_H5:
                    // Going straight to login needs all three flags; otherwise a fresh network
                    // check runs, unless a dialog is already up.
                    if(networkArivable && network_ok && shouldUpdate){
                        enterLogin();
                    } else if(!isShowDialog) {
                        checkNetwork();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Set by a field initializer, so it refers to this activity before onCreate runs; mHandler
     * reads it only when it handles a message.
     */
    Context mContext = this;

    private void autoLoginTask() {
        String username = sp.getString("loginname","");
        String password = sp.getString("loginpwd","");
            String domainCheck = sp.getString("domaincheck", "");
            // The server's check value overrides the saved domain choice: "0" and "1" are used as
            // they are, while "2" or any other value keeps the saved "domaincheck".
            if("0".equalsIgnoreCase(spVerify.strcheck)){
                domainCheck = "0";
            } else if("1".equalsIgnoreCase(spVerify.strcheck)){
                domainCheck = "1";
            } else if("2".equalsIgnoreCase(spVerify.strcheck)){
                // keeps the saved domain check
            }
            String domainName = sp.getString("domainname", "");
        boolean autoLogin = sp.getBoolean("autologin", false);
        Constrants.autoLogin = autoLogin;

            UserInfo.getInstance().setLoginUserName(username);
            UserInfo.getInstance().setLoginPassword(password);
            UserInfo.getInstance().setDomainCheck(domainCheck);
            UserInfo.getInstance().setDomainName(domainName);

            // A blocking call on the checkUpdate worker; its outcome is read back from the
            // UserInfo singleton, not returned.
            DataUtils.loginSystem(username, password, domainCheck, domainName);
            String loginStatu = UserInfo.getInstance().getSuccess();
            if(loginStatu != null && !"".equalsIgnoreCase(loginStatu)) {
                // A -40 password rule forces the status to "999", which falls to the default case
                // and opens the login screen instead of MainActivity.
                if (1 == checkPasswordTip()) {
                    loginStatu = "999";
                }
                // Only "1" enters MainActivity; "-1" and every other number go to the login
                // screen. A non-numeric status throws here and is caught in checkUpdate.
                switch (Integer.parseInt(loginStatu)) {
                    case 1:
                        // The screen switch is posted to the UI thread because this method runs on
                        // a worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
                            }
                        });

                        break;
                    case -1:
                        mHandler.sendEmptyMessage(LOGIN);
                        break;
                    default:
                        mHandler.sendEmptyMessage(LOGIN);
                        break;
                }
            } else {
                // A null or empty status shows a login-error toast and still goes to the login
                // screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.msg_login_error_1), Toast.LENGTH_SHORT).show();
                    }
                });
                mHandler.sendEmptyMessage(LOGIN);
            }
    }

    private void enterLogin(){
        // Does nothing while a dialog is up; the screen then stays until a later LOGIN or
        // IS_NOT_H5 message arrives with the flag cleared.
        if(!isShowDialog) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            // Passes the latest fetched settings to LoginActivity; the value is null if
            // checkUpdate has not yet stored a result.
            intent.putExtra("SpVerify", spVerify);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
        }
    }

    // Shows the password tips of the login result; returns 1 when the login must not go on
    private int checkPasswordTip(){
        int i = 0;
        final String passwordRule = UserInfo.getInstance().getPasswordTip();
        final String message = UserInfo.getInstance().getMessage();
        // Every toast here is posted through runOnUiThread, because the caller runs on a worker
        // thread.
        if(!TextUtils.isEmpty(message)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            });
        }
        // Codes -10, -20 and -30 only show a notice and leave the result at 0, so login continues;
        // -40 shows the server's error text and returns 1.
        if("-10".equalsIgnoreCase(passwordRule)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.msg_login_password_tip_notice_1), Toast.LENGTH_LONG).show();
                }
            });

        } else if("-20".equalsIgnoreCase(passwordRule)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.msg_login_password_tip_notice_2), Toast.LENGTH_LONG).show();
                }
            });
        } else if("-30".equalsIgnoreCase(passwordRule)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.msg_login_password_tip_notice_3), Toast.LENGTH_LONG).show();
                }
            });
        } else if("-40".equalsIgnoreCase(passwordRule)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, UserInfo.getInstance().getPasswordTipError(), Toast.LENGTH_LONG).show();
                }
            });
            i = 1;
        }
        return i;
    }


}
