/*
 * Hosts a hybrid web front end loaded from the configured server in a bridge web view, and gives
 * that page access to native features through named bridge handlers. Each handler receives a JSON
 * string from the page, then writes shared preferences or the UserInfo singleton, starts downloads
 * or uploads, changes the launcher badge, or runs a login POST, sometimes replying through the
 * page's callback. The chrome client stores file-upload callbacks in fields that onActivityResult
 * later answers and clears. oc_login sets the static login_url and login_params before LoginTask
 * reads them on its background thread. A download-complete receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.utils.L;
import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.app.BaseActivityH5;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.bean.DownFileInfo;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.net.VolleyRequest;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.AppUtil;
import com.dorlavia.mobile.office.flowmg.utils.DynamicPermissions;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;
import com.dorlavia.mobile.office.flowmg.utils.SharedPreferencesUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;
import com.dorlavia.mobile.office.flowmg.utils.T;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity behind the web UI; most of its behaviour is wired inside onCreate as anonymous
 * clients and bridge handlers, with the helpers below them doing network and file work.
 */
public class MainActivityH5 extends BaseActivityH5
{
    /**
     * Log tag used by the activity and by its anonymous clients, handlers and background
     * runnables.
     */
    private final String TAG = "MainActivity";
    BridgeWebView webView;
    FrameLayout fl_bg;
    RelativeLayout rl_error_page;
    /**
     * mIsErrorPage records a load error since the last page start; hasOnceTime makes only the
     * first onPageFinished after a start able to hide the error page, and only when no error was
     * recorded.
     */
    boolean mIsErrorPage = false, hasOnceTime = true;

    /**
     * Set in the constructor, so it refers to the most recently constructed instance; nothing in
     * this class resets it.
     */
    public static MainActivityH5 intance;
    /**
     * Written by the oc_login handler just before LoginTask runs, and read by that task on its
     * worker thread as the target of the login POST.
     */
    public static String login_url;
    /**
     * Form values for the login POST; null when the page sends no params, which loginAuth treats
     * as an empty object.
     */
    public static JSONObject login_params;

    /**
     * Request code for the single-URI chooser used by the pre-Lollipop openFileChooser path; the
     * page's own upload chooser uses 900 instead.
     */
    public static final int FILECHOOSER_RESULTCODE = 1000;
    /**
     * Request code for the Lollipop and later onShowFileChooser path, answered with a Uri array.
     */
    public static final int REQUEST_SELECT_FILE = 1001;

    public MainActivityH5()
    {
        intance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_h5);

