/*
 * Posts UTF-8 form fields to the server's .ashx handlers under Constrants.ROOT_URL and turns the
 * JSON replies into model objects, string arrays or plain status strings; each call blocks on the
 * calling thread and catches its own exceptions, answering with null, an empty result or a partly
 * filled object. loginSystem and loginAuth depend on what retrieveSoftwareInfo or checkServerStatu
 * last saved through PrefUtils: the server version string and the domain list, which pick the
 * login field names, the password encoding and the domain mapping. loginSystem reports its outcome
 * through the UserInfo singleton, not its return value. Most data requests check the reply's
 * "success" field for "sessiontimeout"; they then either log in again with the credentials held by
 * UserInfo and repeat themselves recursively, when Constrants.autoLogin is set, or send a
 * session-timeout broadcast.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.logic.CookieManager;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyUser;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowNodeInfo;
import com.dorlavia.mobile.office.flowmg.model.MailEntry;
import com.dorlavia.mobile.office.flowmg.model.MailInfo;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UnitMacAddress;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.net.MyHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Hex;
import org.holoeverywhere.preference.PreferenceManager;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call builds its own form POST through the shared client from IntegratedHttpClient and
 * parses the JSON reply. Failures end in the catch and give the method's fallback value.
 * 
 * Static helpers that post form requests to the server's .ashx handlers and turn the JSON replies
 * into model objects or plain strings.
 * 
 * Blocking HTTP POST helpers for the flow handlers. Each call runs on the caller's thread and
 * answers session timeouts by logging in again or broadcasting.
 * 
 * Static helpers that POST UTF-8 form fields to the server handlers and return the reply's
 * "success" field as a string, or null when there is no usable reply.
 * 
 * 各种数据工具类
 * 
 * Static helpers that post form requests to the server's handler pages and read a JSON reply.
 * Every method shares the same session-timeout handling: optionally log in again, then repeat the
 * same request.
 * 
 * 数据工具类，通过网络接口访问获取数据。<br>
 * Note:该类中的网络请求方法需要异步执行。
 * 
 * Static helpers that post form-encoded requests to the server's .ashx handlers. Every request
 * method returns null instead of throwing, whether the cause is a network error, a non-200 status,
 * a blank body, unparsable JSON or a session timeout that cannot be recovered.
 */
public class DataUtils {
    /**
     * Log tag for the request URLs and, for most methods, the full response bodies.
     */
    private static final String TAG = DataUtils.class.getSimpleName();

