package com.dorlavia.mobile.office.flowmg.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.net.MyHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Hex;
import org.holoeverywhere.preference.PreferenceManager;
import org.json.JSONObject;

public class DataUtils {
    private static final String TAG = DataUtils.class.getSimpleName();

    public static String destorySession() {
        String result = "";
        HttpClient client = IntegratedHttpClient.getHttpClient();
        HttpGet request;

        try {
            request = new HttpGet(Constrants.ROOT_URL + "/handler/GetDomainParm.ashx");
            Log.d(TAG, "destorySession url:"
                    + Constrants.ROOT_URL + "/handler/GetDomainParm.ashx");
            HttpResponse response = client.execute(request);
            if (200 == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + result);
                if (result != null && !"".equalsIgnoreCase(result.trim())) {
                    return result;
                } else {
                    result = "";
                }
            } else if (403 == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public static SpVerify retrieveSoftwareInfo() {

        SpVerify spVerify = null;
        InputStream is = null;
        SharedPreferencesUtils sps = new SharedPreferencesUtils(MobileApplication.mContext, "FlowMng");
        sps.setStringByKey("FlowAppIsH5", "");
        HttpClient client = MyHttpClient.getNewHttpClient();
        HttpPost request;

        try {
            request = new HttpPost(String.format("%s/handler/GetDomainParm.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:"
                    + String.format("%s/handler/GetDomainParm.ashx", Constrants.ROOT_URL));
            setHeader(request);

            HttpResponse response = client.execute(request);
            if (200 == response.getStatusLine().getStatusCode()) {
                String result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + result);
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }

                try {
                    spVerify = new SpVerify();
                    JSONObject jo = new JSONObject(result);
                    spVerify.strcheck = jo.optString("strcheck");
                    String domains = jo.optString("strdomain");
                    String SysVer = jo.optString("sysVer");
                    PrefUtils.saveSysVer(MobileApplication.mContext, SysVer);
                    if ("10".equalsIgnoreCase(SysVer)) {
                        if (domains != null && !"".equalsIgnoreCase(domains.trim())) {
                            String[] s = domains.split(";");
                            for (String str : s) {
                                String[] s1 = str.split("\\|");
                                String dm = s1[2];
                                String ip = s1[1];
                                String dName = s1[0];
                                String[] dms = new String[]{dm, ip, dName};
                                spVerify.strdomain.add(dms);
                            }
                        }
                    } else {
                        if (domains != null && !"".equalsIgnoreCase(domains.trim())) {
                            String[] s = domains.split(";");
                            for (String str : s) {
                                String dm = str.substring(0, str.indexOf("("));
                                String ip = str.substring(str.indexOf("(") + 1, str.length() - 1);
                                String[] dms = new String[]{dm, ip};
                                spVerify.strdomain.add(dms);
                            }
                        }
                    }

                    spVerify.strDomainSource = jo.optString("strdomain");
                    spVerify.username = jo.optString("username");
                    spVerify.showdownloadclient = jo.optString("showdownloadclient");
                    spVerify.showdownloadandroidflow = jo.optString("showdownloadandroidflow");
                    spVerify.androidflowversion = jo.optString("androidflowversion");
                    sps.setStringByKey("FlowAppIsH5", jo.optString("FlowAppIsH5"));
                    MobileApplication.LoginVerifyCodeForMobile = jo.optString("LoginVerifyCodeForMobile");
                    String IsUpdateMobileApiUrl = jo.optString("IsUpdateMobileApiUrl");
                    String NewMobileApiUrl = jo.optString("NewMobileApiUrl");
                    // 尝试验证检查是否需要更新MobileApiUrl
                    checkUpdateApiUrl(IsUpdateMobileApiUrl, NewMobileApiUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (500 == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
            } else if (403 == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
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

        return spVerify;
    }

    public static SpVerify checkServerStatu(String serverPath) {

        SpVerify spVerify = null;
        InputStream is = null;
        HttpClient client = IntegratedHttpClient.getHttpClient();
        HttpPost request;

        try {
            request = new HttpPost(serverPath);
            Log.d(TAG, "request url:" + serverPath);

            setHeader(request);

            HttpResponse response = client.execute(request);
            if (200 == response.getStatusLine().getStatusCode()) {
                String result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + result);
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }

                try {
                    spVerify = new SpVerify();
                    JSONObject jo = new JSONObject(result);
                    spVerify.strcheck = jo.optString("strcheck");
                    String domains = jo.optString("strdomain");
                    String SysVer = jo.optString("sysVer");
                    PrefUtils.saveSysVer(MobileApplication.mContext, SysVer);
                    if ("10".equalsIgnoreCase(SysVer)) {
                        if (domains != null && !"".equalsIgnoreCase(domains.trim())) {
                            String[] s = domains.split(";");
                            for (String str : s) {
                                String[] s1 = str.split("\\|");
                                String dm = s1[2];
                                String ip = s1[1];
                                String dName = s1[0];
                                String[] dms = new String[]{dm, ip, dName};
                                spVerify.strdomain.add(dms);
                            }
                        }
                    } else {
                        if (domains != null && !"".equalsIgnoreCase(domains.trim())) {
                            String[] s = domains.split(";");
                            for (String str : s) {
                                String dm = str.substring(0, str.indexOf("("));
                                String ip = str.substring(str.indexOf("(") + 1, str.length() - 1);
                                String[] dms = new String[]{dm, ip};
                                spVerify.strdomain.add(dms);
                            }
                        }
                    }

                    spVerify.strDomainSource = jo.optString("strdomain");
                    spVerify.username = jo.optString("username");
                    spVerify.showdownloadclient = jo.optString("showdownloadclient");
                    spVerify.showdownloadandroidflow = jo.optString("showdownloadandroidflow");
                    spVerify.androidflowversion = jo.optString("androidflowversion");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (500 == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
            } else if (403 == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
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

        return spVerify;
    }

    public static Void loginSystem(String username, String password, String domainCheck,
                                   String domainName) {

        return loginSystem(username, password, domainCheck, domainName, true);
    }

    public static Void loginSystem(String username, String password, String domainCheck,
                                   String domainName, Boolean autoLogin) {
        InputStream is = null;
        HttpClient client = IntegratedHttpClient.getHttpClient();
        HttpPost request;

        try {
            request = new HttpPost(String.format("%s/handler/Login.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/Login.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "username:" + username + "...domainCheck:" + domainCheck + "...domainName:" + domainName);

            setHeader(request);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("loginname", username));

            String domainAddr = "";
            String SysVer = PrefUtils.getSysVer(MobileApplication.mContext);
            try {
                if ("10".equalsIgnoreCase(SysVer)) {
                    AES aes = new AES();
                    byte[] enc = aes.encrypt(password.getBytes());
                    password = new String(Hex.encode(enc));

                    SpVerify spVerify = PrefUtils.loadSplashSpVerify(MobileApplication.mContext);
                    if (spVerify != null) {
                        for (int i = 0; i < spVerify.strdomain.size(); i++) {
                            if (spVerify.strdomain.get(i)[1].equalsIgnoreCase(domainName)) {
                                domainName = spVerify.strdomain.get(i)[0];
                                domainAddr = spVerify.strdomain.get(i)[1];
                                break;
                            }
                        }
                    }

                    nameValuePairs.add(new BasicNameValuePair("langType", httpLanguage(MobileApplication.mContext)));
                    nameValuePairs.add(new BasicNameValuePair("domainAddr", domainAddr));
                }

                if ("1".equalsIgnoreCase(MobileApplication.LoginVerifyCodeForMobile) && !autoLogin) {
                    AES aes = new AES();
                    byte[] enc_verifycode = aes.encrypt(MobileApplication.login_verifycode.getBytes());
                    String aes_verifycode = new String(Hex.encode(enc_verifycode));
                    Log.d(TAG, "aes_verifycode:" + aes_verifycode);
                    nameValuePairs.add(new BasicNameValuePair("verifycode", aes_verifycode));
                    nameValuePairs.add(new BasicNameValuePair("loginVerifyCode", "1"));
                }
                nameValuePairs.add(new BasicNameValuePair("loginpwd", password));
                nameValuePairs.add(new BasicNameValuePair("domaincheck", domainCheck));
                nameValuePairs.add(new BasicNameValuePair("domainname", domainName));
                nameValuePairs.add(new BasicNameValuePair("intekeylanguage", httpLanguage(MobileApplication.mContext)));
                //设备绑定信息
                nameValuePairs.add(new BasicNameValuePair("loginBindInfo", MobileApplication.deviceId));
                // app 版本号
                nameValuePairs.add(new BasicNameValuePair("appVersion", MobileApplication.APP_VERSION_NAME));
                // 设备id
                nameValuePairs.add(new BasicNameValuePair("deviceId", MobileApplication.deviceId));

                request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            HttpResponse response = client.execute(request);
            if (200 == response.getStatusLine().getStatusCode()) {
                String result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + result);
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }

                JSONObject jo = new JSONObject(result);
                String loginStatu = jo.optString("success");
                if (TextUtils.isEmpty(loginStatu)) loginStatu = "-2000";
                int ls;
                try {
                    ls = Integer.parseInt(loginStatu);
                } catch (Exception e) {
                    ls = -1999;
                    e.printStackTrace();
                }

                if ("10".equalsIgnoreCase(SysVer) && ls > 0) {
                    UserInfo.getInstance().setSuccess("1");
                } else {
                    UserInfo.getInstance().setSuccess(ls + "");
                }

                UserInfo.getInstance().setFlowAllowEDSUFFIX(jo.optString("FlowAllowEDSUFFIX"));

                if ("10".equalsIgnoreCase(SysVer)) {
                    UserInfo.getInstance().setUserName(jo.optString("userName"));
                    UserInfo.getInstance().setUserPower(jo.optString("userPower"));
                } else {
                    UserInfo.getInstance().setUserName(jo.optString("UserName"));
                    UserInfo.getInstance().setUserPower(jo.optString("UserPower"));
                }

                UserInfo.getInstance().setNeedDeptKey(jo.optString("NeedDeptKey"));
                UserInfo.getInstance().setNeedFileLevel(jo.optString("NeedFileLevel"));
                UserInfo.getInstance().setTotalFreeSpace(jo.optString("TotalFreeSpace"));
                UserInfo.getInstance().setPasswordTip(jo.optString("PasswordTip"));
                if ("-40".equalsIgnoreCase(jo.optString("PasswordTip"))) {
                    UserInfo.getInstance().setPasswordTipError(jo.optString("PasswordTipError"));
                }

                UserInfo.getInstance().setDomainName(domainName);
                UserInfo.getInstance().setDomainCheck(domainCheck);
                UserInfo.getInstance().setApiKey(jo.optString("ApiKey"));
                UserInfo.getInstance().setFlowPushNotification(jo.optString("FlowPushNotification"));
                UserInfo.getInstance().setTrial(jo.optString("Trial"));
                UserInfo.getInstance().setUploadServerUrl(jo.optString("uploadServerUrl"));
                UserInfo.getInstance().setMessage(jo.optString("message"));

                UserInfo.getInstance().setAllowLogin(jo.optString("AllowLogin"));
                UserInfo.getInstance().setLoginMessage(jo.optString("LoginMessage"));

            } else if (500 == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
            } else if (403 == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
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

        return null;
    }

    /**
     * 校验是否需要更新MobileApiUrl
     */
    public static void checkUpdateApiUrl(String IsUpdateMobileApiUrl, String NewMobileApiUrl) {
        if ("1".equalsIgnoreCase(IsUpdateMobileApiUrl) && !TextUtils.isEmpty(NewMobileApiUrl)) {
            // 拆解出各个参数：http、ip、port、vdir
            String[] u = NewMobileApiUrl.split("/");
            if (u.length == 4) {
                String http = u[0].substring(0, u[0].length() - 1);
                String[] p = u[2].split(":");
                String ip = p[0];
                String port = "80";
                if (p.length == 2) {
                    port = p[1];
                } else {// 无port值
                    if (NewMobileApiUrl.contains("http:"))
                        port = "80";
                    else if (NewMobileApiUrl.contains("https:")) port = "443";
                }
                String vdir = u[3];

                // 读取配置差异
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MobileApplication.mContext);
                String sp_http = sp.getString("http", "http");
                String sp_ip = sp.getString("IP", Constrants.ip);
                String sp_port = sp.getString("PORT", Constrants.port);
                String sp_vdir = sp.getString("VIR_DIR", Constrants.VIR_DIR);

                if (!http.equals(sp_http) || !ip.equals(sp_ip) || !port.equals(sp_port) || !vdir.equals(sp_vdir)) {
                    // 更新MobileApiUrl配置:http、ip以及port,vdir
                    PrefUtils.setHttpOrHttps(MobileApplication.mContext, http);
                    PrefUtils.saveIpPortConfig(MobileApplication.mContext, ip, port, vdir);
                    PrefUtils.initIPConfig(MobileApplication.mContext);

                    // 重新获取SP
                    retrieveSoftwareInfo();
                }

            }

        }
    }


}