        webView = (BridgeWebView) findViewById(R.id.webView);
        fl_bg = (FrameLayout) findViewById(R.id.fl_bg);
        // Tapping the background opens the server settings screen, the same action a failed page
        // load takes.
        fl_bg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enterSetServer(true);
            }
        });
        rl_error_page = (RelativeLayout) findViewById(R.id.rl_error_page);
        // Tapping the error page reloads; onPageStarted then clears the error flag and
        // onPageFinished hides this page if the reload succeeds.
        rl_error_page.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                webView.reload();
            }
        });
        // Page messages that name no registered handler go to this default handler from the bridge
        // library.
        webView.setDefaultHandler(new DefaultHandler());

        webView.setWebChromeClient(new WebChromeClient() {

            // The openFileChooser overloads are not part of the public WebChromeClient API; older
            // WebView versions call them by name, so each one only stores the single-URI callback
            // and opens the picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                pickFile();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                pickFile();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                mUploadMessage = uploadMsg;
                pickFile();
            }

            // Any callback still waiting is answered with null before the new one is stored, so
            // the page's earlier request completes instead of being dropped. If no app can handle
            // the intent, the callback is cleared and false tells the WebView that no chooser was
            // shown.
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        });


        // Downloads that the page triggers by navigation go to the system DownloadManager;
        // completion is handled later by DownloadCompleteReceiver, which opens the file.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d(TAG, "DownloadUrl : " + url);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                CookieManager cookieManager = CookieManager.getInstance();
                // The web view's cookies for this URL are copied onto the request so the download
                // runs in the same server session as the page.
                String cookie = cookieManager.getCookie(url);
                request.addRequestHeader("Cookie", cookie);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Together with the Wi-Fi-only setting below, these limits make a download started
                // on mobile data wait until Wi-Fi is available.
                request.setAllowedOverMetered(false);
                request.setVisibleInDownloadsUi(true);
                request.setAllowedOverRoaming(true);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

                // Derives a name from the Content-Disposition header, then the URL, then the MIME
                // type.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

                // 下载目录按用户名和年月区分
                String fileidPath = FileUtils.getDownloadFileFodule(UserInfo.getInstance().getLoginUserName()) + File.separator + StringUtils.genalCurrentYearMonth();
                // Path relative to the public external storage root that DownloadManager writes
                // to, split by login name and the current year-month like the folder built above.
                String FileidPathDownload = "FlowMng" + File.separator + UserInfo.getInstance().getLoginUserName() + File.separator + "download" + File.separator + StringUtils.genalCurrentYearMonth();
                // This folder, from FileUtils, is created here, but the DownloadManager
                // destination is the relative path set below.
                File fdownPath = new File(fileidPath);
                if (!fdownPath.exists()) {
                    fdownPath.mkdirs();
                }
                request.setDestinationInExternalPublicDir(FileidPathDownload, fileName);

                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // 加入下载队列
                manager.enqueue(request);
            }
        });
        // Caching is turned off and JavaScript enabled because the bridge is driven by script; DOM
        // storage lets the page keep state between loads.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();

        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Cache, history, form data and SSL choices are cleared at every create, so each launch
        // starts the page without stored state; onDestroy clears them again.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();

        // On Lollipop and later, pages loaded from file URLs may not read other files or other
        // origins, while third-party cookies are accepted for this web view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The progress indicator is dismissed in onPageFinished or onReceivedError, whichever
        // comes first.
        showProgress();
        webView.loadUrl(MobileApplication.Url + "/FlowMngH5/index.html");
        // BridgeWebViewClient must stay the client because it intercepts the bridge's messages;
        // each override below calls super so that handling continues.
        webView.setWebViewClient(new BridgeWebViewClient(webView)
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.d(TAG, "===onPageStarted===");

                // Reset for every new load so that an error from a previous load does not keep the
                // error page up.
                mIsErrorPage = false;
                hasOnceTime = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) //网页加载完成
            {
                Log.d(TAG, "===onPageFinished===");
                super.onPageFinished(view, url);
                dismissProgress();
                if (hasOnceTime)
                {
                    hasOnceTime = false;
                    if (!mIsErrorPage)
                    {
                        rl_error_page.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.d(TAG, "===onReceivedError===");
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissProgress();
                mIsErrorPage = true;
                rl_error_page.setVisibility(View.VISIBLE);
                if (!failingUrl.contains("flowlistfiledownload")) {
                    T.showLong(mContext, getString(R.string.st_server_error));
                    enterSetServer(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                boolean result = false;
                if (url.startsWith("tel:"))
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                    result = true;
                } else
                {
                    result = super.shouldOverrideUrlLoading(webView, url);
                }
                return result;
            }
        });

        //setUserAgent
        webView.registerHandler("oc_setUserAgent", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction func)
            {
                // The whole message text becomes the user agent string; no reply is sent.
                webView.getSettings().setUserAgentString(data);
            }
        });

        //openUrl
        webView.registerHandler("oc_openUrl", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction func)
            {
                // The message is parsed as DownFileInfo and only its url is used; an empty url
                // does nothing.
                DownFileInfo pinfo = new Gson().fromJson(data, DownFileInfo.class);
                String downloadUrl = pinfo.getUrl();
                if (!TextUtils.isEmpty(downloadUrl))
                {
                    AlertUtils.openUrl(mContext, downloadUrl);
                }
            }
        });

        //downFile
        webView.registerHandler("oc_downFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                Log.i(TAG, "oc_downFile  " + data);
                DownFileInfo pinfo = new Gson().fromJson(data, DownFileInfo.class);
                String downloadUrl = pinfo.getUrl();
                String loginName = pinfo.getLoginName();

                // 下载目录按用户名和年月区分
                String fileidPath = FileUtils.getDownloadFileFodule(loginName) + File.separator + StringUtils.genalCurrentYearMonth();
                File fdownPath = new File(fileidPath);
                if (!fdownPath.exists()) {
                    fdownPath.mkdirs();
                }

                Log.d(TAG, "DownloadUrl : " + downloadUrl);
                String filename = pinfo.getFileName();
                try {
                    // A name that fails to decode is kept as sent. Decoding turns a%20b.pdf into a
                    // b.pdf, and a plus sign into a space.
                    filename = URLDecoder.decode(filename, "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Names longer than 100 characters keep only their last 10, which usually keeps
                // the extension: a 120-character name ending in report.pdf becomes report.pdf.
                if (filename.length()>100) {
                    filename=filename.substring(filename.length()-10);
                }
                String downloadPath = fileidPath + File.separator + filename;
                // A name such as ../x resolves outside the download folder; such a name is logged
                // and the download is skipped.
                if (!isInsideDir(fdownPath, new File(downloadPath))) {
                    Log.w(TAG, "oc_downFile invalid file name: " + filename);
                    return;
                }
                downloadFile_postUrl(downloadUrl, downloadPath);
            }
        });
        //downFile10
        webView.registerHandler("oc_downFile10", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    Log.i(TAG, "oc_downFile10  " + data);
                    JSONObject jo = new JSONObject(data);
                    final String postdata = jo.optString("data");
                    String loginName=jo.optString("loginName");

                    // 下载目录按用户名和年月区分
                    String fileidPath = FileUtils.getDownloadFileFodule(loginName) + File.separator + StringUtils.genalCurrentYearMonth();
                    File fdownPath = new File(fileidPath);
                    if (!fdownPath.exists()) {
                        fdownPath.mkdirs();
                    }

                    Log.d(TAG, "postdata : " + postdata);
                    String filename = jo.optString("fileName");
                    try {
                        filename = URLDecoder.decode(filename, "UTF-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (filename.length() > 100) {
                        filename = filename.substring(filename.length() - 10);
                    }
                    final String downloadPath = fileidPath + File.separator + filename;
                    if (!isInsideDir(fdownPath, new File(downloadPath))) {
                        Log.w(TAG, "oc_downFile10 invalid file name: " + filename);
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadFile10(postdata, downloadPath);
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //oc_chooieFile
        webView.registerHandler("oc_chooieFile", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction func)
            {
                AppUtil.showFileChooser(MainActivityH5.this, 900);
            }
        });
        //oc_unBindBaiduPush
        webView.registerHandler("oc_unBindBaiduPush", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                unBindBaiduPush();
            }
        });
        //oc_login
        webView.registerHandler("oc_login", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    JSONObject jo = new JSONObject(data);
                    String username = jo.optString("username");
                    String passwd = jo.optString("passwd");
                    sps.setStringByKey("username", username);
                    sps.setStringByKey("passwd", passwd);

                    UserInfo.getInstance().setLoginUserName(username);
                    UserInfo.getInstance().setLoginPassword(passwd);

                    login_url = jo.optString("url");
                    String params = jo.optString("params");
                    // An empty params string leaves login_params null, so every form field that
                    // loginAuth reads becomes an empty string.
                    if (!TextUtils.isEmpty(params)) {
                        login_params = new JSONObject(params);
                    } else {
                        login_params = null;
                    }
                    new LoginTask().execute(func);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //oc_openFileManager
        webView.registerHandler("oc_openFileManager", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    JSONObject jo = new JSONObject(data);
                    UserInfo.getInstance().setLoginUserName(jo.getString("loginName"));
                    enterDownloadFileManager();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //oc_pressBack
        webView.registerHandler("oc_pressBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                runtime_pressback();
            }
        });
        //oc_deleteFile
        webView.registerHandler("oc_deleteFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    JSONObject jo = new JSONObject(data);
                    File target = new File(jo.getString("filepath"));
                    if (isInsideDir(new File(FileUtils.getH5DownloadFileDir()), target)) {
                        FileUtils.deleteFile(target);
                    } else {
                        Log.w(TAG, "oc_deleteFile path outside download folder: " + target.getPath());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //oc_deleteFileExceptFile
        webView.registerHandler("oc_deleteFileExceptFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    JSONObject jo = new JSONObject(data);
                    FileUtils.deleteFileExceptFile(new File(FileUtils.getH5DownloadFileDir()),jo.getString("except_files"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //oc_setServerInfo
        webView.registerHandler("oc_setServerInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                enterSetServer(true);
            }
        });
        //oc_setUserInfo
        webView.registerHandler("oc_setUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    JSONObject jo = new JSONObject(data);
                    String username=jo.getString("username");
                    String passwd=jo.getString("passwd");
                    sps.setStringByKey("username", username);
                    sps.setStringByKey("passwd", passwd);

                    UserInfo.getInstance().setLoginUserName(username);
                    UserInfo.getInstance().setLoginPassword(passwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //oc_toDoFlow
        webView.registerHandler("oc_toDoFlow", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction func)
            {
                try
                {
                    JSONObject jo = new JSONObject(data);
                    String numString= jo.getString("num");
                    int num=0;
                    if (!TextUtils.isEmpty(numString))
                    {
                        num = Integer.parseInt(numString);
                    }

                    boolean success;
                    if (num > 0)
                    {
                        success = ShortcutBadger.applyCount(MainActivityH5.this, num);
                    } else
                    {
                        success = ShortcutBadger.removeCount(MainActivityH5.this);
                    }
                    L.i("success=" + success);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        //oc_setAutoLoginFlag
        webView.registerHandler("oc_setAutoLoginFlag", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    JSONObject jo = new JSONObject(data);
                    sps.setStringByKey("autoLoginFlag", jo.getString("autoLoginFlag"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //oc_setData
        webView.registerHandler("oc_setData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                try {
                    JSONObject jo = new JSONObject(data);

                    Iterator<String> it_key = jo.keys();
                    while (it_key.hasNext()) {
                        String json_key = it_key.next();
                        String json_value = jo.getString(json_key);
                        sps.setStringByKey(json_key, json_value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        //oc_getData
        webView.registerHandler("oc_getData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                String response = "";
                try {
                    Map<String, String> map = new HashMap<>();
                    JSONObject jo = new JSONObject(data);
                    Iterator<String> it_key = jo.keys();
                    while (it_key.hasNext()) {
                        String json_key = it_key.next();
                        String dic_value = sps.getStringByKey(json_key, "");
                        map.put(json_key, dic_value);
                    }

                    response = (new Gson()).toJson(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                func.onCallBack(response);
            }
        });

        //oc_getHostName
        webView.registerHandler("oc_getHostName", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction func) {
                String response = "";
                Log.i(TAG, " ==oc_getHostName==  " + data);
                try {
                    JSONObject jo = new JSONObject(data);
                    sps.setStringByKey("version", jo.getString("version"));
                    sps.setStringByKey("deleteTime", jo.getString("deleteTime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Index 0 holds the user id and index 1 the channel id; checkLicence and
                // oc_hostName read the same pair.
                String[] mUseridAndChannelId=sps.getUseridAndChannelId(mContext);
                AppInfo pinfo=new AppInfo();
                pinfo.deviceId=MobileApplication.deviceId;
                pinfo.userid=mUseridAndChannelId[0];
                pinfo.channelId=mUseridAndChannelId[1];
                pinfo.username=sps.getStringByKey("username", "");
                pinfo.passwd=sps.getStringByKey("passwd", "");
                pinfo.autoLoginFlag=sps.getStringByKey("autoLoginFlag", "true");
                pinfo.version= MobileApplication.APP_VERSION_NAME;
                pinfo.deviceType="Android";
                pinfo.deviceVersion=MobileApplication.Build_VERSION;
                pinfo.ip= AppUtil.getLocalIpAddress();
                pinfo.mac=AppUtil.getMac();
                pinfo.SERVER_IP=MobileApplication.Url;
                response = (new Gson()).toJson(pinfo);

                func.onCallBack(response);
            }
        });

        // The receiver registered here must be unregistered in onDestroy; the field is also what
        // that cleanup checks.
        initPermission();
        receiver = new DownloadCompleteReceiver();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //初始化百度推送
        MobileApplication.InitBaiduPush();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The badge is cleared every time the activity returns to the foreground, so a count set
        // through oc_toDoFlow lasts only until the next resume.
        ShortcutBadger.removeCount(mContext);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the same web view state that onCreate cleared, then unregisters the download
        // receiver if it was created.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public void oc_hostName()
    {
        String[] mUseridAndChannelId=sps.getUseridAndChannelId(mContext);
        AppInfo pinfo=new AppInfo();
        pinfo.deviceId=MobileApplication.deviceId;
        pinfo.userid=mUseridAndChannelId[0];
        pinfo.channelId=mUseridAndChannelId[1];
        pinfo.username=sps.getStringByKey("username", "");
        pinfo.passwd=sps.getStringByKey("passwd", "");
        pinfo.autoLoginFlag=sps.getStringByKey("autoLoginFlag", "true");
        pinfo.version= MobileApplication.APP_VERSION_NAME;
        pinfo.deviceType="Android";
        pinfo.deviceVersion=MobileApplication.Build_VERSION;
        pinfo.ip= AppUtil.getLocalIpAddress();
        pinfo.mac=AppUtil.getMac();

        webView.callHandler("oc_hostName", (new Gson()).toJson(pinfo), new CallBackFunction()
        {
            @Override
            public void onCallBack(String data)
            {
                Log.i(TAG, " ==oc_hostName==  " + data);
                try
                {
                    JSONObject jo = new JSONObject(data);
                    sps.setStringByKey("version", jo.getString("version"));
                    sps.setStringByKey("deleteTime", jo.getString("deleteTime"));

                    rl_error_page.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void pickFile() {
        // Opens any openable content of any MIME type; the result returns under
        // FILECHOOSER_RESULTCODE for the pre-Lollipop callback.
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("*/*");
        startActivityForResult(Intent.createChooser(chooserIntent, "File Browser"), FILECHOOSER_RESULTCODE);
    }
    /**
     * Pending callback for the pre-Lollipop single-file chooser, set by openFileChooser and
     * answered once in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser; it is answered once and then cleared so a later
     * chooser can replace it.
     */
    private ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        // Checked for every result, not only for the chooser codes; only request code 900 acts
        // here.
        if (resultCode == MainActivityH5.this.RESULT_OK)
        {
            switch (requestCode)
            {
                case 900:
                    Uri uri_p = data.getData();
                    // The content URI is turned into a file path on the UI thread, and only the
                    // blocking upload moves to a new thread.
                    final String path=AppUtil.getPath(MainActivityH5.this, uri_p);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            uploadFileSync(path);
                        }
                    }).start();
                    break;
            }
        }
    }

    public void uploadFileSync(final String path) {

        String uploadHost = MobileApplication.Url + "/handler/UploadFile.ashx?operatetype=uploadfile&CovertFlag=0";

        final File f=new File(path);
        RequestParams params = new RequestParams();
        params.addBodyParameter("Filedata", f);
        try {
            ResponseStream responseStream = MobileApplication.http.sendSync(HttpRequest.HttpMethod.POST,uploadHost,params);
            String response=responseStream.readString();
            L.i(response);
            if (!TextUtils.isEmpty(response)) {
                if (response.contains("sessiontimeout"))
                {
                    autoLogin();
                    T.showShort(mContext,"登录超时");
                }
                else
                {
                    JSONObject jo = new JSONObject(response);
                    final respUploadFile pinfo = new respUploadFile();
                    pinfo.success = jo.getString("success");
                    pinfo.fileguidname = jo.getString("newfilename");
                    pinfo.filename = f.getName();
                    pinfo.filesize = FileUtils.getFileSize(f.getAbsolutePath()) + "";
                    // Web view calls are posted to the UI thread because this method runs on the
                    // upload thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.callHandler("js_showUploadFile", new Gson().toJson(pinfo), new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            T.showLong(mContext,"上传失败");
            e.printStackTrace();
        }

    }



    /**
     * Gson serializes these field names as the JSON keys that js_showUploadFile receives; filesize
     * is sent as text.
     */
    static class respUploadFile {

        String success;
        String fileguidname;
        String filename;
        String filesize;

    }


    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
     * ends the process.
     */
    private static long exitTime = 0;
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            String urlString = webView.getUrl();
            if (urlString.endsWith("tab/flow") || urlString.endsWith("tab/apply") || urlString.endsWith("tab/set") || urlString.endsWith("login")) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            } else {
                webView.goBack();
            }
        } else {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu item ids must match the cases in onOptionsItemSelected: 0 opens server settings and
        // 1 goes back in the web view.
        menu.add(Menu.NONE, 0, 0, "服务器设置");
        menu.add(Menu.NONE, 1, 0, "后退");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0:
                enterSetServer(true);
                break;
            case 1:
                webView.goBack();
                break;
            case 2:
                webView.reload();
                break;
            default:
                break;
        }
        return true;
    }

    private void checkLicence(final String username)
    {
        String[] mUseridAndChannelId = sps.getUseridAndChannelId(mContext);
        String url = MobileApplication.Url + "/handler/MobileInterface.ashx?" + "operatetype=adddeviceinfo"
                + "&DEVICEID=" + MobileApplication.deviceId
                + "&USERNAME=" + username
                + "&CHANNELID=" + mUseridAndChannelId[1]
                + "&DEVICETYPE=" + "3"
                + "&APPVER=" + MobileApplication.APP_VERSION_NAME
                + "&SYSTEMVER=" + MobileApplication.Build_VERSION;
        Uri.Builder builder = Uri.parse(url).buildUpon();

        HashMap<String, String> params = new HashMap<>();

        StringRequest stringRequest = VolleyRequest.newStringRequest(Request.Method.GET, builder.toString(), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (!TextUtils.isEmpty(response))
                {
                    try
                    {
                        JSONObject jo = new JSONObject(response);
                        if (!"1".equalsIgnoreCase(jo.getString("success")))
                        {
                            if ("-2".equalsIgnoreCase(jo.getString("success")))
                            {
                                showFinishDialog("设备被禁用");
                            } else
                            {
                                showFinishDialog(getString(R.string.invalid_licence));
                            }
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        showFinishDialog(getString(R.string.st_server_error));
                    }
                } else
                {
                    showFinishDialog(getString(R.string.st_server_error));
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                showFinishDialog(getString(R.string.st_server_error));
            }
        }, params);

        requestNetQueue.addTask(mContext, stringRequest);

    }

    private void showFinishDialog(String contant)
    {
        showAlert(contant, new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
                finish();
            }
        });
    }

    private void showFinishDialog2(String contant)
    {
        showAlert(contant, new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
            }
        });
    }

    public void initPermission() {
        // Asks for phone state and storage access through DynamicPermissions; all three callbacks
        // are empty, so grants and denials cause no reaction in this class.
        String[] mPermission = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        DynamicPermissions.I().setInitData(mContext, mPermission, new DynamicPermissions.PermissionsTo() {
            @Override
            public void hasAuthorizeinit(Context contexts) {

            }

            @Override
            public void noAuthorizeinit(Context contexts) {

            }

            @Override
            public void authorizeinitFinish(Context contexts) {
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DynamicPermissions.I().onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private static boolean isInsideDir(File dir, File file) {
        // Compares canonical paths, which resolve .. and symbolic links. The separator is appended
        // so a sibling such as /a/dl2/f does not match /a/dl, and the folder itself does not count
        // as inside it. A path that cannot be resolved counts as outside.
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 通过模拟返回键事件实现后退
    private void runtime_pressback() {
        // Runs the shell input tool with key code 4; a failure to start the command is only
        // logged.
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec("input keyevent 4");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson writes these field names as the JSON keys the page reads; SERVER_IP is filled only by
     * the oc_getHostName handler.
     */
    static class AppInfo{
        String deviceId;
        String userid;
        String channelId;
        String username;
        String passwd;
        String autoLoginFlag;
        String version;
        String deviceType;
        String deviceVersion;
        String ip;
        String mac;
        String SERVER_IP;

    }

    Handler handler = new Handler();
    /**
     * Each run reschedules itself after deleteTime minutes read from the FlowMng preferences: the
     * default "5" gives 5 * 60 * 1000 = 300000 ms.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getDownloadFileUrl();
            String deleteTime = new SharedPreferencesUtils(mContext, "FlowMng").getStringByKey("deleteTime", "5");
            int downtime = (Integer.parseInt(deleteTime)) * 60 * 1000;

            handler.postDelayed(this, downtime);
        }
    };


    private void getDownloadFileUrl() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    public String loginAuth(String loginUrl, JSONObject login_params)
    {

        HttpClient httpClient = IntegratedHttpClient.getHttpClient();
        HttpResponse response;
        HttpPost httpPost;

        String result = "";
        try {
            if (login_params==null)
            {
                login_params=new JSONObject();
            }
            httpPost=new HttpPost(loginUrl);

            httpPost.addHeader("User-Agent", "AndroidFlowMng");

            //准备请求参数
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("loginname", login_params.optString("loginname")));
            nameValuePairs.add(new BasicNameValuePair("langType", login_params.optString("langType")));
            nameValuePairs.add(new BasicNameValuePair("domainAddr", login_params.optString("domainAddr")));
            nameValuePairs.add(new BasicNameValuePair("loginpwd", login_params.optString("loginpwd")));
            nameValuePairs.add(new BasicNameValuePair("domaincheck", login_params.optString("domaincheck")));
            nameValuePairs.add(new BasicNameValuePair("domainname", login_params.optString("domainname")));
            nameValuePairs.add(new BasicNameValuePair("intekeylanguage", login_params.optString("intekeylanguage")));

            nameValuePairs.add(new BasicNameValuePair("loginBindInfo", MobileApplication.deviceId));
            nameValuePairs.add(new BasicNameValuePair("appVersion", MobileApplication.APP_VERSION_NAME));
            nameValuePairs.add(new BasicNameValuePair("deviceId", MobileApplication.deviceId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    "UTF-8"));
            //发出请求
            response = httpClient.execute(httpPost);
            //返回响应
            if (HttpURLConnection.HTTP_OK == response.getStatusLine().getStatusCode())
            {
                result = EntityUtils.toString(response.getEntity());
                if (TextUtils.isEmpty(result))
                {
                    MobileApplication.GlobalToast("服务器错误");
                }
            } else {
                MobileApplication.GlobalToast("服务器错误");
            }



        } catch (Exception ex)
        {
            ex.printStackTrace();
            MobileApplication.GlobalToast("服务器错误");
        }
        return result;
    }

    /**
     * Carries the page's callback from doInBackground to onPostExecute, so loginAuth runs off the
     * UI thread and the raw reply, empty on failure, goes back to the page on the UI thread. Only
     * the first parameter is used.
     */
    private class LoginTask extends AsyncTask<CallBackFunction, String, String> {
        CallBackFunction function;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            function.onCallBack(result);
        }

        @Override
        protected String doInBackground(CallBackFunction... params)
        {
            function=params[0];
            return loginAuth(login_url, login_params);
        }
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy; completion broadcasts from
     * DownloadManager arrive here.
     */
    private DownloadCompleteReceiver receiver;
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long dowmloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                    String type = downloadManager.getMimeTypeForDownloadedFile(dowmloadId);
                    if (TextUtils.isEmpty(type)) {
                        type = "*/*";
                    }
                    Uri uri = downloadManager.getUriForDownloadedFile(dowmloadId);
                    Log.e("UriForDownloadedFile:{}", String.valueOf(uri));
                    if (uri != null) {
                        //处理下载完成事件
                        Toast.makeText(getApplicationContext(), getString(R.string.downloadsuccess), Toast.LENGTH_SHORT).show();
                        Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            handlerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        handlerIntent.setDataAndType(uri, type);
                        handlerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(handlerIntent);
                    }
                }
            }
        }
    }

}
