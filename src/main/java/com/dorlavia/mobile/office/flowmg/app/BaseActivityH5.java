/*
 * Base activity that the app's screens extend, supplying shared session data, dialogs, navigation
 * helpers and network transfers. onCreate registers the activity with FlowActivityManager, loads
 * the saved UserInfo and login key from preferences, builds a spinner dialog (pDialog) for short
 * requests and a horizontal progress dialog (progressDialog) for transfers, and registers one
 * receiver that reloads credentials and one that finishes the activity. Downloads run on the
 * caller's thread and report to the main thread only through downHandler messages (start,
 * progress, success, error), with the static currentProgress and downFilePath carrying the values.
 * Uploads and GET requests hand replies to an IonUploadSuccess callback, except replies containing
 * "sessiontimeout", which go to autoLogin. Cancelling progressDialog stops the most recent
 * transfer.
 */
package com.dorlavia.mobile.office.flowmg.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.DownloadFileManagerActivity;
import com.dorlavia.mobile.office.flowmg.activities.MainActivityH5;
import com.dorlavia.mobile.office.flowmg.activities.Set_ServerSetActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.listener.IonUploadSuccess;
import com.dorlavia.mobile.office.flowmg.net.RequestNetQueue;
import com.dorlavia.mobile.office.flowmg.net.VolleyRequest;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.utils.FlowActivityManager;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;
import com.dorlavia.mobile.office.flowmg.utils.L;
import com.dorlavia.mobile.office.flowmg.utils.SharedPreferencesUtils;
import com.dorlavia.mobile.office.flowmg.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BaseActivityH5 extends Activity {

    /**
     * Created in registerBroadcast during onCreate and unregistered in onDestroy, so it lives only
     * for the activity's lifetime.
     */
    private FinishActBroadcast broadcast;

    /**
     * Finishes this activity when the "flowmng_finish_activity" broadcast arrives. Every open
     * instance registers its own copy, so one broadcast closes all of them at once.
     */
    private class FinishActBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("flowmng_finish_activity".equals(intent.getAction())) finish();
        }
    }

    private final String TAG = "BaseActivity";
    private static final int DOWNLOAD_ERROR = 1;
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int DOWNLOAD_START = 3;
    private static final int DOWNLOAD_UPDATE_PROGRESS = 5;
    /**
     * Static, so every instance shares one value. A download thread writes it, and downHandler
     * reads it on the main thread when it handles DOWNLOAD_UPDATE_PROGRESS.
     */
    private static int currentProgress = 0;
    protected Context mContext = this;
    /**
     * Static and overwritten by each download call before DOWNLOAD_START is sent. downHandler
     * reads it later to check the finished file's size or to delete a failed file, so two
     * downloads at once would share one path.
     */
    private static String downFilePath = Environment.getExternalStorageDirectory() + File.separator + "FlowMng" + File.separator + "down.tmp";



    private HttpHandler<File> dwon_handler;
    /**
     * Volatile because the download thread writes it while the main thread reads it, both in the
     * cancel listener and in downHandler's error branch.
     */
    private volatile HttpPost down_post; // 正在进行的下载请求，取消时中止
    /**
     * Holds only the handler from the latest uploadFile call. An earlier upload cannot be
     * cancelled from the dialog once a newer one has started.
     */
    private HttpHandler<String> upload_handler;
    protected ProgressDialog progressDialog;
    protected SweetAlertDialog pDialog;

    protected RequestNetQueue requestNetQueue;
    public SharedPreferencesUtils sps;
    protected UserInfo userInfo = null;
    /**
     * Loaded from preferences in onCreate and reloaded by UserAuthReceiver. Empty when no key is
     * stored.
     */
    protected String LoginKey = "";
    /**
     * Query-string suffix for subclasses to append to URLs. It stays empty if no UserInfo was
     * saved.
     */
    protected String userAndKey = "";
    private UserAuthReceiver userAuthReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with the shared activity stack before anything else runs.
        FlowActivityManager.getInstance().pushActivity(this);
        requestNetQueue = RequestNetQueue.getQueenInstance();
        sps = new SharedPreferencesUtils(getApplicationContext(), "FlowMng");
        userInfo = sps.getObject("userinfo", UserInfo.class);
        LoginKey = sps.getStringByKey("LoginKey", "");
        // With user ID 42 and key "k" this gives "&operateid=42&loginkey=k". It is built only
        // here, so UserAuthReceiver's later reload of userInfo and LoginKey does not change it.
        if (userInfo != null) userAndKey = "&operateid=" + userInfo.getUserID() + "&loginkey=" + LoginKey;
        // The dialogs are built before the receivers are registered, so a broadcast arriving right
        // away finds them in place.
        initProgress();
        IntentFilter intentFilter = new IntentFilter("flowmng_update_userinfo");
        userAuthReceiver = new UserAuthReceiver();
        registerReceiver(userAuthReceiver, intentFilter);
        registerBroadcast();
    }

    /**
     * Builds both dialogs once per activity. The show and dismiss helpers below reuse these
     * instances rather than creating new ones.
     */
    private void initProgress() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("请稍后...");
        pDialog.setCancelable(false);

        // A 0–100 scale, so setProgressDialog takes a percentage directly.
        progressDialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提示");
        progressDialog.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs on back press or the negative button. It cancels whatever transfer handler is still
        // held and aborts the running download request. upload_handler and down_post refer only to
        // the most recent uploadFile and download calls.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dwon_handler != null) {
                    dwon_handler.cancel();
                }
                if (down_post != null) {
                    down_post.abort();
                }
                if (upload_handler != null) {
                    upload_handler.cancel();
                }
            }
        });
        // The button calls cancel() rather than dismiss() so that the cancel listener above runs
        // and the transfer is stopped, not just hidden.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * These two methods drive the spinner used by sendRequest and upZipAsyncTask. The pair below
     * drives the percentage dialog used by downloads and uploads.
     */
    public void dismissProgress() {
        if (pDialog != null) pDialog.dismiss();
    }

    public void showProgress() {
        if (pDialog != null)
            pDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    public void showProgressDialog() {
        if (progressDialog != null)
            progressDialog.show();
    }

    public void setProgressDialog(int currentProgress) {
        if (progressDialog != null) progressDialog.setProgress(currentProgress);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate. broadcast is always set there by
        // registerBroadcast.
        super.onDestroy();
        if (userAuthReceiver != null) {
            unregisterReceiver(userAuthReceiver);
        }
        unregisterReceiver(broadcast);
    }

    //返回按钮
    public void doBack(View view) {
        onBackPressed();
    }

    public void openActivityOrFragment(Intent intent) {
        startActivity(intent);
    }

    /**
     * Packs an Intent's data URI under the key "_uri" together with all its extras into one
     * Bundle. A null intent gives an empty Bundle. fragmentArgumentsToIntent reverses this.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }

    //进入页面，销毁上一页
    public void enterActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    //进入页面，不销毁上一页
    public void enterActivityWithoutFinish(Intent intent) {
        startActivity(intent);
    }

    //进入主页面
    public void enterMain() {
        Intent intent = new Intent(mContext, MainActivityH5.class);
        enterActivity(intent);
    }

    /**
     * When canGoBack is false this activity finishes, so back from the server settings screen
     * cannot return here.
     */
    public void enterSetServer(Boolean canGoBack) {
        Intent intent = new Intent(mContext, Set_ServerSetActivity.class);
        intent.putExtra("canGoBack", canGoBack);
        startActivity(intent);
        if (!canGoBack) finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Rebuilds an Intent from a Bundle made by intentToFragmentArguments. "_uri" becomes the
     * intent's data and is then removed from the copied extras, so it does not appear twice.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    /**
     * Single-button alert that the user can close with back. Touching outside does not close it.
     */
    public void showAlert(String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(this);
        dialog.setCancelable(true);
        dialog.setContentText(message);
        dialog.setTitleText(getResources().getString(R.string.alert_title));
        dialog.setConfirmText(getResources().getString(R.string.ok));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void registerBroadcast() {
        broadcast = new FinishActBroadcast();
        registerReceiver(broadcast, new IntentFilter("flowmng_finish_activity"));
    }

    /**
     * Not cancelable, so the user must press confirm, and confirmListener is the only way out.
     */
    public void showAlert(String message, SweetAlertDialog.OnSweetClickListener confirmListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setContentText(message);
        dialog.setTitleText(getResources().getString(R.string.alert_title));
        dialog.setConfirmClickListener(confirmListener);
        dialog.setConfirmText(getResources().getString(R.string.ok));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Yes/no variant: confirmListener runs for "是" and cancelListener for "否". Back still closes
     * it without calling either listener.
     */
    public void showAlert(String message, SweetAlertDialog.OnSweetClickListener confirmListener,
                          SweetAlertDialog.OnSweetClickListener cancelListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(this);
        dialog.setCancelable(true);
        dialog.setContentText(message);
        dialog.setTitleText(getResources().getString(R.string.alert_title));
        dialog.setConfirmClickListener(confirmListener);
        dialog.setConfirmText("是");

        dialog.setCancelClickListener(cancelListener);
        dialog.setCancelText("否");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Empty in this class. sendRequest and uploadFile call it when a reply contains
     * "sessiontimeout", so any re-login comes from a subclass override.
     */
    public void autoLogin() {
    }

    /**
     * Runs downloadFile10_postUrl on a new thread, because that method blocks on the network and
     * stream reads. Results reach the UI only through downHandler.
     */
    public void downloadFile_postUrl(final String url, final String sdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile10_postUrl(url, sdPath);
            }
        }).start();
    }

    /**
     * Downloads url by POST into sdPath and reports each stage to downHandler. It blocks the
     * calling thread, so call it through downloadFile_postUrl.
     */
    public void downloadFile10_postUrl(String url, String sdPath) {
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            Log.d("===downloadFile10===", "DOWNLOAD_START");
            downFilePath = sdPath;
            String params;
            downHandler.sendEmptyMessage(DOWNLOAD_START);
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                params = url.substring(url.indexOf("?") + 1);
                url = url.substring(0, url.indexOf("?") + 1);
                params = URLEncodedUtils.format(URLEncodedUtils.parse(params), "UTF-8");
                url = url + params;
            }
            HttpClient httpClient = IntegratedHttpClient.getHttpClient();
            // Stored in down_post before execute so the cancel listener can abort it while it
            // runs. An abort makes execute or read throw, which lands in the catch block below.
            HttpPost post = down_post = new HttpPost(url);
            post.addHeader("User-Agent", "AndroidFlowMng");
            HttpResponse response = httpClient.execute(post);

            // Any status other than 200 is reported as DOWNLOAD_ERROR without creating a file.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                long totalLength = response.getEntity().getContentLength();
                // A missing or zero Content-Length would make the percentage below meaningless, or
                // divide by zero, so it is treated as an error.
                if (totalLength <= 0)
                    throw new RuntimeException("Unkown file size ");

                fis = response.getEntity().getContent();
                fos = new FileOutputStream(new File(sdPath));

                byte[] data = new byte[1024];
                int count;
                long total = 0;

                while ((count = fis.read(data)) != -1) {
                    fos.write(data, 0, count);
                    total += count;
                    // Percent of bytes received so far: after 512 of 2048 bytes, 512*100/2048 =
                    // 25. A message is posted per 1 KB read, and each one shows the latest value.
                    currentProgress = (int) ((total * 100) / totalLength);
                    downHandler.sendEmptyMessage(DOWNLOAD_UPDATE_PROGRESS);
                }
                // The streams are closed before success is posted, so the size check in
                // downHandler sees the fully written file.
                fis.close();
                fos.close();
                Log.d("===downloadFile10===", "DOWNLOAD_SUCCESS");
                downHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
            } else {
                downHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        } catch (Exception e) {
            // Both streams are closed here as well, and DOWNLOAD_ERROR then deletes whatever was
            // written to downFilePath.
            e.printStackTrace();
            // 出错时也关闭流
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException ce) {
                ce.printStackTrace();
            }
            downHandler.sendEmptyMessage(DOWNLOAD_ERROR);
        }
    }


    /**
     * Same flow as downloadFile10_postUrl, but the target URL and form fields come from a JSON
     * string, and it also blocks the calling thread.
     */
    public void downloadFile10(String jsondata, String sdPath) {
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            Log.d("===downloadFile10===", "DOWNLOAD_START");
            downFilePath = sdPath;
            downHandler.sendEmptyMessage(DOWNLOAD_START);
            HttpClient httpClient = IntegratedHttpClient.getHttpClient();
            // Malformed JSON throws here and ends in DOWNLOAD_ERROR. Missing keys become empty
            // strings through optString.
            JSONObject jo = new JSONObject(jsondata);
            HttpPost post = down_post = new HttpPost(jo.optString("url"));
            post.addHeader("User-Agent", "AndroidFlowMng");
            // Form body sent UTF-8 URL-encoded. "operatetype" and "Compressed" are fixed, and
            // every other field is copied from the JSON keys shown.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("operatetype", "downloadfile"));
            params.add(new BasicNameValuePair("FileID", jo.optString("fileId")));
            params.add(new BasicNameValuePair("FileName", jo.optString("zipFileName")));
            params.add(new BasicNameValuePair("Compressed", "1"));
            params.add(new BasicNameValuePair("CovertFlag", jo.optString("covertFlag")));
            params.add(new BasicNameValuePair("CallBackUrl", jo.optString("callBackUrl")));
            params.add(new BasicNameValuePair("CallBackParam", jo.optString("callBackParam")));
            params.add(new BasicNameValuePair("CovertPara", jo.optString("covertPara")));
            params.add(new BasicNameValuePair("taskType", jo.optString("taskType")));
            params.add(new BasicNameValuePair("langType", jo.optString("langType")));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(post);

            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                long totalLength = response.getEntity().getContentLength();
                if (totalLength <= 0)
                    throw new RuntimeException("Unkown file size ");

                fis = response.getEntity().getContent();
                fos = new FileOutputStream(new File(sdPath));

                byte[] data = new byte[1024];
                int count;
                long total = 0;

                while ((count = fis.read(data)) != -1) {
                    fos.write(data, 0, count);
                    total += count;
                    currentProgress = (int) ((total * 100) / totalLength);
                    downHandler.sendEmptyMessage(DOWNLOAD_UPDATE_PROGRESS);
                }
                fis.close();
                fos.close();
                Log.d("===downloadFile10===", "DOWNLOAD_SUCCESS");
                downHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
            } else {
                downHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时也关闭流
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException ce) {
                ce.printStackTrace();
            }
            downHandler.sendEmptyMessage(DOWNLOAD_ERROR);
        }
    }

    /**
     * Reloads userInfo and LoginKey from preferences when "flowmng_update_userinfo" is broadcast,
     * so open screens see new credentials without restarting.
     */
    private class UserAuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            userInfo = sps.getObject("userinfo", UserInfo.class);
            LoginKey = sps.getStringByKey("LoginKey", "");
        }
    }

    /**
     * Empty in this class. upZipAsyncTask passes the extracted .iva file here.
     */
    private void openFile(File f) {

    }


    /**
     * Created during construction on the main thread, so it runs messages posted from download
     * threads on that thread, where dialogs and toasts may be touched.
     */
    private Handler downHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Resets the shared progress so a previous download's value is not shown.
                case DOWNLOAD_START:
                    currentProgress = 0;
                    showProgressDialog();
                    setProgressDialog(0);
                    break;
                // The bar is set to 100 before dismissal. The size check below then decides
                // between a success toast followed by the download manager screen, and deletion of
                // the file.
                case DOWNLOAD_SUCCESS:
                    setProgressDialog(100);
                    dismissProgressDialog();
                    File f = new File(downFilePath);
                    // a 35-byte response is treated as a failed download
                    if (f != null && f.length() == 35) {
                        T.showShort(mContext, "下载失败2");
                        FileUtils.deleteFile(f);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.downloadsuccess), Toast.LENGTH_SHORT).show();
                        enterDownloadFileManager();
                    }
                    break;
                // Reads the static currentProgress when the message is handled, so several queued
                // messages may show the same latest value.
                case DOWNLOAD_UPDATE_PROGRESS:
                    setProgressDialog(currentProgress);
                    break;
                // DOWNLOAD_ERROR and any unknown code land here, and the partly written file at
                // downFilePath is removed. A download the user cancelled is not reported.
                default:
                    dismissProgressDialog();
                    if (down_post == null || !down_post.isAborted()) T.showShort(mContext, "下载失败");
                    FileUtils.deleteFile(new File(downFilePath));
                    break;
            }
            // Returning false lets Handler.handleMessage run as well. That method does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Extracts a zip file into a temporary folder off the main thread and passes the .iva file
     * inside to openFile. The spinner stays visible from onPreExecute until onPostExecute.
     */
    class upZipAsyncTask extends AsyncTask<File, Integer, String> {
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected String doInBackground(File... params) {
            File f = params[0];
            String zipPathName = FileUtils.getFilePrefix(f.getName());
            String unZipPath = FileUtils.getTmpFodule() + "/" + zipPathName;
            File unZipDir = new File(unZipPath);
            // A directory left by an earlier run is deleted first, with a 200 ms pause before it
            // is recreated, so old contents do not mix with the new ones.
            if (unZipDir.exists()) {
                FileUtils.deleteFile(unZipDir);
                SystemClock.sleep(200);
            }
            unZipDir.mkdirs();
            FileUtils.unZipFile(f.getPath(), unZipPath);
            //解压缩到临时文件夹后
            File ivaFile = new File(unZipPath + "/" + zipPathName.substring(zipPathName.indexOf("_") + 1) + ".iva");
            openFile(ivaFile);
            return "success";
        }
        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
        }
    }

    public void openCloudFile(File f) {
    }

    /**
     * Downloads url to path through xUtils. An existing file at path is deleted first. The
     * callbacks only log, so no progress or result reaches the UI.
     */
    public void downloadSetupFile(final String url, final String path) {
        File f = new File(path);
        if (f.exists()) f.delete();
        HttpUtils http = new HttpUtils();
        // Spaces are escaped by hand: "a b.apk" becomes "a%20b.apk". The flags ask xUtils to
        // resume a partial download and not to rename the file.
        http.download(url.replaceAll(" ", "%20"),
                path,
                true,
                false,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        Log.d("downloadFile", "onStart");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Log.d("downloadFile", "onSuccess");
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("downloadFile", "onFailure");
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                    }
                });
    }

    public void dealwithWaterMark() {
    }

    /**
     * Opens the download manager screen. downHandler calls it after a download passes the size
     * check.
     */
    public void enterDownloadFileManager() {
        Intent di = new Intent(mContext, DownloadFileManagerActivity.class);
        startActivity(di);
    }


    /**
     * GET request that shows the spinner until a reply or an error arrives. Replies containing
     * "sessiontimeout" go to autoLogin and a toast, empty replies show a server-error toast, and
     * all others go to onUploadSuccess.updateUI.
     */
    protected void sendRequest(final String url, final HashMap<String, String> params, final IonUploadSuccess onUploadSuccess) {
        showProgress();
        String url_params = "";
        // Each value is URL-encoded, but keys are not. HashMap order is unspecified, so the order
        // of parameters can vary.
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            url_params += "&" + key + "=" + URLEncoder.encode(val);
        }

        // Drops the leading "&": {"a":"x y"} builds "&a=x+y" and the URL becomes url + "?a=x+y".
        // With no params it is url + "?".
        if (url_params.length() > 0) {
            url_params = url_params.substring(1);
        }

        StringRequest stringRequest = VolleyRequest.newStringRequest(Request.Method.GET,
                Uri.parse(url + "?" + url_params).buildUpon().toString(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress();

                        if (!TextUtils.isEmpty(response)) {
                            if (response.contains("sessiontimeout")) {
                                autoLogin();
                                T.showShort(mContext, "登录超时");
                            } else {
                                onUploadSuccess.updateUI(response);
                            }
                        } else {
                            T.showShort(mContext, getString(R.string.st_server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                T.showShort(mContext, getString(R.string.st_server_error));
                dismissProgress();
            }
        }, new HashMap<String, String>());
        // Queued through the shared RequestNetQueue singleton rather than this activity's
        // requestNetQueue field, which holds the same instance obtained in onCreate.
        RequestNetQueue.getQueenInstance().addTask(mContext, stringRequest);
    }

    /**
     * Uploads the file at path as the multipart field "Filedata" to url plus a fixed handler path.
     * Progress shows in progressDialog, and the reply is routed like sendRequest's.
     */
    public void uploadFile(String url, String path, final IonUploadSuccess onUploadSuccess) {
        String uploadHost = url + "/handler/UploadFile.ashx?operatetype=uploadfile&CovertFlag=0";
        RequestParams params = new RequestParams();
        params.addBodyParameter("Filedata", new File(path));
        // The handler is kept in upload_handler so that cancelling progressDialog cancels this
        // upload.
        upload_handler = MobileApplication.http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Percent of bytes sent: 300 of 1200 gives 300*100/1200 = 25. Declared locally, so
                // it does not touch the shared static currentProgress.
                int currentProgress = (int) (current * 100 / total);
                setProgressDialog(currentProgress);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                L.d("reply: " + responseInfo.result);
                String response = responseInfo.result;
                if (!TextUtils.isEmpty(response)) {
                    if (response.contains("sessiontimeout")) {
                        autoLogin();
                        T.showShort(mContext, "登录超时");
                    } else {
                        onUploadSuccess.updateUI(response);
                    }
                } else {
                    T.showShort(mContext, "上传失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                L.d(error.getExceptionCode() + ":" + msg);
                T.showShort(mContext, "上传失败");
            }
        });
    }


    /**
     * Posts the push user ID and channel ID to the server along with the saved login name. Success
     * is only logged and failures are ignored.
     */
    public void bindBaiduPush() {
        String url = String.format("%s/handler/MobileInterface.ashx", MobileApplication.Url);
        // Index 0 is sent as "userid" and index 1 as "channelid".
        String[] mUseridAndChannelId = sps.getUseridAndChannelId(mContext);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("operatetype", "baidupushbind");
        params.addQueryStringParameter("loginname", sps.getStringByKey("username", ""));
        params.addQueryStringParameter("userid", mUseridAndChannelId[0]);
        params.addQueryStringParameter("channelid", mUseridAndChannelId[1]);
        params.addQueryStringParameter("device", "3");
        MobileApplication.http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("bindBaiduPush", responseInfo.result);
            }
        });
    }


    /**
     * Same request as bindBaiduPush with the unbind operation and without the "device" parameter.
     * Success is only logged and failures are ignored.
     */
    public void unBindBaiduPush() {
        String url = String.format("%s/handler/MobileInterface.ashx", MobileApplication.Url);
        String[] mUseridAndChannelId = sps.getUseridAndChannelId(mContext);

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("operatetype", "baidupushunbind");
        params.addQueryStringParameter("loginname", sps.getStringByKey("username", ""));
        params.addQueryStringParameter("userid", mUseridAndChannelId[0]);
        params.addQueryStringParameter("channelid", mUseridAndChannelId[1]);
        MobileApplication.http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("unBindBaiduPush", responseInfo.result);
            }
        });
    }
}