    /**
     * Sends a plain GET, with no User-Agent from setHeader, to the domain-parameter handler
     * through the shared client. It returns the raw body text when it is non-blank, and "" for a
     * blank body, a non-200 status or an exception. The reply is not parsed.
     */
    public static String destorySession() {
        String result = "";
        HttpClient client = IntegratedHttpClient.getHttpClient();
        HttpGet request;

        try {
            request = new HttpGet(Constrants.ROOT_URL + "/handler/GetDomainParm.ashx");
            Log.d(TAG, "destorySession url:"
                    + Constrants.ROOT_URL + "/handler/GetDomainParm.ashx");
            HttpResponse response = client.execute(request);
            // Only a 200 reply can yield a body. A 403 just logs through catchCookieFaild, and a
            // 500 gets no special handling, so both end with "".
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + result);
                // A body made only of whitespace counts as empty, so callers never see it; result
                // is reset to "" instead.
                if (result != null && !"".equalsIgnoreCase(result.trim())) {
                    return result;
                } else {
                    result = "";
                }
            } else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Fetches the server's software parameters and returns them as an SpVerify, or null on a blank
     * body, non-200 status or request failure. Along the way it saves the version string through
     * PrefUtils, stores the FlowAppIsH5 flag and LoginVerifyCodeForMobile, and may rewrite the
     * stored server address through checkUpdateApiUrl. A parse error after the SpVerify has been
     * created returns that object partly filled.
     */
    public static SpVerify retrieveSoftwareInfo() {

        SpVerify spVerify = null;
        InputStream is = null;
        // The FlowMng preference file holds the FlowAppIsH5 flag that this method refreshes.
        SharedPreferencesUtils sps = new SharedPreferencesUtils(MobileApplication.mContext, "FlowMng");
        // Cleared before the request, so a failed or blank reply leaves the flag as "" and not a
        // value from an earlier session.
        sps.setStringByKey("FlowAppIsH5", "");
        // Builds a fresh client from MyHttpClient instead of the shared IntegratedHttpClient one
        // that the other requests in this class use.
        HttpClient client = MyHttpClient.getNewHttpClient();
        HttpPost request;

        try {
            request = new HttpPost(String.format("%s/handler/GetDomainParm.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:"
                    + String.format("%s/handler/GetDomainParm.ashx", Constrants.ROOT_URL));
            // Adds the User-Agent header that each POST in this class sends.
            setHeader(request);

            HttpResponse response = client.execute(request);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                String result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + result);
                // A blank body returns null. FlowAppIsH5 stays cleared and no version string is
                // saved.
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }

                try {
                    // Created before any parsing. If parsing throws, the inner catch swallows it
                    // and the object is returned with only the fields set so far; the fields after
                    // the failing step, FlowAppIsH5 and the address check are skipped.
                    spVerify = new SpVerify();
                    JSONObject jo = new JSONObject(result);
                    spVerify.strcheck = jo.optString("strcheck");
                    String domains = jo.optString("strdomain");
                    String SysVer = jo.optString("sysVer");
                    // Saved before the domain list is parsed, so the version is stored even when
                    // the domain parsing below throws. loginSystem, loginAuth, retrievFlowList and
                    // flowSearchPowerTemplateDetail read it back from PrefUtils.
                    PrefUtils.saveSysVer(MobileApplication.mContext, SysVer);
                    // With version "10", strdomain is a ";"-separated list of "|"-separated
                    // triples. For "a|b|c;d|e|f" the list gets {"c","b","a"} and {"f","e","d"}. A
                    // part with fewer than three fields throws ArrayIndexOutOfBoundsException,
                    // which the inner catch swallows.
                    if ("10".equalsIgnoreCase(SysVer)) {
                        if (domains != null && !"".equalsIgnoreCase(domains.trim())) {
                            String[] s = domains.split(";");
                            for (String str : s) {
                                // The bar is escaped because String.split takes a regular
                                // expression; an unescaped "|" matches the empty string and would
                                // split between every character.
                                String[] s1 = str.split("\\|");
                                String dm = s1[2];
                                String ip = s1[1];
                                String dName = s1[0];
                                // Stored in reverse order, so index 1 holds the middle field in
                                // both formats. loginSystem matches the chosen domain against that
                                // index.
                                String[] dms = new String[]{dm, ip, dName};
                                spVerify.strdomain.add(dms);
                            }
                        }
                    } else {
                        if (domains != null && !"".equalsIgnoreCase(domains.trim())) {
                            String[] s = domains.split(";");
                            for (String str : s) {
                                // For any other version each part has the form "name(value)".
                                // "alpha(beta)" gives {"alpha", "beta"}, and the last character is
                                // always dropped as the closing bracket. A part without "(" makes
                                // substring throw StringIndexOutOfBoundsException, which lands in
                                // the inner catch.
                                String dm = str.substring(0, str.indexOf("("));
                                String ip = str.substring(str.indexOf("(") + 1, str.length() - 1);
                                String[] dms = new String[]{dm, ip};
                                spVerify.strdomain.add(dms);
                            }
                        }
                    }

                    // Keeps the unsplit domain text next to the parsed list.
                    spVerify.strDomainSource = jo.optString("strdomain");
                    spVerify.username = jo.optString("username");
                    spVerify.showdownloadclient = jo.optString("showdownloadclient");
                    spVerify.showdownloadandroidflow = jo.optString("showdownloadandroidflow");
                    spVerify.androidflowversion = jo.optString("androidflowversion");
                    // Read only after the fields above parse, so any earlier exception leaves the
                    // cleared "" in place.
                    sps.setStringByKey("FlowAppIsH5", jo.optString("FlowAppIsH5"));
                    // Kept in a static field. loginSystem sends the encrypted verify code only
                    // when this value is "1" and the login is not automatic.
                    MobileApplication.LoginVerifyCodeForMobile = jo.optString("LoginVerifyCodeForMobile");
                    // These two values decide whether checkUpdateApiUrl rewrites the stored
                    // protocol, host, port and directory.
                    String IsUpdateMobileApiUrl = jo.optString("IsUpdateMobileApiUrl");
                    String NewMobileApiUrl = jo.optString("NewMobileApiUrl");
                    // 尝试验证检查是否需要更新MobileApiUrl
                    checkUpdateApiUrl(IsUpdateMobileApiUrl, NewMobileApiUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
                // For a 500 the error body is logged. Assigning the stream to is lets the finally
                // block close it.
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is = response.getEntity().getContent()));
            } else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // is is only non-null after the 500 branch ran; the 200 branch reads the body through
            // EntityUtils.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null when the status was not 200, the body was blank or the request threw.
        return spVerify;
    }

    /**
     * Does the same parse as retrieveSoftwareInfo, but posts to a full URL that the caller
     * supplies and uses the shared client. This lets a server address be checked before it is
     * saved. It saves the version string through PrefUtils as well. It leaves FlowAppIsH5,
     * LoginVerifyCodeForMobile and the stored API address untouched.
     */
    public static SpVerify checkServerStatu(String serverPath) {

        SpVerify spVerify = null;
        InputStream is = null;
        HttpClient client = IntegratedHttpClient.getHttpClient();
        HttpPost request;

        try {
            // serverPath is used as the complete request URL, handler path included; nothing is
            // added to it.
            request = new HttpPost(serverPath);
            Log.d(TAG, "request url:" + serverPath);

            setHeader(request);

            HttpResponse response = client.execute(request);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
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
                    // This overwrites the saved version with the one from the server being
                    // checked, even if that server is never adopted.
                    PrefUtils.saveSysVer(MobileApplication.mContext, SysVer);
                    // Same two domain formats as retrieveSoftwareInfo: "|"-separated triples
                    // stored in reverse order for version "10", and "name(value)" pairs otherwise.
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

                    // The parse ends here. Unlike retrieveSoftwareInfo, no preference or static
                    // login field is touched and no address check runs.
                    spVerify.strDomainSource = jo.optString("strdomain");
                    spVerify.username = jo.optString("username");
                    spVerify.showdownloadclient = jo.optString("showdownloadclient");
                    spVerify.showdownloadandroidflow = jo.optString("showdownloadandroidflow");
                    spVerify.androidflowversion = jo.optString("androidflowversion");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is = response.getEntity().getContent()));
            } else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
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

    /**
     * Convenience form for background re-logins; it passes autoLogin = true, so the verify code is
     * never sent from here.
     */
    public static Void loginSystem(String username, String password, String domainCheck,
                                   String domainName) {

        return loginSystem(username, password, domainCheck, domainName, true);
    }

    /**
     * Posts the login form and writes the outcome into the UserInfo singleton. It always returns
     * null; callers read UserInfo.getInstance().getSuccess(), where "1" means logged in. The
     * session-timeout paths throughout this class call the four-argument form with the credentials
     * stored in UserInfo and then repeat their own request.
     */
    public static Void loginSystem(String username, String password, String domainCheck,
                                   String domainName, Boolean autoLogin) {
        // Cleared first, so a failed request leaves it empty rather than an earlier answer.
        UserInfo.getInstance().setSuccess("");
        InputStream is = null;
        // Uses the shared client, so a session set up here serves the later requests made through
        // IntegratedHttpClient.
        HttpClient client = IntegratedHttpClient.getHttpClient();
        HttpPost request;

        try {
            request = new HttpPost(String.format("%s/handler/Login.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/Login.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "username:" + username + "...domainCheck:" + domainCheck + "...domainName:" + domainName);

            setHeader(request);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("loginname", username));

            // Stays "" unless version "10" finds the chosen domain in the saved list.
            String domainAddr = "";
            // The version saved by retrieveSoftwareInfo or checkServerStatu decides the password
            // encoding, the extra fields and which reply keys are read.
            String SysVer = PrefUtils.getSysVer(MobileApplication.mContext);
            try {
                if ("10".equalsIgnoreCase(SysVer)) {
                    // For version "10" the password bytes are encrypted with AES and hex-encoded,
                    // so loginpwd carries the hex text and not the plain password.
                    AES aes = new AES();
                    byte[] enc = aes.encrypt(password.getBytes());
                    password = new String(Hex.encode(enc));

                    // Uses the domain list saved from the splash-time reply. When nothing is
                    // saved, domainName is sent unchanged and domainAddr stays "".
                    SpVerify spVerify = PrefUtils.loadSplashSpVerify(MobileApplication.mContext);
                    if (spVerify != null) {
                        for (int i = 0; i < spVerify.strdomain.size(); i++) {
                            // Compares the chosen name with index 1 of each saved entry, ignoring
                            // case, and stops at the first match. For the entry {"c","b","a"} and
                            // domainName "B", the form gets domainname "c" and domainAddr "b".
                            if (spVerify.strdomain.get(i)[1].equalsIgnoreCase(domainName)) {
                                domainName = spVerify.strdomain.get(i)[0];
                                domainAddr = spVerify.strdomain.get(i)[1];
                                break;
                            }
                        }
                    }

                    // Sends the same CH/EN code that intekeylanguage carries below.
                    nameValuePairs.add(new BasicNameValuePair("langType", httpLanguage(MobileApplication.mContext)));
                    nameValuePairs.add(new BasicNameValuePair("domainAddr", domainAddr));
                }

                // Adds the encrypted verify code only when the server asked for one ("1") and the
                // login was started by the user. A null autoLogin throws NullPointerException on
                // unboxing; the catch below returns null before any request is sent.
                if ("1".equalsIgnoreCase(MobileApplication.LoginVerifyCodeForMobile) && !autoLogin) {
                    AES aes = new AES();
                    // login_verifycode comes from a static field, so the code the user typed must
                    // be stored there before this call; a null value throws and ends in the catch
                    // below.
                    byte[] enc_verifycode = aes.encrypt(MobileApplication.login_verifycode.getBytes());
                    String aes_verifycode = new String(Hex.encode(enc_verifycode));
                    Log.d(TAG, "aes_verifycode:" + aes_verifycode);
                    nameValuePairs.add(new BasicNameValuePair("verifycode", aes_verifycode));
                    nameValuePairs.add(new BasicNameValuePair("loginVerifyCode", "1"));
                }
                // The hex-encoded cipher text for version "10", the caller's plain text otherwise.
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

                // Builds the form entity here, inside this try, so an encoding failure also ends
                // in the early return.
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The request runs outside the inner try. A network failure lands in the outer catch,
            // which also leaves success as "".
            HttpResponse response = client.execute(request);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                String result = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + result);
                // A blank body returns with success still "".
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }

                JSONObject jo = new JSONObject(result);
                String loginStatu = jo.optString("success");
                // An empty "success" becomes -2000 and a non-numeric one becomes -1999, so a
                // number is always stored. For example "" ends as "-2000" and "ok" as "-1999".
                if (TextUtils.isEmpty(loginStatu)) loginStatu = "-2000";
                int ls;
                try {
                    ls = Integer.parseInt(loginStatu);
                } catch (Exception e) {
                    ls = -1999;
                    e.printStackTrace();
                }

                // For version "10" any positive code counts as success: "5" is stored as "1". For
                // other versions the code is stored as parsed, so only an actual "1" means success
                // there.
                if ("10".equalsIgnoreCase(SysVer) && ls > 0) {
                    UserInfo.getInstance().setSuccess("1");
                } else {
                    UserInfo.getInstance().setSuccess(ls + "");
                }

                UserInfo.getInstance().setFlowAllowEDSUFFIX(jo.optString("FlowAllowEDSUFFIX"));

                // Version "10" replies use lower-camel keys for the name and power; other versions
                // use capitalised keys.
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
                // The error text is copied only when the tip code is "-40"; for any other code the
                // stored error text is left as it was.
                if ("-40".equalsIgnoreCase(jo.optString("PasswordTip"))) {
                    UserInfo.getInstance().setPasswordTipError(jo.optString("PasswordTipError"));
                }

                // Stores the name after the domain mapping above, so re-logins send the mapped
                // value again.
                UserInfo.getInstance().setDomainName(domainName);
                UserInfo.getInstance().setDomainCheck(domainCheck);
                UserInfo.getInstance().setApiKey(jo.optString("ApiKey"));
                UserInfo.getInstance().setFlowPushNotification(jo.optString("FlowPushNotification"));
                UserInfo.getInstance().setTrial(jo.optString("Trial"));
                UserInfo.getInstance().setUploadServerUrl(jo.optString("uploadServerUrl"));
                UserInfo.getInstance().setMessage(jo.optString("message"));

                UserInfo.getInstance().setAllowLogin(jo.optString("AllowLogin"));
                UserInfo.getInstance().setLoginMessage(jo.optString("LoginMessage"));

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
                // A 500 logs the error body and leaves success as "".
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is = response.getEntity().getContent()));
            } else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
                // A 403 only logs; success stays "".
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

        // Always null; the outcome is in UserInfo.
        return null;
    }

    /**
     * 校验是否需要更新MobileApiUrl
     */
    public static void checkUpdateApiUrl(String IsUpdateMobileApiUrl, String NewMobileApiUrl) {
        // Acts only when the flag is exactly "1", ignoring case, and a new URL is present;
        // otherwise nothing changes.
        if ("1".equalsIgnoreCase(IsUpdateMobileApiUrl) && !TextUtils.isEmpty(NewMobileApiUrl)) {
            // 拆解出各个参数：http、ip、port、vdir
            String[] u = NewMobileApiUrl.split("/");
            if (u.length == 4) {
                // Drops the trailing colon of the scheme: "https:" becomes "https".
                String http = u[0].substring(0, u[0].length() - 1);
                // "host:8443" splits into host "host" and port "8443". Without a colon the port is
                // taken from the scheme below.
                String[] p = u[2].split(":");
                String ip = p[0];
                String port = "80";
                if (p.length == 2) {
                    port = p[1];
                } else {// 无port值
                    // Falls back to 80 for "http:" and 443 for "https:". "http:" is not a
                    // substring of "https:", so the two tests cannot both match.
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

                // Any one differing part triggers the rewrite. When all four match, nothing is
                // saved and no new request is made.
                if (!http.equals(sp_http) || !ip.equals(sp_ip) || !port.equals(sp_port) || !vdir.equals(sp_vdir)) {
                    // 更新MobileApiUrl配置:http、ip以及port,vdir
                    PrefUtils.setHttpOrHttps(MobileApplication.mContext, http);
                    PrefUtils.saveIpPortConfig(MobileApplication.mContext, ip, port, vdir);
                    // Saves the scheme and address, then reloads the configuration before
                    // retrieveSoftwareInfo runs again against the new address. That call reaches
                    // this method again; it stops once the stored parts match the reply.
                    PrefUtils.initIPConfig(MobileApplication.mContext);

                    // 重新获取SP
                    retrieveSoftwareInfo();
                }

            }

        }
    }

	/**
	 *  登录认证
	 */
	public static String loginAuth(String loginName, String password,String domainCheck, String domainName){
		// Posts the same login form as loginSystem, without the verify code, and on success
		// returns the Set-Cookie header text instead of filling UserInfo. It returns null for a
		// non-200 status, a blank body, a failed login, a missing header or any exception.
		String result = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		HttpResponse response;
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/Login.ashx", Constrants.ROOT_URL));
			Log.d(TAG,"request url:" + String.format("%s/handler/Login.ashx",Constrants.ROOT_URL));
			Log.d(TAG,"username:" + loginName + "...domainCheck:" + domainCheck + "...domainName:" + domainName);
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// 用户名
			nameValuePairs.add(new BasicNameValuePair("loginname", loginName));
			String theDomainAddr = "";

			// 自适应新版本
			String SysVer = PrefUtils.getSysVer(MobileApplication.mContext);
			// Same version-"10" handling as loginSystem: hex-encoded encrypted password, a domain
			// lookup on index 1 of the saved list, and the langType and domainAddr fields.
			if ("10".equalsIgnoreCase(SysVer)) {
				AES aes = new AES();
				byte[] src = password.getBytes();
				byte[] mdec = aes.encrypt(src);
				String strHex = new String(Hex.encode(mdec));
				password = strHex;
				SpVerify spVerify = PrefUtils.loadSplashSpVerify(MobileApplication.mContext);
				if (spVerify != null) {
					for (int i = 0; i < spVerify.strdomain.size(); i++) {
						if (spVerify.strdomain.get(i)[1].equalsIgnoreCase(domainName)) {
							domainName = spVerify.strdomain.get(i)[0];
							theDomainAddr = spVerify.strdomain.get(i)[1];
							break;
						}
					}
				}

				nameValuePairs.add(new BasicNameValuePair("langType", httpLanguage(MobileApplication.mContext)));
				nameValuePairs.add(new BasicNameValuePair("domainAddr", theDomainAddr));
			}
			// 密码
			nameValuePairs.add(new BasicNameValuePair("loginpwd", password));
			// 是否启用域认证
			nameValuePairs.add(new BasicNameValuePair("domaincheck",domainCheck));
			// 域名名称
			nameValuePairs.add(new BasicNameValuePair("domainname",domainName));
			// 获取系统语言
			nameValuePairs.add(new BasicNameValuePair("intekeylanguage",httpLanguage(MobileApplication.mContext)));
			// 登陆绑定信息
			nameValuePairs.add(new BasicNameValuePair("loginBindInfo",MobileApplication.deviceId));

			nameValuePairs.add(new BasicNameValuePair("appVersion",MobileApplication.APP_VERSION_NAME));

			nameValuePairs.add(new BasicNameValuePair("deviceId",MobileApplication.deviceId));


			// The fields go out UTF-8 form-encoded; the field set matches loginSystem minus the
			// verify-code pair.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG,"result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {
					JSONObject jo = new JSONObject(result);
					// getString throws when "success" is missing, so such a reply ends in the
					// catch and returns null.
					String success = jo.getString("success");

					if (TextUtils.isEmpty(success)) {
						success = "-2000";
					}
					// The same fallback values as loginSystem: "" becomes "-2000", and text that
					// does not parse leaves -1999.
					int num = -1999;
					try {
						num = Integer.parseInt(success);
					} catch (Exception e) {
						num = -1999;
						e.printStackTrace();
					}
					// For version "10", "7" becomes "1"; other versions must answer "1" itself.
					if ("10".equalsIgnoreCase(SysVer) && num > 0) {
						success = "1";
					}
					if("1".equalsIgnoreCase(success)){
						Log.i(TAG, "background login success");
						// getFirstHeader returns null when there is no Set-Cookie header. The
						// getValue call then throws, and the catch returns null.
						Header contentHeader = response.getFirstHeader("Set-Cookie");
						// The header text is taken back to its raw bytes as ISO-8859-1 and read
						// again as UTF-8, so UTF-8 bytes in the header come out as the intended
						// characters.
						result = new String(contentHeader.getValue().getBytes("ISO-8859-1"), "UTF-8");
						if(result != null && !"".equals(result)){
							return result;
						}else{
							return null;
						}
					}else{
						return null;
					}
				}else{
					return null;
				}
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取流程列表
	 */
	public static FlowListEntry retrievFlowList(String operatetype, int start, int limit, String conditions, String applystartdate, String applyenddate) {
		// Never returns null: failures give this empty entry, or one filled up to the point where
		// parsing stopped.
		FlowListEntry flowListEntry = new FlowListEntry();
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		HttpResponse response;
		InputStream inputStream = null;
		String result;
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			Log.d(TAG,"request url:" +String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// operatetype
			nameValuePairs.add(new BasicNameValuePair("operatetype", operatetype));
			// 数据开始点
			nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
			// 数据大小
			nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			// 自适应新版本
			String SysVer = PrefUtils.getSysVer(MobileApplication.mContext);
			// A fixed sort by TASKID descending is sent only when the saved version is not "10".
			if (!"10".equalsIgnoreCase(SysVer)) {
				nameValuePairs.add(new BasicNameValuePair("sortParam", "TASKID#DESC"));
			}
			// 过滤条件
			nameValuePairs.add(new BasicNameValuePair("conditions", conditions));
			// 前端传来的时间区间(开始)
			nameValuePairs.add(new BasicNameValuePair("applystartdate", applystartdate));
			// 前端传来的时间区间(结束)
			nameValuePairs.add(new BasicNameValuePair("applyenddate", applyenddate));
			// Fields are sent UTF-8 form-encoded; null filters are passed to BasicNameValuePair as
			// they come.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			response = httpClient.execute(httpPost);

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG,"result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {
					JSONObject jo = new JSONObject(result);
					String success = jo.optString("success");
					// optString returns "" for a missing key, never null, so this test cannot
					// throw.
					if (success.equalsIgnoreCase("sessiontimeout")) {
						Log.d(TAG,"sessionTimeout");
						if (Constrants.autoLogin) {
							// Cleared first so that a "1" left from an earlier login cannot pass
							// the check below when the re-login fails.
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(
									UserInfo.getInstance().getLoginUserName(),
									UserInfo.getInstance().getLoginPassword(),
									UserInfo.getInstance().getDomainCheck(),
									UserInfo.getInstance().getDomainName());
							// The retry happens only after a real success. Otherwise the empty
							// entry created above is returned.
							if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
								Log.d(TAG, "autologin success begin retriver data");
								// The retried call replaces the entry. If that call also meets a
								// timeout it goes through this same path again.
								flowListEntry = retrievFlowList(operatetype, start, limit,conditions,applystartdate,applyenddate);
							}
						}else{
							// Without auto-login the method broadcasts and returns the empty
							// entry.
							sendSessionTimeoutBroadcast();
						}
					}else{
						flowListEntry.totalCount = jo.optString("totalCount");
						flowListEntry.success = jo.optString("success");
						flowListEntry.error = jo.optString("error");
						flowListEntry.singleInfo = jo.optString("singleInfo");
						// A reply without "data" makes data.length() throw; the catch keeps the
						// entry, with the header fields set above and no tasks.
						JSONArray data = jo.optJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject tempJo = (JSONObject) data.get(i);
							// Empty objects in the array are skipped, so listEntries can hold
							// fewer tasks than the array has elements.
							if (tempJo.length() != 0) {
								// Task is an inner class, so each one is created through its
								// owning entry.
								FlowListEntry.Task task = flowListEntry.new Task();
								flowListEntry.listEntries.add(task);
								task.taskId = tempJo.optString("TASKID");
								task.taskType = tempJo.optString("TASKTYPE");
								task.title = tempJo.optString("TITLE");
								task.applicant = tempJo.optString("APPLICANT");
								task.appcontent = tempJo.optString("APPCONTENT");
								task.ishistory = tempJo.optString("ISHISTORY");
								task.apptime = tempJo.optString("APPTIME");
								task.taskstate = tempJo.optString("TASKSTATE");
								task.curstep = tempJo.optString("CURSTEP");
								task.cursetpcontent = tempJo.optString("CURSETPCONTENT");
								task.policyid = tempJo.optString("POLICYID");
								task.policyname = tempJo.optString("POLICYNAME");
								// 下载量
								task.downloadcnt = tempJo.optString("DOWNLOADCNT");
								task.remark = tempJo.optString("REMARK");
								task.mail_address = tempJo.optString("MAIL_ADDRESS");
								task.mail_title = tempJo.optString("MAIL_TITLE");
								task.mail_content = tempJo.optString("MAIL_CONTENT");
								task.mj_tofilelevel = tempJo.optString("MJ_TOFILELEVEL");
								task.my_tokey = tempJo.optString("MY_TOKEY");
								task.out_opentimes = tempJo.optString("OUT_OPENTIMES");
								task.out_deadline = tempJo.optString("OUT_DEADLINE");
								task.out_safeoption = tempJo.optString("OUT_SAFEOPTION");
								task.out_reciveid = tempJo.optString("OUT_RECIVEID");
								task.out_recivecorp = tempJo.optString("OUT_RECIVECORP");
								task.tran_recverids = tempJo.optString("TRAN_RECVERIDs");
							}
						}
					}
				}
			}else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(inputStream = response.getEntity().getContent()));
			}else if(HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()){
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Empty when the status was not 200 or the body was blank.
		return flowListEntry;
	}

	/**
	 * 查看历史
	 */
	public static String gotoHistory(String taskid, String taskstate) {
		// Sends the flowgotohistory action for one task and returns the reply's "success" text. It
		// returns "" when a session timeout cannot be recovered, and null for a non-200 status, a
		// blank body or an exception.
		String result = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		HttpResponse response;
		InputStream inputStream = null;
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			Log.d(TAG,"request url:" +String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			// taskid goes out with a trailing bar, e.g. "42" becomes "42|".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// operatetype
			nameValuePairs.add(new BasicNameValuePair("operatetype","flowgotohistory"));
			// taskid
			nameValuePairs.add(new BasicNameValuePair("taskid", taskid + "|"));
			nameValuePairs.add(new BasicNameValuePair("taskstate", taskstate));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG,"result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {
					JSONObject jo = new JSONObject(result);
					String success = jo.optString("success");
					if (success.equalsIgnoreCase("sessiontimeout")) {
						Log.d(TAG,"sessionTimeout");
						if (Constrants.autoLogin) {
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance()
									.getLoginUserName(), UserInfo
									.getInstance().getLoginPassword(),
									UserInfo.getInstance().getDomainCheck(), UserInfo
									.getInstance().getDomainName());
							if ("1".equalsIgnoreCase(UserInfo.getInstance()
									.getSuccess())) {
								Log.d(TAG, "autologin success begin retriver data");
								// The retried result is returned as it is, including "" or null.
								return gotoHistory(taskid, taskstate);
							}
							// The re-login failed: "" tells this apart from the null used for
							// transport failures.
							return "";
						} else {
							sendSessionTimeoutBroadcast();
							// "" also follows the broadcast, so callers see the same value as for
							// a failed re-login.
							return "";
						}
					} else {
						// Any non-timeout reply gives its "success" text, which is "" when the key
						// is missing.
						return jo.optString("success");
					}
				}
			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(inputStream = response.getEntity().getContent()));
			} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached after a non-200 status, a blank body or an exception.
		return null;
	}

	/**
	 * Lists the node records of one task through the flowlistnodeinfo action and returns them in a
	 * FlowNodeInfo. It returns null for a timeout that is not recovered, a non-200 status or a
	 * blank body.
	 */
	public static FlowNodeInfo queryFlowItemInfo(String taskid){
		FlowNodeInfo flowNodeInfo=null;
		InputStream in=null;
		HttpClient httpClient=IntegratedHttpClient.getHttpClient();
		try{
			HttpPost httpPost=new HttpPost(String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			Log.d(TAG,"request url:"+String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype","flowlistnodeinfo"));
			// Same trailing-bar format: "42" becomes "42|".
			nameValuePairs.add(new BasicNameValuePair("taskid", new StringBuilder(String.valueOf(taskid)).append("|").toString()));
			nameValuePairs.add(new BasicNameValuePair("start","0"));
			// Asks for up to 1000 nodes starting at 0, so all nodes come in one page unless there
			// are more.
			nameValuePairs.add(new BasicNameValuePair("limit","1000"));
			UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			httpPost.setEntity(urlEntity);
			HttpResponse response=httpClient.execute(httpPost);	
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {				
				String result=EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:"+result);
				if(null!=result && !"".equalsIgnoreCase(result.trim())){		
					JSONObject jsonObj=new JSONObject(result);
					String success=jsonObj.optString("success");
					if("sessiontimeout".equalsIgnoreCase(success)){
						Log.d(TAG, "sessionTimeout");
						// log in again and repeat the request once the session has expired
						if(Constrants.autoLogin){		
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
							   Log.d(TAG, "autologin success begin retriver data");
							   return queryFlowItemInfo(taskid);
							}
						}else{
						   // After the broadcast flowNodeInfo is still null, so null is returned.
						   sendSessionTimeoutBroadcast();
						}
					}else{
						// Created only for non-timeout replies; the header fields are copied
						// before the array is read.
						flowNodeInfo =new FlowNodeInfo();
						flowNodeInfo.totalCount=jsonObj.optString("totalCount");
						flowNodeInfo.success=jsonObj.optString("success");
						flowNodeInfo.error=jsonObj.optString("error");
						flowNodeInfo.singleInfo=jsonObj.optString("singleInfo");
						// A missing "data" makes jsonArray.length() throw; the catch returns the
						// object with header fields and no nodes. getJSONObject throws as well for
						// a non-object element.
						JSONArray jsonArray=jsonObj.optJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj=jsonArray.getJSONObject(i);
							FlowNodeInfo.NodeItem nodeItem=flowNodeInfo.new NodeItem();
							// Added to the list before its fields are set, so a failure part way
							// keeps the earlier items.
							flowNodeInfo.nodeItems.add(nodeItem);
							nodeItem.nodeid=obj.optString("NODEID");
							nodeItem.curstep=obj.optString("CURSTEP");
							nodeItem.checktype=obj.optString("CHECKTYPE");
							nodeItem.checker=obj.optString("CHECKER");
							nodeItem.checkreason=obj.optString("CHECKREASON");
							nodeItem.checkresult=obj.optString("CHECKRESULT");
							nodeItem.checktime=obj.optString("CHECKTIME");
						}				        
				    }
				}
				
		    }else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
	    	   String error=StringUtils.retrieveContent(in = response.getEntity().getContent());
	    	   Log.d(MobileApplication.APP_NAME,error);
		    }
			else if(HttpStatus.SC_FORBIDDEN==response.getStatusLine().getStatusCode()){
		    	DataUtils.catchCookieFaild();
		    }
		    
	    }catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	if(null!=in){
	    		try{
	    			in.close();
	    		}catch(IOException e){
	    			e.printStackTrace();
	    		}
	    	}
	    }
		// Null on every path that did not reach the parse above.
		return flowNodeInfo;
	}
	
	/**
	 * Deletes one task through the flowlistdelete action and returns {success, isapply} from the
	 * reply. It returns null for a timeout that is not recovered, a non-200 status, a blank body
	 * or an exception.
	 */
	public static String[] deleteFlowItem(String ismanagerdel,String taskid,String tasktitle){
		InputStream in=null;
		HttpClient httpClient=IntegratedHttpClient.getHttpClient();
		try{
			HttpPost httpPost=new HttpPost(String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			Log.d(TAG,"request url:"+String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype","flowlistdelete"));
			// Same trailing-bar format as the node query, e.g. "42|".
			nameValuePairs.add(new BasicNameValuePair("taskid", new StringBuilder(String.valueOf(taskid)).append("|").toString()));
			// tasktitle and ismanagerdel are passed through exactly as given.
			nameValuePairs.add(new BasicNameValuePair("tasktitle",tasktitle));
			nameValuePairs.add(new BasicNameValuePair("ismanagerdel",ismanagerdel));
			UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			httpPost.setEntity(urlEntity);
			HttpResponse response=httpClient.execute(httpPost);	
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {				
				String result=EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:"+result);
				if(null!=result && !"".equalsIgnoreCase(result.trim())){		
					JSONObject jsonObj=new JSONObject(result);
					String success=jsonObj.optString("success");
					if("sessiontimeout".equalsIgnoreCase(success)){
						Log.d(TAG, "sessionTimeout");
						// log in again and repeat the request once the session has expired
						if(Constrants.autoLogin){		
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
							   Log.d(TAG, "autologin success begin retriver data");
							   // The retried array is returned as it is; a failed re-login falls
							   // through to the final null.
							   return deleteFlowItem(ismanagerdel,taskid,tasktitle);
							}
						}else{
						   // After the broadcast the method falls through to the null at the end.
						   sendSessionTimeoutBroadcast();
						}
					}else{
						String success1=jsonObj.optString("success");
						String isapply=jsonObj.optString("isapply");
						// Both values are "" when the keys are missing, so the array always has
						// two non-null elements.
						return new String []{success1,isapply};
						
					}
				}
				
		    }else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
	    	   String error=StringUtils.retrieveContent(in = response.getEntity().getContent());
	    	   Log.d(MobileApplication.APP_NAME,error);
		    }
			else if(HttpStatus.SC_FORBIDDEN==response.getStatusLine().getStatusCode()){
		    	DataUtils.catchCookieFaild();
		    }
		    
	    }catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	if(null!=in){
	    		try{
	    			in.close();
	    		}catch(IOException e){
	    			e.printStackTrace();
	    		}
	    	}
	    }
		// Reached for every failure path, including an unrecovered timeout.
		return null;
	}	

    /**
     * Loads the full detail of one task from the gettaskallinfobyid action: buttons to show,
     * attachments, task fields, node history, mail recipients, next approvers and receiving units.
     * It returns null for a blank body or an unrecovered timeout.
     */
    public static FlowDetailEntry queryFlowDetailInfo(String taskId, String operateState) {
        InputStream in = null;
        FlowDetailEntry flowDetailEntry = null;
        HttpClient client = IntegratedHttpClient.getHttpClient();
        try {
            HttpPost post = new HttpPost(String.format("%s/handler/MobileInterface.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/MobileInterface.ashx", Constrants.ROOT_URL));
            setHeader(post);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("operatetype", "gettaskallinfobyid"));
            params.add(new BasicNameValuePair("taskid", taskId));
            // operateState is passed through unchanged next to the task id.
            params.add(new BasicNameValuePair("operateState", operateState));

            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = client.execute(post);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + strResult);
                if (strResult == null || "".equalsIgnoreCase(strResult.trim())) {
                    return null;
                }
                JSONObject jo = new JSONObject(strResult);
                String success_flag = jo.optString("success");
                // 会话超时：允许自动登录时重新登录后重试
                if ("sessiontimeout".equalsIgnoreCase(success_flag)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance()
                                .getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            return queryFlowDetailInfo(taskId, operateState);
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                    }
                    // Reached when the re-login failed or after the broadcast; a successful retry
                    // has already returned above.
                    return null;
                }

                // From here each section that parses stays in the entry even if a later section
                // throws.
                flowDetailEntry = new FlowDetailEntry();
                // optBoolean gives false for missing keys, so missing flags hide the matching
                // action.
                flowDetailEntry.showAgainApply = jo.optBoolean("showAgainApply");
                flowDetailEntry.showAgreeAndReject = jo.optBoolean("showAgreeAndReject");
                flowDetailEntry.showDownLoadFile = jo.optBoolean("showDownLoadFile");
                flowDetailEntry.showNextApplyUser = jo.optBoolean("showNextApplyUser");
                flowDetailEntry.showSendEmail = jo.optBoolean("showSendEmail");
                flowDetailEntry.showTaskCanCompleted = jo.optBoolean("showTaskCanCompleted");
                flowDetailEntry.taskfileCount = jo.optString("taskfileCount");

                // 抽取taskfileinfo
                JSONArray taskfileinfoArray = jo.optJSONArray("taskfileinfo");
                // An absent or empty array leaves the attachment list empty.
                if (taskfileinfoArray != null && taskfileinfoArray.length() > 0) {
                    for (int i = 0; i < taskfileinfoArray.length(); i++) {
                        // The cast throws ClassCastException for a non-object element; the catch
                        // keeps what was filled so far.
                        JSONObject tfinfo = (JSONObject) taskfileinfoArray.get(i);
                        FlowDetailEntry.Attachement at = flowDetailEntry.new Attachement();
                        flowDetailEntry.attachements.add(at);
                        at.fileid = tfinfo.optString("FILEID");
                        at.nfilename = tfinfo.optString("NFILENAME");
                        at.ofilename = tfinfo.optString("OFILENAME");
                        // filesize takes TRUEFILESIZE, not a display size.
                        at.filesize = tfinfo.optString("TRUEFILESIZE");
                    }
                }
                // 抽取taskinfo
                JSONArray taskinfoArray = jo.optJSONArray("taskinfo");
                if (taskinfoArray != null && taskinfoArray.length() > 0) {
                    // taskInfo stays null unless the array has elements. Each row overwrites the
                    // same object, so with several rows the last one wins.
                    flowDetailEntry.taskInfo = flowDetailEntry.new TaskInfo();
                    for (int i = 0; i < taskinfoArray.length(); i++) {
                        JSONObject tinfo = (JSONObject) taskinfoArray.get(i);
                        flowDetailEntry.taskInfo.appcontent = tinfo.optString("APPCONTENT");
                        flowDetailEntry.taskInfo.applicant = tinfo.optString("APPLICANT");
                        flowDetailEntry.taskInfo.apptime = tinfo.optString("APPTIME");
                        flowDetailEntry.taskInfo.cursetpcontent = tinfo.optString("CURSETPCONTENT");
                        flowDetailEntry.taskInfo.curstep = tinfo.optString("CURSTEP");
                        flowDetailEntry.taskInfo.downloadcnt = tinfo.optString("DOWNLOADCNT");
                        flowDetailEntry.taskInfo.ishistory = tinfo.optString("ISHISTORY");
                        flowDetailEntry.taskInfo.mail_address = tinfo.optString("MAIL_ADDRESS");
                        flowDetailEntry.taskInfo.mail_content = tinfo.optString("MAIL_CONTENT");
                        flowDetailEntry.taskInfo.mail_title = tinfo.optString("MAIL_TITLE");
                        flowDetailEntry.taskInfo.mj_tofilelevel = tinfo.optString("MJ_TOFILELEVEL");
                        flowDetailEntry.taskInfo.my_tokey = tinfo.optString("MY_TOKEY");
                        flowDetailEntry.taskInfo.out_deadline = tinfo.optString("OUT_DEADLINE");
                        flowDetailEntry.taskInfo.out_opentimes = tinfo.optString("OUT_OPENTIMES");
                        flowDetailEntry.taskInfo.out_recivecorp = tinfo.optString("OUT_RECIVECORP");
                        flowDetailEntry.taskInfo.out_reciveid = tinfo.optString("OUT_RECIVEID");
                        flowDetailEntry.taskInfo.out_safeoption = tinfo.optString("OUT_SAFEOPTION");
                        flowDetailEntry.taskInfo.policyid = tinfo.optString("POLICYID");
                        flowDetailEntry.taskInfo.policyname = tinfo.optString("POLICYNAME");
                        flowDetailEntry.taskInfo.remark = tinfo.optString("REMARK");
                        flowDetailEntry.taskInfo.taskid = tinfo.optString("TASKID");
                        flowDetailEntry.taskInfo.taskstate = tinfo.optString("TASKSTATE");
                        flowDetailEntry.taskInfo.tasktype = tinfo.optString("TASKTYPE");
                        flowDetailEntry.taskInfo.title = tinfo.optString("TITLE");
                        flowDetailEntry.taskInfo.tran_recverids = tinfo.optString("TRAN_RECVERIDs");
                    }
                }
                // 抽取 TaskNodeInfo
                flowDetailEntry.taskinfoCount = jo.optString("taskinfoCount");
                flowDetailEntry.tasknodeCount = jo.optString("tasknodeCount");
                // Node rows carry both the raw check fields and the separate *Value fields, copied
                // side by side.
                JSONArray tasknodeinfoArray = jo.optJSONArray("tasknodeinfo");
                if (tasknodeinfoArray != null && tasknodeinfoArray.length() > 0) {
                    for (int i = 0; i < tasknodeinfoArray.length(); i++) {
                        JSONObject tsinfo = (JSONObject) tasknodeinfoArray.get(i);
                        FlowDetailEntry.TaskNodeInfo tasknodeInfo = flowDetailEntry.new TaskNodeInfo();
                        flowDetailEntry.taskNodeInfos.add(tasknodeInfo);
                        tasknodeInfo.checker = tsinfo.optString("CHECKER");
                        tasknodeInfo.checkreason = tsinfo.optString("CHECKREASON");
                        tasknodeInfo.checkresult = tsinfo.optString("CHECKRESULT");
                        tasknodeInfo.checktime = tsinfo.optString("CHECKTIME");
                        tasknodeInfo.checktype = tsinfo.optString("CHECKTYPE");
                        tasknodeInfo.curstep = tsinfo.optString("CURSTEP");
                        tasknodeInfo.nodeid = tsinfo.optString("NODEID");
                        tasknodeInfo.checkResultValue = tsinfo.optString("checkResultValue");
                        tasknodeInfo.checkTypeValue = tsinfo.optString("checkTypeValue");
                        tasknodeInfo.curStepValue = tsinfo.optString("curStepValue");
                    }
                }
                // 抽取 sendemailuserinfo
                flowDetailEntry.sendemailusercount = jo.optString("sendemailusercount");
                JSONArray sendemailuserinfoArray = jo.optJSONArray("sendemailuserinfo");
                if (sendemailuserinfoArray != null && sendemailuserinfoArray.length() > 0) {
                    for (int i = 0; i < sendemailuserinfoArray.length(); i++) {
                        JSONObject sueinfo = (JSONObject) sendemailuserinfoArray.get(i);
                        // Each recipient is stored as {ID, NAME}.
                        flowDetailEntry.sendemailuserinfos.add(new String[]{sueinfo.optString("ID"), sueinfo.optString("NAME")});
                    }
                }
                // 抽取nextapplyuserinfo
                flowDetailEntry.nextapplyusercount = jo.optString("nextapplyusercount");
                JSONArray nextapplyuserinfoArray = jo.optJSONArray("nextapplyuserinfo");
                if (nextapplyuserinfoArray != null && nextapplyuserinfoArray.length() > 0) {
                    for (int i = 0; i < nextapplyuserinfoArray.length(); i++) {
                        JSONObject naui = (JSONObject) nextapplyuserinfoArray.get(i);
                        // Next approvers use the same FlowApplyUser shape as retriverApplyUser.
                        FlowApplyUser flowApplyUser = new FlowApplyUser();
                        flowDetailEntry.applyUsers.add(flowApplyUser);
                        flowApplyUser.deptname = naui.optString("DEPTNAME");
                        flowApplyUser.loginname = naui.optString("LOGINNAME");
                        flowApplyUser.remark = naui.optString("REMARK");
                        flowApplyUser.rolename = naui.optString("ROLENAME");
                        flowApplyUser.userid = naui.optString("USERID");
                        flowApplyUser.username = naui.optString("USERNAME");
                    }
                }

                // 抽取 wfCorpinfo (接收单位)
                JSONArray wfCorpinfoArray = jo.optJSONArray("wfCorpinfo");
                if (wfCorpinfoArray != null && wfCorpinfoArray.length() > 0) {
                    for (int i = 0; i < wfCorpinfoArray.length(); i++) {
                        // getJSONObject throws for a non-object element, which ends parsing with
                        // the units read so far.
                        JSONObject naui = wfCorpinfoArray.getJSONObject(i);
                        ReceiveUnit receiveUnit = new ReceiveUnit();
                        flowDetailEntry.receiveUnits.add(receiveUnit);
                        receiveUnit.autodel = naui.optString("AUTODEL");
                        receiveUnit.boundlock = naui.optString("BOUNDLOCK");
                        receiveUnit.boundmac = naui.optString("BOUNDMAC");
                        receiveUnit.boundpwd = naui.optString("BOUNDPWD");
                        receiveUnit.corpguid = naui.optString("CORPGUID");
                        receiveUnit.corpid = naui.optString("CORPID");
                        receiveUnit.corpname = naui.optString("CORPNAME");
                        receiveUnit.opencount = naui.optString("OPENCOUNT");
                        receiveUnit.opentime = naui.optString("OPENTIME");
                        receiveUnit.passtype = naui.optString("PASSTYPE");
                        receiveUnit.password = naui.optString("PASSWORD");
                        receiveUnit.permitcopy = naui.optString("PERMITCOPY");
                        receiveUnit.permitprint = naui.optString("PERMITPRINT");
                        receiveUnit.watermarkid = naui.optString("WATERMARKID");
                        receiveUnit.state1 = naui.optString("STATE1");
                        receiveUnit.watermarkname = naui.optString("WATERMARKNAME");
                        receiveUnit.templatename = naui.optString("TEMPLATENAME");
                        receiveUnit.netvalidate = naui.optString("NETVALIDATE");
                        receiveUnit.expirationdate = naui.optString("EXPIRATIONDATE");
                        receiveUnit.datevalidatetype = naui.optString("DATEVALIDATETYPE");
                    }
                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in = response.getEntity().getContent()));
            } else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
            }
        } catch (Exception e) {
            // 解析出错时返回已抽取的部分
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the status was not 200 or when the exception came before the entry was
        // created.
        return flowDetailEntry;
    }

    /**
     * @param args taskid,tasktype,tasktitle,result,checkreason,bisselfcompleted,bischeckeridvalid,basicpower,basicdelocktype,basicdevalidtime,basicdetxtvalidtime,
     *             basicclientlocktype,basicclientvalidtime,basicclienttxtvalidtime
     * @return 服务端返回的 success 值，失败时为 null
     */
    public static String retriverAprroveResult(String[] args) {
        // Posts an approval decision through the flowapprovehandler action and returns the reply's
        // "success" text. It returns null for a non-200 status, a blank body, an unrecovered
        // timeout or any exception.
        InputStream in = null;
        String result = null;
        HttpClient client = IntegratedHttpClient.getHttpClient();
        try {
            HttpPost post = new HttpPost(String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
            setHeader(post);
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("operatetype", "flowapprovehandler"));
            // args must hold at least 14 values in the order of the Javadoc; a shorter array
            // throws ArrayIndexOutOfBoundsException, and the catch returns null.
            param.add(new BasicNameValuePair("taskid", args[0]));
            param.add(new BasicNameValuePair("tasktype", args[1]));
            param.add(new BasicNameValuePair("tasktitle", args[2]));
            param.add(new BasicNameValuePair("result", args[3]));
            param.add(new BasicNameValuePair("checkreason", args[4]));
            param.add(new BasicNameValuePair("bisselfcompleted", args[5]));
            param.add(new BasicNameValuePair("bischeckeridvalid", args[6]));
            param.add(new BasicNameValuePair("basicpower", args[7]));
            param.add(new BasicNameValuePair("basicdelocktype", args[8]));
            param.add(new BasicNameValuePair("basicdevalidtime", args[9]));
            param.add(new BasicNameValuePair("basicdetxtvalidtime", args[10]));
            param.add(new BasicNameValuePair("basicclientlocktype", args[11]));
            param.add(new BasicNameValuePair("basicclientvalidtime", args[12]));
            param.add(new BasicNameValuePair("basicclienttxtvalidtime", args[13]));

            post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

            HttpResponse response = client.execute(post);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + strResult);
                if (strResult == null || "".equalsIgnoreCase(strResult.trim())) {
                    return null;
                }
                JSONObject jo = new JSONObject(strResult);
                String success_flag = jo.optString("success");
                // 会话超时：允许自动登录时重新登录后重试
                if ("sessiontimeout".equalsIgnoreCase(success_flag)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance()
                                .getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            // The retry sends the same args array again.
                            return retriverAprroveResult(args);
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                    }
                    return null;
                }

                // "" when the key is missing; null only comes from the failure paths.
                result = jo.optString("success");

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in = response.getEntity().getContent()));
            } else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns null here; the finally block still closes a stream opened for
            // a 500.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

	/**
	 * 获取指定部门下的审批用户
	 */
	public static List<FlowApplyUser> retriverApplyUser(String deptid) {
		// Lists the approvers of one department and never returns null: failures give this empty
		// list or the users read before parsing stopped.
		List<FlowApplyUser> applyUsers = new ArrayList<FlowApplyUser>();
		InputStream is = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/FlowStrategy.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"request url:"
							+ String.format("%s/handler/FlowStrategy.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"approvaluserinfo"));
			// Fixed values as the handler expects them: flowmanageruse "-2" and the first page of
			// up to 1000 rows.
			nameValuePairs.add(new BasicNameValuePair("flowmanageruse", "-2"));
			nameValuePairs.add(new BasicNameValuePair("deptid", deptid));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			nameValuePairs.add(new BasicNameValuePair("limit", "1000"));
			nameValuePairs.add(new BasicNameValuePair("page", "1"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {

					JSONObject jo = new JSONObject(result);
					// The reply is not checked for a session timeout. A reply without "data" makes
					// userArray.length() throw, and the catch returns the list as it stands.
					JSONArray userArray = jo.optJSONArray("data");
					for (int i = 0; i < userArray.length(); i++) {
						JSONObject ujo = userArray.getJSONObject(i);
						FlowApplyUser applyUser = new FlowApplyUser();
						applyUsers.add(applyUser);
						applyUser.deptname = ujo.optString("DEPTNAME");
						applyUser.loginname = ujo.optString("LOGINNAME");
						applyUser.remark = ujo.optString("REMARK");
						applyUser.rolename = ujo.optString("ROLENAME");
						applyUser.userid = ujo.optString("USERID");
						applyUser.username = ujo.optString("USERNAME");
					}
				}
			} else {
				if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME,
							StringUtils.retrieveContent(is = response.getEntity().getContent()));
				} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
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
		// Empty for a non-200 status or a blank body.
		return applyUsers;
	}

	/**
	 * 拉取所有流程信息
	 */
	public static List<FlowApplyEntry> retriverApplyList() {
		// Fetches the tree of flow types and returns one FlowApplyEntry per top-level node, with
		// its children. It returns null for a non-200 status or a parse failure, and an empty list
		// for a blank body.
		List<FlowApplyEntry> applyEntries = new ArrayList<FlowApplyEntry>();
		InputStream is = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"request url:"
							+ String.format("%s/handler/FlowManager.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"flowtypetreeinfo"));
			nameValuePairs.add(new BasicNameValuePair("rootid", ""));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {

					// The reply is first read as an object only to spot a timeout. A normal reply
					// is a JSON array, so this parse throws, the exception is logged and the code
					// goes on to the array parse below.
					try {
						JSONObject sessionJo = new JSONObject(result);
						String sessionTimeoutFlag = sessionJo
								.optString("success");
						if ("sessiontimeout".equalsIgnoreCase(sessionTimeoutFlag)) {
							// 区分是否要自动登录
							Log.d(TAG, "sessionTimeout");
							if (Constrants.autoLogin) {
								UserInfo.getInstance().setSuccess("");
								Log.d(TAG, "time out,begin login");
								loginSystem(UserInfo.getInstance()
										.getLoginUserName(), UserInfo
										.getInstance().getLoginPassword(),
										UserInfo.getInstance().getDomainCheck(),
										UserInfo.getInstance().getDomainName());

								if ("1".equalsIgnoreCase(UserInfo.getInstance()
										.getSuccess())) {
									Log.d(TAG,
											"autologin success begin retriver data");
									applyEntries = retriverApplyList();
								}
							} else {
								sendSessionTimeoutBroadcast();
							}
							// Holds the retried list after a successful re-login, and the empty
							// list otherwise.
							return applyEntries;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Parsed again as an array. A reply that is neither an object nor an array
					// throws, and the outer catch returns null.
					JSONArray applyArray = new JSONArray(result);
					for (int i = 0; i < applyArray.length(); i++) {
						JSONObject jo = applyArray.getJSONObject(i);
						JSONArray cjoArray = jo.optJSONArray("children");
						String type = jo.optString("text");

						// Nodes whose text contains "传送流程" or "离线" are dropped, together with
						// their children.
						if (!type.contains("传送流程")
								&& !type.contains("离线")) {
							FlowApplyEntry applyEntry = new FlowApplyEntry();
							applyEntries.add(applyEntry);
							// children is optional; without it the entry has no children.
							if (cjoArray != null)
								for (int j = 0; j < cjoArray.length(); j++) {
									JSONObject cjo = cjoArray.getJSONObject(j);
									FlowApplyEntry.FlowApplyChild applyChild = applyEntry.new FlowApplyChild();
									applyEntry.applyChilds.add(applyChild);
									applyChild.iconCls = cjo.optString("iconCls");
									applyChild.id = cjo.optString("id");
									applyChild.leaf = cjo.optString("leaf");
									applyChild.qtitle = cjo.optString("qtitle");
									applyChild.text = cjo.optString("text");
								}
							applyEntry.cls = jo.optString("cls");
							applyEntry.expanded = jo.optString("expanded");
							applyEntry.leaf = jo.optString("leaf");
							applyEntry.text = jo.optString("text");
						}
					}
				}
			} else {
				if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME,
							StringUtils.retrieveContent(is = response.getEntity().getContent()));
				} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
				// Non-200 replies give null here, unlike retriverApplyUser, which returns an empty
				// list.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure drops any entries already read and returns null.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return applyEntries;
	}

	/**
	 * 获取流程策略详情
	 */
	public static FlowApplyDetailEntry retriverApplyDetail(String flowId) {
		// Loads the policy details for a new application through getflowpolicyinfobyid: allowed
		// suffixes, file levels, keys, next approvers and display flags. It returns null for a
		// non-200 status, a blank body, a failed re-login, a timeout without auto-login, or a
		// failure before the entry exists.
		FlowApplyDetailEntry applyDetailEntry = null;
		InputStream is = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/MobileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"request url:"
							+ String.format("%s/handler/MobileInterface.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"getflowpolicyinfobyid"));
			nameValuePairs.add(new BasicNameValuePair("flowpolicyId", flowId));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {

					JSONObject jo = new JSONObject(result);
					String sessionTimeoutFlag = jo.optString("success");
					if ("sessiontimeout".equalsIgnoreCase(sessionTimeoutFlag)) {
						// 区分是否要自动登录
						Log.d(TAG, "sessionTimeout");
						if (Constrants.autoLogin) {
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance()
									.getLoginUserName(), UserInfo
									.getInstance().getLoginPassword(), UserInfo
									.getInstance().getDomainCheck(), UserInfo
									.getInstance().getDomainName());
							if ("1".equalsIgnoreCase(UserInfo.getInstance()
									.getSuccess())) {
								Log.d(TAG,
										"autologin success begin retriver data");
								// Takes the retried result, which may itself be null.
								applyDetailEntry = retriverApplyDetail(flowId);
							} else {
								return null;
							}
						} else {
							sendSessionTimeoutBroadcast();
						}
						// Without auto-login the entry is still null here, so the broadcast path
						// returns null.
						return applyDetailEntry;
					}
					// Built only after the timeout check; later parse errors leave it partly
					// filled but still returned.
					applyDetailEntry = new FlowApplyDetailEntry();
					applyDetailEntry.allowEDSuffix = jo
							.optString("allowEDSuffix");
					JSONArray fileLevelArray = jo.optJSONArray("filelevelinfo");
					if (fileLevelArray != null && fileLevelArray.length() > 0) {
						for (int i = 0; i < fileLevelArray.length(); i++) {
							JSONObject obj = fileLevelArray.getJSONObject(i);
							// Each file level is stored as {FILELEVELID, FILELEVELNAME}; the array
							// is added first and filled after.
							String[] ss = new String[2];
							applyDetailEntry.filelevelinfos.add(ss);
							ss[0] = obj.optString("FILELEVELID");
							ss[1] = obj.optString("FILELEVELNAME");
						}
					}

					applyDetailEntry.flowAllowEDSUFFIX = jo
							.optBoolean("flowAllowEDSUFFIX");
					applyDetailEntry.isNeedUserDefChecker = jo
							.optBoolean("isNeedUserDefChecker");
					applyDetailEntry.isSendMail = jo.optBoolean("isSendMail");
					JSONArray keyInfoArray = jo.optJSONArray("keyinfo");

					if (keyInfoArray != null && keyInfoArray.length() > 0) {
						for (int i = 0; i < keyInfoArray.length(); i++) {
							JSONObject obj = keyInfoArray.getJSONObject(i);
							// Keys use the same two-element shape: {KEYID, KEYNAME}.
							String[] ss = new String[2];
							applyDetailEntry.keyinfos.add(ss);
							ss[0] = obj.optString("KEYID");
							ss[1] = obj.optString("KEYNAME");
						}
					}

					applyDetailEntry.nextapplyusercount = jo
							.optString("nextapplyusercount");
					JSONArray nextapplyuserinfoArray = jo
							.optJSONArray("nextapplyuserinfo");
					if (nextapplyuserinfoArray != null
							&& nextapplyuserinfoArray.length() > 0) {
						for (int i = 0; i < nextapplyuserinfoArray.length(); i++) {
							JSONObject obj = nextapplyuserinfoArray
									.getJSONObject(i);
							FlowApplyUser applyUser = new FlowApplyUser();
							applyDetailEntry.flowApplyUsers.add(applyUser);
							applyUser.deptname = obj.optString("DEPTNAME");
							applyUser.loginname = obj.optString("LOGINNAME");
							applyUser.remark = obj.optString("REMARK");
							applyUser.rolename = obj.optString("ROLENAME");
							applyUser.userid = obj.optString("USERID");
							applyUser.username = obj.optString("USERNAME");
						}
					}

					applyDetailEntry.policyType = jo.optString("policyType");
					applyDetailEntry.showFileLevel = jo
							.optBoolean("showFileLevel");
					// Missing flags read as false through optBoolean.
					applyDetailEntry.showKey = jo.optBoolean("showKey");
					applyDetailEntry.showWFCorp = jo.optBoolean("showWFCorp");
				}
			} else {
				if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME,
							StringUtils.retrieveContent(is = response.getEntity().getContent()));
				} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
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
		// Null unless the timeout check was passed and the entry was created.
		return applyDetailEntry;
	}

	/**
	 * 删除临时文件
	 */
	public static String deleteUploadFile(String fileName) {
		// Asks the server to delete one uploaded temporary file and returns the reply's "success"
		// text. It returns null for a non-200 status, a blank body or any exception. The reply is
		// not checked for a session timeout.
		String result = null;
		InputStream is = null;
		String success = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"request url:"
							+ String.format("%s/handler/FlowManager.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"deleteuploadtempfile"));
			nameValuePairs.add(new BasicNameValuePair("fileguidname", fileName));

			// HTTP.UTF_8 is the constant "UTF-8", the same charset as the other requests.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim())) {
					return null;
				}
				JSONObject jo = new JSONObject(result);
				// Any reply, a timeout included, gives its "success" text as it is.
				success = jo.optString("success");
			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is = response.getEntity().getContent()));
			} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine()
					.getStatusCode()) {
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the status was not 200.
		return success;
	}

	/**
	 * 申请流程
	 */
	public static String submitFlowApply(String[] args, String[] unitParams) {
		// Submits a new flow application through flowapplyhandler and returns the reply's
		// "success" text. The reply's "message" is kept in
		// MobileApplication.submitFlowApplyMessage for the caller to show. It returns null for a
		// blank body, a failed re-login, a timeout without auto-login or any exception.
		String result = null;
		InputStream is = null;
		String success = null;
		// Uses the client from CookieManager instead of the shared one from IntegratedHttpClient.
		HttpClient httpClient = CookieManager.loadAuthHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"request url:"
							+ String.format("%s/handler/FlowManager.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"flowapplyhandler"));
			// args must have at least 16 values and unitParams at least 18, in the order they are
			// read here; a shorter array throws, and the catch returns null.
			nameValuePairs.add(new BasicNameValuePair("policyid", args[0]));
			nameValuePairs.add(new BasicNameValuePair("keyvalue", args[1]));
			nameValuePairs.add(new BasicNameValuePair("levelvalue", args[2]));
			nameValuePairs.add(new BasicNameValuePair("receivevalue", args[3]));
			nameValuePairs
					.add(new BasicNameValuePair("bischeckeridvalid", args[4]));
			nameValuePairs.add(new BasicNameValuePair("newfileid", args[5]));
			nameValuePairs.add(new BasicNameValuePair("filename", args[6]));
			nameValuePairs.add(new BasicNameValuePair("fileguidname", args[7]));
			nameValuePairs.add(new BasicNameValuePair("txt_FlowTitle", args[8]));
			nameValuePairs.add(new BasicNameValuePair("txt_FlowDescription",
					args[9]));
			nameValuePairs.add(new BasicNameValuePair("txt_FlowReceiveMail",
					args[10]));
			nameValuePairs.add(new BasicNameValuePair("txt_FlowTheCCMail",
					args[11]));
			nameValuePairs.add(new BasicNameValuePair("txt_FlowTheTheme",
					args[12]));
			nameValuePairs.add(new BasicNameValuePair("txt_TheTheContent",
					args[13]));
			nameValuePairs.add(new BasicNameValuePair(
					"cb_flowFileConversionParam", args[14]));
			nameValuePairs.add(new BasicNameValuePair("filesize", args[15]));
			// 文档加密流程参数
			nameValuePairs.add(new BasicNameValuePair("corpguid",
					unitParams[0]));
			nameValuePairs.add(new BasicNameValuePair("corpname",
					unitParams[1]));
			nameValuePairs.add(new BasicNameValuePair("watermarkid",
					unitParams[2]));
			nameValuePairs.add(new BasicNameValuePair("powertemplatename",
					unitParams[3]));
			nameValuePairs.add(new BasicNameValuePair("permitprint",
					unitParams[4]));
			nameValuePairs.add(new BasicNameValuePair("permitcopy",
					unitParams[5]));
			nameValuePairs.add(new BasicNameValuePair("autodel", unitParams[6]));
			nameValuePairs.add(new BasicNameValuePair("opentime", unitParams[7]));
			nameValuePairs.add(new BasicNameValuePair("opencount",
					unitParams[8]));
			nameValuePairs.add(new BasicNameValuePair("macaddr", unitParams[9]));
			nameValuePairs.add(new BasicNameValuePair("password",
					unitParams[10]));
			nameValuePairs
					.add(new BasicNameValuePair("passtype", unitParams[11]));
			nameValuePairs.add(new BasicNameValuePair("checkopencount",
					unitParams[12]));
			nameValuePairs.add(new BasicNameValuePair("checkopentime",
					unitParams[13]));
			nameValuePairs.add(new BasicNameValuePair("cbox_mergeallfiles",
					unitParams[14]));
			nameValuePairs.add(new BasicNameValuePair("checkexpirationdate",
					unitParams[15]));
			nameValuePairs.add(new BasicNameValuePair("netvalidate",
					unitParams[16]));
			nameValuePairs.add(new BasicNameValuePair("expirationdate",
					unitParams[17]));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim())) {
					return null;
				}
				JSONObject jo = new JSONObject(result);
				// The message is stored before the timeout check, so a timeout reply's message is
				// kept until a successful retry overwrites it.
				MobileApplication.submitFlowApplyMessage = jo
						.optString("message");
				success = jo.optString("success");

				// sessionTimeout,重新登录
				if ("sessiontimeout".equalsIgnoreCase(success)) {
					Log.d(TAG, "sessionTimeout");

					if (Constrants.autoLogin) {
						UserInfo.getInstance().setSuccess("");
						Log.d(TAG, "time out,begin login");
						// 自动登录
						loginSystem(UserInfo.getInstance().getLoginUserName(),
								UserInfo.getInstance().getLoginPassword(),
								UserInfo.getInstance().getDomainCheck(),
								UserInfo.getInstance().getDomainName());
						// On a successful re-login success takes the retried result, which the
						// method returns at its end.
						if ("1".equalsIgnoreCase(UserInfo.getInstance()
								.getSuccess())) {
							Log.d(TAG, "autologin success begin retriver data");
							// 登录成功,自动重新获取数据
							success = submitFlowApply(args, unitParams);
						} else {
							return null;
						}
					} else {
						sendSessionTimeoutBroadcast();

						return null;

					}

				}
			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is = response.getEntity().getContent()));
			} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine()
					.getStatusCode()) {
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the status was not 200.
		return success;
	}

	/**
	 * 注册推送服务
	 */
	public static String baiduPushConnect(String[] args) {
		// Registers this device's push channel for the given user through the baidupushbind
		// action. It returns the reply's "success" text, or null for a non-200 status, a blank
		// body or any exception. args must hold loginname, userid and channelid in that order.
		String result = null;
		InputStream is = null;
		String success = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/MobileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"push request url:"
							+ String.format("%s/handler/MobileInterface.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"baidupushbind"));
			nameValuePairs.add(new BasicNameValuePair("loginname", args[0]));
			nameValuePairs.add(new BasicNameValuePair("userid", args[1]));
			nameValuePairs.add(new BasicNameValuePair("channelid", args[2]));
			// device is a fixed value the handler expects; it is not taken from the caller.
			nameValuePairs.add(new BasicNameValuePair("device", "3"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim())) {
					return null;
				}
				JSONObject jo = new JSONObject(result);

				// No session-timeout handling here: a "sessiontimeout" reply is returned as the
				// result text.
				success = jo.optString("success");

			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is = response.getEntity().getContent()));
			} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine()
					.getStatusCode()) {
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the status was not 200.
		return success;
	}

	/**
	 * 解注册推送服务
	 */
	public static String baiduPushUnbind(String[] args) {
		// Removes the push binding with the same three args as baiduPushConnect, without the
		// device field. It returns the reply's "success" text or null, and does not check for a
		// session timeout.
		String result = null;
		InputStream is = null;
		String success = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/MobileInterface.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"push request url:"
							+ String.format("%s/handler/MobileInterface.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"baidupushunbind"));
			nameValuePairs.add(new BasicNameValuePair("loginname", args[0]));
			nameValuePairs.add(new BasicNameValuePair("userid", args[1]));
			nameValuePairs.add(new BasicNameValuePair("channelid", args[2]));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim())) {
					return null;
				}
				JSONObject jo = new JSONObject(result);

				// A "sessiontimeout" reply comes back as the result text.
				success = jo.optString("success");

			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is = response.getEntity().getContent()));
			} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine()
					.getStatusCode()) {
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * 再次提交审批
	 */
	public static String ApproveApplyAgain(String policyId) {
		// Requests a flow's info by id through getflowinfobyid for a repeated application and
		// returns the reply's "success" text. It returns null for a blank body, a failed re-login,
		// a timeout without auto-login or any exception.
		String result = null;
		InputStream is = null;
		String success = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try {
			HttpPost httpPost = new HttpPost(String.format(
					"%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG,
					"request url:"
							+ String.format("%s/handler/FlowManager.ashx",
									Constrants.ROOT_URL));
			setHeader(httpPost);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype",
					"getflowinfobyid"));
			// The policy id is sent under the field name flowid.
			nameValuePairs.add(new BasicNameValuePair("flowid", policyId));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim())) {
					return null;
				}
				JSONObject jo = new JSONObject(result);
				success = jo.optString("success");

				// sessionTimeout,重新登录
				if ("sessiontimeout".equalsIgnoreCase(success)) {
					Log.d(TAG, "sessionTimeout");

					if (Constrants.autoLogin) {
						UserInfo.getInstance().setSuccess("");
						Log.d(TAG, "time out,begin login");
						// 自动登录
						loginSystem(UserInfo.getInstance().getLoginUserName(),
								UserInfo.getInstance().getLoginPassword(),
								UserInfo.getInstance().getDomainCheck(),
								UserInfo.getInstance().getDomainName());
						if ("1".equalsIgnoreCase(UserInfo.getInstance()
								.getSuccess())) {
							Log.d(TAG, "autologin success begin retriver data");
							// 登录成功,自动重新获取数据
							success = ApproveApplyAgain(policyId);
						} else {
							return null;
						}
					} else {
						sendSessionTimeoutBroadcast();

						return null;

					}

				}
			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is = response.getEntity().getContent()));
			} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine()
					.getStatusCode()) {
				catchCookieFaild();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the status was not 200.
		return success;
	}

	/**
	 * 转发流程准备工作
	 * 
	 */
	@SuppressWarnings("resource")
	public static String[] flowDetaiSendmail(String[] params)
	{
		// Prepares mail forwarding for a task through flowlistsendmail and returns {success,
		// fromaddressname}. It returns null for a non-200 status, a blank body, a failed re-login,
		// a timeout without auto-login or any exception.
		InputStream in = null;
		//获取HttpClient实例
		final HttpClient httpClient = CookieManager.loadAuthHttpClient();
		try
		{
			HttpPost httpPost = new HttpPost(String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			android.util.Log.d(TAG, "request url:" + String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("operatetype", "flowlistsendmail"));
			// params must hold eight values: taskid, tasktitle, id, fileids, then receiver,
			// subject, body and CC; fewer throws and returns null.
			pairs.add(new BasicNameValuePair("taskid", params[0]));
			pairs.add(new BasicNameValuePair("tasktitle", params[1]));
			pairs.add(new BasicNameValuePair("id", params[2]));
			pairs.add(new BasicNameValuePair("fileids", params[3]));
			pairs.add(new BasicNameValuePair("txt_FlowBasicReceiveMail", params[4]));
			pairs.add(new BasicNameValuePair("txt_FlowBasicTheTheme", params[5]));
			pairs.add(new BasicNameValuePair("txt_TheBasicTheContent", params[6]));
			pairs.add(new BasicNameValuePair("txt_FlowBasicTheCCMail", params[7]));
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
			{
				String result = EntityUtils.toString(response.getEntity());
				android.util.Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim()))
				{
					JSONObject jo = new JSONObject(result);
					String successStatus = jo.optString("success");
					if ("sessiontimeout".equalsIgnoreCase(successStatus))
					{
						android.util.Log.d(TAG, "sessionTimeout");
						if (Constrants.autoLogin)
						{
							UserInfo.getInstance().setSuccess("");
							android.util.Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(),
									UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess()))
							{
								android.util.Log.d(TAG, "autologin success begin retriver data");
								return flowDetaiSendmail(params);
							}
							else
								return null;
						}
						else
						{
							sendSessionTimeoutBroadcast();
							return null;
						}
					}
					// Both entries are "" when their keys are missing.
					return new String[] { jo.optString("success"), jo.optString("fromaddressname") };
				}
			}
			else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode())
			{
				//服务器端发生错误
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in = response.getEntity().getContent()));
			}
			else if(HttpStatus.SC_FORBIDDEN ==response.getStatusLine().getStatusCode()){
				catchCookieFaild();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Reached after a non-200 status, a blank body or an exception.
		return null;
	}
	
	/**
	 * 邮件发送失败后结束流程
	 * 
	 */
	@SuppressWarnings("resource")
	public static String mailFinishFlow(String taskid)
	{
		// Ends a task after its mail could not be sent, through emailsendfailedandover. It returns
		// the reply's "success" text, or null for a timeout, a non-200 status, a blank body or any
		// exception.
		InputStream in = null;
		//获取HttpClient实例
		final HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try
		{
			HttpPost httpPost = new HttpPost(String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			android.util.Log.d(TAG, "request url:" + String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("operatetype", "emailsendfailedandover"));
			pairs.add(new BasicNameValuePair("taskid", taskid));
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
			{
				String result = EntityUtils.toString(response.getEntity());
				android.util.Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim()))
				{
					JSONObject jo = new JSONObject(result);
					String successStatus = jo.optString("success");
					if ("sessiontimeout".equalsIgnoreCase(successStatus))
					{
						// Unlike the other timeout paths this one never logs in again, whatever
						// Constrants.autoLogin says; it always broadcasts.
						sendSessionTimeoutBroadcast();
						return null;
					}
					return jo.optString("success");
				}
			}
			else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode())
			{
				//服务器端发生错误
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in = response.getEntity().getContent()));
			}
			else if(HttpStatus.SC_FORBIDDEN ==response.getStatusLine().getStatusCode()){
				catchCookieFaild();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 流程待办确认发送
	 * 
	 */
	@SuppressWarnings("resource")
	public static String flowDetaiConfirmSendmail(String[] params, String cb_iputRememberPwd, String txt_inputAccountName,
			String txt_inputAccountPwd)
	{
		// Sends the task mail through inputflowsendemail with the mail account name, password and
		// remember flag from the caller. It returns the reply's "success" text, or null for any
		// failure or an unrecovered timeout.
		InputStream in = null;
		//获取HttpClient实例
		final HttpClient httpClient = CookieManager.loadAuthHttpClient();
		try
		{
			HttpPost httpPost = new HttpPost(String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			android.util.Log.d(TAG, "request url:" + String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("operatetype", "inputflowsendemail"));
			// params has the same eight positions as in flowDetaiSendmail, sent here under the
			// email* field names.
			pairs.add(new BasicNameValuePair("taskid", params[0]));
			pairs.add(new BasicNameValuePair("tasktitle", params[1]));
			pairs.add(new BasicNameValuePair("id", params[2]));
			pairs.add(new BasicNameValuePair("fileids", params[3]));
			pairs.add(new BasicNameValuePair("emailreceive", params[4]));
			pairs.add(new BasicNameValuePair("emailsubject", params[5]));
			pairs.add(new BasicNameValuePair("emailbody", params[6]));
			pairs.add(new BasicNameValuePair("emailcc", params[7]));
			pairs.add(new BasicNameValuePair("cb_iputRememberPwd", cb_iputRememberPwd));
			pairs.add(new BasicNameValuePair("txt_inputAccountName", txt_inputAccountName));
			pairs.add(new BasicNameValuePair("txt_inputAccountPwd", txt_inputAccountPwd));
			// sendtype is always "0" from this method.
			pairs.add(new BasicNameValuePair("sendtype", "0"));
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
			{
				String result = EntityUtils.toString(response.getEntity());
				android.util.Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim()))
				{
					JSONObject jo = new JSONObject(result);
					String successStatus = jo.optString("success");
					if ("sessiontimeout".equalsIgnoreCase(successStatus))
					{
						android.util.Log.d(TAG, "sessionTimeout");
						if (Constrants.autoLogin)
						{
							UserInfo.getInstance().setSuccess("");
							android.util.Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(),
									UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess()))
							{
								android.util.Log.d(TAG, "autologin success begin retriver data");
								// The retry sends the same params and account values again.
								return flowDetaiConfirmSendmail(params, cb_iputRememberPwd, txt_inputAccountName, txt_inputAccountPwd);
							}
							else
								return null;
						}
						else
						{
							sendSessionTimeoutBroadcast();
							return null;
						}
					}
					return jo.optString("success");
				}
			}
			else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode())
			{
				//服务器端发生错误
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in = response.getEntity().getContent()));
			}
			else if(HttpStatus.SC_FORBIDDEN ==response.getStatusLine().getStatusCode()){
				catchCookieFaild();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 检索转发邮件
	 * 
	 */
	@SuppressWarnings("resource")
	public static MailInfo retrivelMailList()
	{
		// Fetches the user's configured mail accounts through flowemaillist into a MailInfo. It
		// returns null for a non-200 status, a blank body, a failed re-login, a timeout without
		// auto-login or an exception before the result is built.
		MailInfo mi = null;
		InputStream in = null;
		//获取HttpClient实例
		final HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		try
		{
			HttpPost httpPost = new HttpPost(String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			android.util.Log.d(TAG, "request url:" + String.format("%s/handler/EmailManager.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("operatetype", "flowemaillist"));
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
			{
				String result = EntityUtils.toString(response.getEntity());
				//返回内容含邮箱账户密码，不写入日志
				android.util.Log.d(TAG, "result received");
				if (result != null && !"".equalsIgnoreCase(result.trim()))
				{
					JSONObject jo = new JSONObject(result);
					String successStatus = jo.optString("success");
					if ("sessiontimeout".equalsIgnoreCase(successStatus))
					{
						android.util.Log.d(TAG, "sessionTimeout");
						if (Constrants.autoLogin)
						{
							UserInfo.getInstance().setSuccess("");
							android.util.Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(),
									UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess()))
							{
								android.util.Log.d(TAG, "autologin success begin retriver data");
								return retrivelMailList();
							}
							else
								return null;
						}
						else
						{
							sendSessionTimeoutBroadcast();
							return null;
						}
					}
					// Built only for a non-timeout reply; it is returned even when "data" is
					// missing or empty.
					mi = new MailInfo();
					JSONArray joa = jo.optJSONArray("data");
					if (null != joa && joa.length() > 0)
					{
						for (int i = 0; i < joa.length(); i++)
						{
							// optJSONObject gives null for a non-object element, so the next line
							// throws and the catch returns the MailInfo filled so far.
							JSONObject mailjo = joa.optJSONObject(i);
							MailEntry me = new MailEntry();
							mi.mailEntries.add(me);
							me.flowaccountname = mailjo.optString("FLOWACCOUNTNAME");
							me.flowaccountpwd = mailjo.optString("FLOWACCOUNTPWD");
							me.flowemailaddress = mailjo.optString("FLOWEMAILADDRESS");
							me.flowisrememberpwd = mailjo.optString("FLOWISREMEMBERPWD");
							me.flowserverport = mailjo.optString("FLOWSERVERPORT");
							me.flowsmtpserver = mailjo.optString("FLOWSMTPSERVER");
							me.id = mailjo.optString("ID");
							me.userid = mailjo.optString("USERID");
							me.isssl = mailjo.optString("ISSSL");
						}
					}
					// The header fields are read after the array, so an exception in the loop
					// leaves them unset in the returned object.
					mi.error = jo.optString("error");
					mi.singleInfo = jo.optString("singleInfo");
					mi.success = jo.optString("success");
					mi.totalCount = jo.optString("totalCount");
					return mi;
				}
			}
			else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode())
			{
				//服务器端发生错误
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in = response.getEntity().getContent()));
			}
			else if(HttpStatus.SC_FORBIDDEN ==response.getStatusLine().getStatusCode()){
				catchCookieFaild();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != in)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Non-null only when the loop above threw after mi was created.
		return mi;
	}

    /**
     * Adds a mail account through flowemailadd and returns the reply's "success" text. It returns
     * null for a blank body, an unrecovered timeout, a non-200 status or any exception.
     */
    public static String flowSetAddMail(String emailAddress, String account,
                                        String smtpServer, String serverPort, String addressPwd,
                                        String cb_rememberPwd, String cb_ssl) {

        InputStream is = null;

        HttpClient httpClient = IntegratedHttpClient.getHttpClient();

        try {
            HttpPost httpPost = new HttpPost(String.format("%s/handler/"
                    + "EmailManager.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/"
                    + "EmailManager.ashx", Constrants.ROOT_URL));

            setHeader(httpPost);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("operatetype",
                    "flowemailadd"));
            nameValuePairs.add(new BasicNameValuePair(
                    "txt_FlowEmailAddress", emailAddress));
            nameValuePairs.add(new BasicNameValuePair(
                    "txt_FlowEmailAccount", account));
            nameValuePairs.add(new BasicNameValuePair(
                    "txt_FlowEmailSMTPServer", smtpServer));
            nameValuePairs.add(new BasicNameValuePair(
                    "txt_FlowEmailServerPort", serverPort));
            nameValuePairs.add(new BasicNameValuePair("cb_FlowEmailRememberPwd",
                    cb_rememberPwd));
            // The password is sent only when the remember value ends with "on", e.g. "on"; for
            // "off" the field is left out. A null value throws here, and the catch returns null.
            if (cb_rememberPwd.endsWith("on")) {
                nameValuePairs.add(new BasicNameValuePair(
                        "txt_FlowEmailAddressPwd", addressPwd));
            }

            // cb_ssl is sent only when it ends with "on"; otherwise the field is left out of the
            // form.
            if (cb_ssl.endsWith("on")) {
                nameValuePairs.add(new BasicNameValuePair("cb_ssl", cb_ssl));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                    .getStatusCode()) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "result:" + result);
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }
                JSONObject jo = new JSONObject(result);
                String success = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(success)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance()
                                        .getLoginUserName(), UserInfo.getInstance()
                                        .getLoginPassword(),
                                UserInfo.getInstance().getDomainCheck(),
                                UserInfo.getInstance().getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            // The retry sends the same seven values.
                            return flowSetAddMail( emailAddress,  account,
                                     smtpServer,  serverPort,  addressPwd,
                                     cb_rememberPwd,  cb_ssl);
                        } else {
                            return null;
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                        return null;
                    }
                } else {
                        return jo.optString("success");
                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == httpResponse
                    .getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME,
                        StringUtils.retrieveContent(is = httpResponse.getEntity().getContent()));

            } else if (HttpStatus.SC_FORBIDDEN == httpResponse.getStatusLine()
                    .getStatusCode()) {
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
     * Updates the mail account with the given id through flowemailmodify. The fields and the "on"
     * rules match flowSetAddMail, and so do the return values.
     */
    public static String flowSetModiftMail(String id,String emailAddress,String account,
                                        String smtpServer,String serverPort,String addressPwd,
                                        String cb_rememberPwd,String cb_ssl){

        InputStream is=null;

        HttpClient httpClient = IntegratedHttpClient.getHttpClient();

        try {
            HttpPost httpPost = new HttpPost(String.format("%s/handler/"+
                    "EmailManager.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/"+
                    "EmailManager.ashx", Constrants.ROOT_URL));

            setHeader(httpPost);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("operatetype",
                    "flowemailmodify"));
            nameValuePairs.add(new BasicNameValuePair(
                    "id", id));
            nameValuePairs.add(new BasicNameValuePair(
                    "txt_FlowEmailAddress", emailAddress));
            nameValuePairs.add(new BasicNameValuePair("txt_FlowEmailAccount",
                    account));
            nameValuePairs.add(new BasicNameValuePair(
                    "txt_FlowEmailSMTPServer",
                    smtpServer));
            nameValuePairs.add(new BasicNameValuePair(
                    "txt_FlowEmailServerPort", serverPort));

            nameValuePairs.add(new BasicNameValuePair(
                    "cb_FlowEmailRememberPwd", cb_rememberPwd));
            // The same rule as in flowSetAddMail: the password goes out only when the remember
            // value ends with "on".
            if (cb_rememberPwd.endsWith("on")) {
                nameValuePairs.add(new BasicNameValuePair(
                        "txt_FlowEmailAddressPwd", addressPwd));

            }

            // Likewise cb_ssl is sent only when it ends with "on".
            if (cb_ssl.endsWith("on")) {
                nameValuePairs.add(new BasicNameValuePair("cb_ssl", cb_ssl));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                    .getStatusCode()) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "result:" + result);
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }
                JSONObject jo = new JSONObject(result);
                String success = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(success)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo
                                        .getInstance().getLoginUserName(), UserInfo
                                        .getInstance().getLoginPassword(),
                                UserInfo.getInstance()
                                        .getDomainCheck(), UserInfo
                                        .getInstance().getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo
                                .getInstance().getSuccess())) {
                            Log.d(TAG,
                                    "autologin success begin retriver data");
                            return flowSetModiftMail(id, emailAddress,account,
                                     smtpServer, serverPort,  addressPwd,
                                     cb_rememberPwd,  cb_ssl);
                        } else {
                            return null;
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                        return null;
                    }
                } else {
                    return jo.optString("success");
                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == httpResponse
                    .getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME,
                        StringUtils.retrieveContent(is = httpResponse.getEntity().getContent()));

            } else if (HttpStatus.SC_FORBIDDEN == httpResponse.getStatusLine()
                    .getStatusCode()) {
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
     * Deletes the mail account with the given id through flowemaildelete and returns the reply's
     * "success" text, or null for any failure or an unrecovered timeout.
     */
    public static String flowSetDeleteMail(String id) {

        InputStream is = null;

        HttpClient httpClient = IntegratedHttpClient.getHttpClient();

        try {
            HttpPost httpPost = new HttpPost(String.format("%s/handler/"
                    + "EmailManager.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/"
                    + "EmailManager.ashx", Constrants.ROOT_URL));

            setHeader(httpPost);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("operatetype",
                    "flowemaildelete"));
            nameValuePairs.add(new BasicNameValuePair("id", id));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                    .getStatusCode()) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "result:" + result);

                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }
                JSONObject jo = new JSONObject(result);
                String success = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(success)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance()
                                        .getLoginUserName(), UserInfo.getInstance()
                                        .getLoginPassword(),
                                UserInfo.getInstance().getDomainCheck(),
                                UserInfo.getInstance().getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            return flowSetDeleteMail(id);
                        } else {
                            return null;
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                        return null;
                    }
                } else {
                    return jo.optString("success");
                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == httpResponse
                    .getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME,
                        StringUtils.retrieveContent(is = httpResponse.getEntity().getContent()));

            } else if (HttpStatus.SC_FORBIDDEN == httpResponse.getStatusLine()
                    .getStatusCode()) {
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
     * Lists the user's recent receiving units from WFManager as ReceiveUnit objects. It returns
     * null for a blank body, an unrecovered timeout, a non-200 status or any parse failure.
     */
    public static List<ReceiveUnit> flowSearchRecentReceiveUnits() {


        InputStream is = null;

        HttpClient httpClient = IntegratedHttpClient.getHttpClient();

        try {
            HttpPost httpPost = new HttpPost(String.format("%s/handler/"
                    + "WFManager.ashx",Constrants.ROOT_URL));
            Log.d(TAG, "request url:"
                    + String.format("%s/handler/"
                    + "WFManager.ashx",Constrants.ROOT_URL));

            setHeader(httpPost);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("operatetype",
                    "flowmyreceivingunitlist"));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                    .getStatusCode()) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "result:" + result);

                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }

                JSONObject jo = new JSONObject(result);
                String success = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(success)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance()
                                        .getLoginUserName(), UserInfo.getInstance()
                                        .getLoginPassword(),
                                UserInfo.getInstance().getDomainCheck(),
                                UserInfo.getInstance().getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess()))
                            {
                            Log.d(TAG, "autologin success begin retriver data");
                            return flowSearchRecentReceiveUnits();
                        } else {
                            return null;
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                        return null;
                    }
                } else {
                    List<ReceiveUnit> neworgs = new ArrayList<ReceiveUnit>();
                    // Has its own catch: a missing "data" or a bad element makes it fall through
                    // to the final null instead of returning a partial list.
                    try {
                        JSONArray dataJsons = jo.optJSONArray("data");
                        for (int i = 0; i < dataJsons.length(); i++) {
                            JSONObject jso = dataJsons.getJSONObject(i);
                            ReceiveUnit org = new ReceiveUnit();
                            neworgs.add(org);
                            org.autodel = jso.optString("AUTODEL");
                            org.boundlock = jso.optString("BOUNDLOCK");
                            org.boundmac = jso.optString("BOUNDMAC");
                            org.boundpwd = jso.optString("BOUNDPWD");
                            org.corpguid = jso.optString("CORPGUID");
                            org.corpid = jso.optString("CORPID");
                            org.corpname = jso.optString("CORPNAME");
                            org.opencount = jso.optString("OPENCOUNT");
                            org.opentime = jso.optString("OPENTIME");
                            org.passtype = jso.optString("PASSTYPE");
                            org.password = jso.optString("PASSWORD");
                            org.permitcopy = jso.optString("PERMITCOPY");
                            org.permitprint = jso.optString("PERMITPRINT");
                            org.watermarkid = jso.optString("WATERMARKID");
                            org.watermarkname = jso.optString("WATERMARKNAME");
                            org.templatename = jso.optString("TEMPLATENAME");
                            org.state1 = jso.optString("STATE1");
                            // These rows also carry the open-count and open-time checks, the
                            // template id and the owning user, which the detail query does not
                            // read.
                            org.checkopencount = jso.optString("CHECKOPENCOUNT");
                            org.checkopentime = jso.optString("CHECKOPENTIME");
                            org.powertemplateid = jso.optString("POWERTEMPLATEID");
                            org.remark = jso.optString("REMARK");
                            org.userid = jso.optString("USERID");
                            org.username = jso.optString("USERNAME");
                            org.checkexpirationdate = jso.optString("CHECKEXPIRATIONDATE");
                            org.expirationdate = jso.optString("EXPIRATIONDATE");
                            org.netvalidate = jso.optString("NETVALIDATE");

                        }
                        return neworgs;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == httpResponse
                    .getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME,
                        StringUtils.retrieveContent(is = httpResponse.getEntity().getContent()));

            } else if (HttpStatus.SC_FORBIDDEN == httpResponse.getStatusLine()
                    .getStatusCode()) {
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
        // Also reached when the inner parse above failed.
        return null;
    }

	/**
	 * 单位MAC地址列表
	 * @param corpid 单位ID，corpguid为空时使用
	 * @param corpguid 单位GUID，非空时优先使用
	 * @return List<UnitMacAddress>
	 */
	public static List<UnitMacAddress> flowSearchUnitMacAddress(String corpid,String corpguid){
	    // Lists the MAC addresses bound to one unit from WFManager. It returns an empty list when
	    // the reply has no data, and null for a non-200 status, a blank body, an unrecovered
	    // timeout or any exception.
	    HttpClient httpClient = IntegratedHttpClient.getHttpClient();
	    InputStream is = null;
	    try {
	        HttpPost httpPost = new HttpPost(String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        Log.d(TAG,"request url:" + String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        setHeader(httpPost);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("operatetype", "unitmaclist"));
    		// A non-blank GUID wins: corpid is then sent as the fixed "-10" together with the
    		// GUID. Otherwise only corpid is sent. A null corpguid throws at trim(), and the catch
    		// returns null.
    		if(!"".equalsIgnoreCase(corpguid.trim())){
    		    params.add(new BasicNameValuePair("corpid", "-10"));
        		params.add(new BasicNameValuePair("corpguid", corpguid));
    		}else{
    		    params.add(new BasicNameValuePair("corpid", corpid));
    		}
    		params.add(new BasicNameValuePair("page", "1"));
    		params.add(new BasicNameValuePair("start", "0"));
    		// Only the first page is requested, with limit 25.
    		params.add(new BasicNameValuePair("limit", "25"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            // Any non-200 status returns null right away, after logging a 500 body or calling
            // catchCookieFaild for a 403.
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                if(HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()){
                    Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is = response.getEntity().getContent()));
                }else if(HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()){
                    catchCookieFaild();
                }
                return null;
            }
            String result = EntityUtils.toString(response.getEntity());
            Log.d(TAG,"result:" + result);
            if(result == null || "".equalsIgnoreCase(result.trim())){
                return null;
            }
            JSONObject jo = new JSONObject(result);
            String success = jo.optString("success");
            if("sessiontimeout".equalsIgnoreCase(success)){
                Log.d(TAG,"sessionTimeout");
                if(Constrants.autoLogin){
                    UserInfo.getInstance().setSuccess("");
                    Log.d(TAG,"time out,begin login");
	                loginSystem(UserInfo.getInstance().getLoginUserName(),UserInfo.getInstance().getLoginPassword(),
	                        UserInfo.getInstance().getDomainCheck(),UserInfo.getInstance().getDomainName());
	                if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
	                    Log.d(TAG, "autologin success begin retriver data");
	                    // The retry sends the same corpid and corpguid.
	                    return flowSearchUnitMacAddress(corpid,corpguid);
	                }else{
                	    return null;
	                }
            	}else{
            		sendSessionTimeoutBroadcast();
            		return null;
            	}
            }else{
            	List<UnitMacAddress> macAddresss = new ArrayList<UnitMacAddress>();
                JSONArray ja = jo.optJSONArray("data");
                if (null != ja && ja.length() > 0) { // 单位MAC地址数组
		        	for (int i = 0; i < ja.length(); i++) {
		        		JSONObject joa = ja.getJSONObject(i);
		        		UnitMacAddress macAddress = new UnitMacAddress();
		        		macAddresss.add(macAddress);
		        		macAddress.corpid = joa.optString("CORPID");
		        		macAddress.corpmacid = joa.optString("CORPMACID");
		        		macAddress.corpname = joa.optString("CORPNAME");
		        		macAddress.macaddr = joa.optString("MACADDR");
		        		macAddress.remark = joa.optString("REMARK");
		        	}
		        }
                // Rows come back in reply order; a non-object element throws and the catch returns
                // null.
                return macAddresss;
            }
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
        } finally {
	        if (null != is) {
	            try {
	                is.close();
                } catch (IOException e) {
	                e.printStackTrace();
                }
	        }
	    }
	}
	
	/**
	 * 获取权限模板列表，跳过编号为"0"的项
	 * @return 每项为模板的前两列
	 */
	public static List<String[]> flowSearchOutPowerModelList(){
	    // Lists the permission templates as {id, name} pairs. The reply must be a JSON array of
	    // arrays; anything else, such as a timeout object, fails to parse and returns null. There
	    // is no session-timeout handling.
	    HttpClient httpClient = IntegratedHttpClient.getHttpClient();
	    InputStream is = null;
	    try {
	        HttpPost httpPost = new HttpPost(String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        Log.d(TAG,"request url:" + String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        setHeader(httpPost);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("operatetype", "getwfpowertempcombo"));
    		params.add(new BasicNameValuePair("page", "1"));
    		params.add(new BasicNameValuePair("start", "0"));
    		params.add(new BasicNameValuePair("limit", "9999"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                if(HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()){
                    Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is = response.getEntity().getContent()));
                }else if(HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()){
                    catchCookieFaild();
                }
                return null;
            }
            String result = EntityUtils.toString(response.getEntity());
            Log.d(TAG,"result:" + result);
            if(result == null || "".equalsIgnoreCase(result.trim())){
                return null;
            }
            List<String[]> powerModelList = new ArrayList<String[]>();
            // new JSONArray never yields null, so the null test that follows always passes; an
            // empty array gives an empty list.
            JSONArray ja = new JSONArray(result);
            if (null != ja && ja.length() > 0) {
            	for (int i = 0; i < ja.length(); i++) {
            		// Rows whose first column is "0" are skipped: [["0","x"],["7","A"]] gives the
            		// single pair {"7","A"}. A row that is not an array throws and returns null.
            		if(!"0".equalsIgnoreCase(ja.getJSONArray(i).optString(0))){
            			String[] modelItems = new String[2];
            			powerModelList.add(modelItems);
            			modelItems[0] = ja.getJSONArray(i).optString(0);
            			modelItems[1] = ja.getJSONArray(i).optString(1);
            		}
            	}
            }
            return powerModelList;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
        } finally {
	        if (null != is) {
	            try {
	                is.close();
                } catch (IOException e) {
	                e.printStackTrace();
                }
	        }
	    }
	}
	
	/**
	 * 获取权限模板明细
	 * @param powertemplateid 模板ID
	 * @return 模板明细，失败时为null
	 */
	public static ReceiveUnit flowSearchPowerTemplateDetail(String powertemplateid){
	    // Loads one permission template's settings into a ReceiveUnit. It returns null for a
	    // non-200 status, a blank body, an unrecovered timeout, a version-"10" reply whose success
	    // is not "1", or any exception.
	    HttpClient httpClient = IntegratedHttpClient.getHttpClient();
	    InputStream is = null;
	    try {
	        HttpPost httpPost = new HttpPost(String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        Log.d(TAG,"request url:" + String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        setHeader(httpPost);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("operatetype", "getwfpowertempinfobyid"));
    		params.add(new BasicNameValuePair("powertemplateid",powertemplateid));
    		params.add(new BasicNameValuePair("page", "1"));
    		params.add(new BasicNameValuePair("start", "0"));
    		params.add(new BasicNameValuePair("limit", "25"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                if(HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()){
                    Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is = response.getEntity().getContent()));
                }else if(HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()){
                    catchCookieFaild();
                }
                return null;
            }
            String result = EntityUtils.toString(response.getEntity());
            Log.d(TAG,"result:" + result);
            if(result == null || "".equalsIgnoreCase(result.trim())){
                return null;
            }
            JSONObject jo = new JSONObject(result);
            String success = jo.optString("success");
            if("sessiontimeout".equalsIgnoreCase(success)){
                Log.d(TAG,"sessionTimeout");
                if(Constrants.autoLogin){
                    UserInfo.getInstance().setSuccess("");
                    Log.d(TAG,"time out,begin login");
	                loginSystem(UserInfo.getInstance().getLoginUserName(),UserInfo.getInstance().getLoginPassword(),
	                        UserInfo.getInstance().getDomainCheck(),UserInfo.getInstance().getDomainName());
	                if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
	                    Log.d(TAG, "autologin success begin retriver data");
	                    return flowSearchPowerTemplateDetail(powertemplateid);
	                }else{
                	    return null;
	                }
            	}else{
            		sendSessionTimeoutBroadcast();
            		return null;
            	}
            }else{
                //判断是服务端的哪个版本
                String version = PrefUtils.getSysVer(MobileApplication.mContext);
                // The saved server version picks the reply format; both formats carry the fields
                // at the top level of the object.
                if("10".equalsIgnoreCase(version)){
                    String flag = jo.optString("success");
                    // Version "10" replies must say success "1"; any other value gives null.
                    if("1".equalsIgnoreCase(flag)){
                        ReceiveUnit recMod = new ReceiveUnit();
                        recMod.autodel = jo.optString("AUTODEL");
                		recMod.checkopencount = jo.optString("CHECKOPENCOUNT");
                		recMod.checkopentime = jo.optString("CHECKOPENTIME");
                		recMod.opencount = jo.optString("OPENCOUNT");
                		recMod.permitcopy = jo.optString("PERMITCOPY");
                		recMod.permitprint = jo.optString("PERMITPRINT");
                		recMod.opentime = jo.optString("OPENTIME");
                		recMod.templatename = jo.optString("TEMPLATENAME");
                		// iHour is rounded to one decimal: "2.46" gives round(24.6) = 25, then 25
                		// / 10 = 2.5, stored as "2.5". A missing or non-numeric iHour throws
                		// NumberFormatException, and the catch returns null.
                		float ihour = Float.parseFloat(jo.optString("iHour"));
                        float ih = (float)Math.round(ihour * 10) / 10;
                        recMod.iHour = String.valueOf(ih);
                		recMod.checkexpirationdate = jo.optString("CHECKEXPIRATIONDATE");
                		recMod.expirationdate = jo.optString("EXPIRATIONDATE");
                		recMod.netvalidate = jo.optString("NETVALIDATE");
                        return recMod;
                    }else{
                        return null;
                    }
                }else{
                    // For other versions there is no success check, and opentime and templatename
                    // are not read.
                    ReceiveUnit recMod = new ReceiveUnit();
                    recMod.autodel = jo.optString("AUTODEL");
            		recMod.checkopencount = jo.optString("CHECKOPENCOUNT");
            		recMod.checkopentime = jo.optString("CHECKOPENTIME");
            		recMod.opencount = jo.optString("OPENCOUNT");
            		recMod.permitcopy = jo.optString("PERMITCOPY");
            		recMod.permitprint = jo.optString("PERMITPRINT");
            		// Same one-decimal rounding as above; "3.04" gives round(30.4) = 30, stored as
            		// "3.0".
            		float ihour = Float.parseFloat(jo.optString("iHour"));
                    float ih = (float)Math.round(ihour * 10) / 10;
                    recMod.iHour = String.valueOf(ih);
            		recMod.checkexpirationdate = jo.optString("CHECKEXPIRATIONDATE");
            		recMod.expirationdate = jo.optString("EXPIRATIONDATE");
            		recMod.netvalidate = jo.optString("NETVALIDATE");
                    return recMod;
                }
            }
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
        } finally {
	        if (null != is) {
	            try {
	                is.close();
                } catch (IOException e) {
	                e.printStackTrace();
                }
	        }
	    }
	}

	/**
	 * Lists the watermark templates as {id, name} pairs taken from the first two columns of each
	 * row. The reply must be a JSON array of arrays; there is no session-timeout handling, and any
	 * parse failure returns null.
	 */
	public static List<String[]> flowSearchWaterTemplates() {
		InputStream stream = null;
		HttpResponse response;
		HttpClient httpclient = IntegratedHttpClient.getHttpClient();
		boolean needcloseStream = false;
		try {
			HttpPost restRequest = new HttpPost(String.format(
					"%s/handler/WFManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"
					+ (String.format("%s/handler/WFManager.ashx",
							Constrants.ROOT_URL)));
			setHeader(restRequest);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("operatetype", "getwatermarkcombo"));
			nvps.add(new BasicNameValuePair("page", "1"));
			nvps.add(new BasicNameValuePair("start", "0"));
			// Only the first page of 25 rows is requested.
			nvps.add(new BasicNameValuePair("limit", "25"));
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps,
					"UTF-8");
			restRequest.setEntity(urlEntity);
			response = httpclient.execute(restRequest);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resultCode) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim()))
					return null;
				List<String[]> lst = new ArrayList<String[]>();
				JSONArray array = new JSONArray(result);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// Every row is kept, including any with id "0", unlike the
						// permission-template list.
						String[] info = new String[2];
						lst.add(info);
						info[0] = array.getJSONArray(i)
								.optString(0);
						info[1] = array.getJSONArray(i)
								.optString(1);
					}
				}
				return lst;
			} else {
				if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream = response.getEntity().getContent()));
					return null;

				} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
				// Also reached for a 403 after catchCookieFaild has logged.
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (needcloseStream) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lists all receiving units through receivingunitlist (page 1, up to 9999 rows) as ReceiveUnit
	 * objects. It returns null for a blank body, an unrecovered timeout, a non-200 status or any
	 * exception.
	 */
	public static List<ReceiveUnit> flowSearchLibUnits(String unitIds) {
		InputStream stream = null;
		HttpResponse response;
		HttpClient httpclient = IntegratedHttpClient.getHttpClient();
		boolean needcloseStream = false;
		try {
			HttpPost restRequest = new HttpPost(String.format(
					"%s/handler/WFManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"
					+ (String.format("%s/handler/WFManager.ashx",
							Constrants.ROOT_URL)));
			setHeader(restRequest);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("operatetype",
					"receivingunitlist"));
			nvps.add(new BasicNameValuePair("page", "1"));
			nvps.add(new BasicNameValuePair("start", "0"));
			nvps.add(new BasicNameValuePair("limit", "9999"));
			// strwhere and delcorp are both sent as empty strings.
			nvps.add(new BasicNameValuePair("strwhere", ""));
			nvps.add(new BasicNameValuePair("delcorp", ""));
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps,
					"UTF-8");
			restRequest.setEntity(urlEntity);
			response = httpclient.execute(restRequest);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resultCode) {
				// This body is not logged, unlike most replies here.
				String result = EntityUtils.toString(response.getEntity());
				if (result == null || "".equalsIgnoreCase(result.trim()))
					return null;

				JSONObject responseObject = new JSONObject(result);
				String sucessFlag = responseObject.optString("success");
				if ("sessiontimeout".equalsIgnoreCase(sucessFlag)) {
					Log.d(TAG, "sessionTimeout");
					if (Constrants.autoLogin) {
						UserInfo.getInstance().setSuccess("");
						Log.d(TAG, "time out,begin login");
						loginSystem(
								UserInfo.getInstance().getLoginUserName(),
								UserInfo.getInstance().getLoginPassword(),
								UserInfo.getInstance().getDomainCheck(),
								UserInfo.getInstance().getDomainName());
						if ("1".equalsIgnoreCase(UserInfo.getInstance()
								.getSuccess())) {
							Log.d(TAG, "autologin success begin retriver data");
							return flowSearchLibUnits(unitIds);
						} else {
							return null;
						}
					} else {
						sendSessionTimeoutBroadcast();
						return null;
					}
				}

				List<ReceiveUnit> receiveUnits = new ArrayList<ReceiveUnit>();
				// A missing "data" makes array.length() throw, and the catch returns null rather
				// than an empty list.
				JSONArray array = responseObject.optJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ReceiveUnit receiveUnit = new ReceiveUnit();
					receiveUnits.add(receiveUnit);
					receiveUnit.autodel = object.optString("AUTODEL");
					receiveUnit.boundlock = object.optString("BOUNDLOCK");
					receiveUnit.boundmac = object.optString("BOUNDMAC");
					receiveUnit.boundpwd = object.optString("BOUNDPWD");
					receiveUnit.corpguid = object.optString("CORPGUID");
					receiveUnit.corpid = object.optString("CORPID");
					receiveUnit.corpname = object.optString("CORPNAME");
					receiveUnit.opencount = object.optString("OPENCOUNT");
					receiveUnit.opentime = object.optString("OPENTIME");
					receiveUnit.passtype = object.optString("PASSTYPE");
					receiveUnit.password = object.optString("PASSWORD");
					receiveUnit.permitcopy = object.optString("PERMITCOPY");
					receiveUnit.permitprint = object.optString("PERMITPRINT");
					receiveUnit.watermarkid = object.optString("WATERMARKID");

					receiveUnit.watermarkname = object
							.optString("WATERMARKNAME");
					receiveUnit.templatename = object.optString("TEMPLATENAME");
					receiveUnit.state1 = object.optString("STATE1");
					receiveUnit.checkopencount = object
							.optString("CHECKOPENCOUNT");

					receiveUnit.checkopentime = object
							.optString("CHECKOPENTIME");
					receiveUnit.powertemplateid = object
							.optString("POWERTEMPLATEID");
					receiveUnit.remark = object.optString("REMARK");
					receiveUnit.userid = object.optString("USERID");
					receiveUnit.username = object.optString("USERNAME");
				}
				// The order of the reply's "data" array is kept.
				return receiveUnits;
			} else {
				if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream = response.getEntity().getContent()));
					return null;

				} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (needcloseStream) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records a unit as recently used through editmyunit and returns the reply's "success" text.
	 * It returns null for a blank body, an unrecovered timeout, a non-200 status or any exception.
	 */
	public static String flowRefreshRecentUnits(String newcorpid) {
		InputStream stream = null;
		HttpResponse response;
		HttpClient httpclient = IntegratedHttpClient.getHttpClient();

		boolean needcloseStream = false;
		try {
			HttpPost restRequest = new HttpPost(String.format(
					"%s/handler/WFManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"
					+ (String.format("%s/handler/WFManager.ashx",
							Constrants.ROOT_URL)));
			setHeader(restRequest);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("operatetype", "editmyunit"));
			nvps.add(new BasicNameValuePair("newcorpid", newcorpid));
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps,
					"UTF-8");
			restRequest.setEntity(urlEntity);
			response = httpclient.execute(restRequest);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resultCode) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim()))
					return null;
				JSONObject responseObject = new JSONObject(result);
				String sucessFlag = responseObject.optString("success");
				if ("sessiontimeout".equalsIgnoreCase(sucessFlag)) {
					Log.d(TAG, "sessionTimeout");
					if (Constrants.autoLogin) {
						UserInfo.getInstance().setSuccess("");
						Log.d(TAG, "time out,begin login");
						loginSystem(
								UserInfo.getInstance().getLoginUserName(),
								UserInfo.getInstance().getLoginPassword(),
								UserInfo.getInstance().getDomainCheck(),
								UserInfo.getInstance().getDomainName());
						if ("1".equalsIgnoreCase(UserInfo.getInstance()
								.getSuccess())) {
							Log.d(TAG, "autologin success begin retriver data");
							return flowRefreshRecentUnits(newcorpid);
						} else {
							return null;
						}
					} else {
						sendSessionTimeoutBroadcast();
						return null;
					}
				}
				// "" when the key is missing.
				return responseObject.optString("success");
			} else {
				if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream = response.getEntity().getContent()));
					return null;

				} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (needcloseStream) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return [0] success code, [1] flowisout
	 */
	public static String[] flowSearchWFFromServer(String taskID,
			boolean isHistory) {
		// Asks whether a task's files still exist through checkwffileexist. The result array is
		// built after the timeout check; it is null for a blank body, an unrecovered timeout, a
		// non-200 status or any exception.
		InputStream stream = null;
		HttpResponse response;
		HttpClient httpclient = IntegratedHttpClient.getHttpClient();

		boolean needcloseStream = false;
		try {
			HttpPost restRequest = new HttpPost(String.format(
					"%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			Log.d(TAG, "request url:"
					+ (String.format("%s/handler/FlowManager.ashx",
							Constrants.ROOT_URL)));
			setHeader(restRequest);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("operatetype", "checkwffileexist"));
			nvps.add(new BasicNameValuePair("taskid", taskID));
			// The boolean goes out as the text "true" or "false".
			nvps.add(new BasicNameValuePair("isHistory", isHistory ? "true"
					: "false"));
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps,
					"UTF-8");
			restRequest.setEntity(urlEntity);
			response = httpclient.execute(restRequest);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resultCode) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result == null || "".equalsIgnoreCase(result.trim()))
					return null;
				JSONObject responseObject = new JSONObject(result);
				String sucessFlag = responseObject.optString("success");
				if ("sessiontimeout".equalsIgnoreCase(sucessFlag)) {
					Log.d(TAG, "sessionTimeout");
					if (Constrants.autoLogin) {
						UserInfo.getInstance().setSuccess("");
						Log.d(TAG, "time out,begin login");
						loginSystem(
								UserInfo.getInstance().getLoginUserName(),
								UserInfo.getInstance().getLoginPassword(),
								UserInfo.getInstance().getDomainCheck(),
								UserInfo.getInstance().getDomainName());
						if ("1".equalsIgnoreCase(UserInfo.getInstance()
								.getSuccess())) {
							Log.d(TAG, "autologin success begin retriver data");
							// The retry sends the same task id and history flag.
							return flowSearchWFFromServer(taskID, isHistory);
						} else {
							return null;
						}
					} else {
						sendSessionTimeoutBroadcast();
						return null;
					}
				}
				return new String[] { responseObject.optString("success"), responseObject.optString("flowisout") };
			} else {
				if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream = response.getEntity().getContent()));
					return null;

				} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (needcloseStream) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sent on the timeout paths when auto-login is off, and always by mailFinishFlow. Any listener
	 * must register for this exact action string. MobileApplication.mContext must be set before
	 * the call.
	 */
	public static void sendSessionTimeoutBroadcast() {

		Intent intent = new Intent(
				"com.dorlavia.mobile.office.flowmg.sessiontimeout");
		MobileApplication.mContext.sendBroadcast(intent);
	}

	/**
	 * Called on each POST before execute; every request in this class carries the same User-Agent,
	 * except the GET in destorySession.
	 */
	public static void setHeader(HttpPost httpPost) {
		httpPost.addHeader("User-Agent", "AndroidFlowMng");
	}

	/**
	 * Only logs. Callers go on to return their usual failure value after a 403; nothing is retried
	 * or cleared here.
	 */
	public static void catchCookieFaild() {
		Log.d(TAG, "cookie is timeout");
	}

	/**
	 * True when the language code ends with "zh", e.g. "zh"; "en" gives false. Uses the locale of
	 * the given context's configuration.
	 */
	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Maps the same "zh" test to the server's codes: "CH" for Chinese, "EN" for any other
	 * language. loginSystem and loginAuth send it as intekeylanguage and, for version "10", also
	 * as langType.
	 */
	public static String httpLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return "CH";
		else
			return "EN";
	}

}
