package com.dorlavia.mobile.office.flowmg.utils;

import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that post form requests to the server's handler pages and read a JSON reply.
 * Every method shares the same session-timeout handling: optionally log in again, then repeat the
 * same request.
 */
public class DataUtils {

    private static final String TAG = DataUtils.class.getSimpleName();

    /**
     * Posts "flowemailadd" to EmailManager.ashx. Returns the reply's "success" value. Returns null
     * when the body is blank, the session expired and could not be renewed, the status is not 200,
     * or any exception occurred.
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
            // The password is sent only when the remember flag ends with "on", e.g. "on". Any
            // other value leaves txt_FlowEmailAddressPwd out of the form. A null flag throws here,
            // and the catch below turns that into a null return.
            if (cb_rememberPwd.endsWith("on")) {
                nameValuePairs.add(new BasicNameValuePair(
                        "txt_FlowEmailAddressPwd", addressPwd));
            }

            // cb_ssl is sent only when it ends with "on". Otherwise the field is left out rather
            // than sent with another value.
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
                // A blank body counts as failure. Checking here avoids handing an empty string to
                // new JSONObject.
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }
                JSONObject jo = new JSONObject(result);
                String temp = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(temp)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        // Clear the stored login result first, so a "1" left from an earlier login
                        // cannot pass the check below. Only a fresh successful loginSystem call
                        // lets the request be repeated.
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance()
                                        .getLoginUserName(), UserInfo.getInstance()
                                        .getLoginPassword(),
                                UserInfo.getInstance().getDomainCheck(),
                                UserInfo.getInstance().getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            // Repeats the request with unchanged arguments after the re-login and
                            // returns whatever that call returns, including null.
                            String result2 = flowSetAddMail( emailAddress,  account,
                                     smtpServer,  serverPort,  addressPwd,
                                     cb_rememberPwd,  cb_ssl);
                            return result2;
                        } else {
                            return null;
                        }
                    } else {
                        // Without auto login the broadcast reports the expired session and this
                        // request ends with null.
                        sendSessionTimeoutBroadcast();
                        return null;
                    }
                } else {
                        // Any reply other than a session timeout returns the "success" value as
                        // is, "" when the key is absent. Interpreting it is left to the caller.
                        return jo.optString("success");
                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == httpResponse
                    .getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME,
                        StringUtils.retrieveContent(is));

            } else if (HttpStatus.SC_FORBIDDEN == httpResponse.getStatusLine()
                    .getStatusCode()) {
                // A 403 still ends in the null return below after catchCookieFaild runs.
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
        // Reached for every status other than 200, for a 500 or 403 after their handling, and
        // after any exception.
        return null;
    }


    /**
     * Same flow as flowSetAddMail, but sends "flowemailmodify" together with the record id. The
     * timeout retry also goes back through this method with the same id.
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
            // Same rule as when adding: the password travels only with a flag ending in "on".
            if (cb_rememberPwd.endsWith("on")) {
                nameValuePairs.add(new BasicNameValuePair(
                        "txt_FlowEmailAddressPwd", addressPwd));

            }

            // cb_ssl is omitted unless it ends with "on".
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
                String temp = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(temp)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        // Cleared so that only this login attempt can satisfy the "1" check.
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
                            // Repeats the modify request with the original arguments once the
                            // login succeeded.
                            String result2 = flowSetModiftMail(id, emailAddress,account,
                                     smtpServer, serverPort,  addressPwd,
                                     cb_rememberPwd,  cb_ssl);
                            return result2;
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
                        StringUtils.retrieveContent(is));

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
     * Sends "flowemaildelete" for the given id and returns the "success" value. On failure it
     * returns null, under the same rules as flowSetAddMail.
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
                String temp = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(temp)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        // Cleared so a stale "1" cannot trigger the retry below.
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance()
                                        .getLoginUserName(), UserInfo.getInstance()
                                        .getLoginPassword(),
                                UserInfo.getInstance().getDomainCheck(),
                                UserInfo.getInstance().getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            // Repeats the delete for the same id after a successful re-login.
                            String result2 = flowSetDeleteMail(id);
                            return result2;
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
                        StringUtils.retrieveContent(is));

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
     * Posts "flowmyreceivingunitlist" to WFManager.ashx and maps each element of "data" to a
     * ReceiveUnit. Returns null on any failure, and on a reply without a "data" array.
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

                // A blank body gives null, the same as a failed request.
                if (result == null || "".equalsIgnoreCase(result.trim())) {
                    return null;
                }

                JSONObject jo = new JSONObject(result);
                String temp = jo.optString("success");
                if ("sessiontimeout".equalsIgnoreCase(temp)) {
                    Log.d(TAG, "sessionTimeout");
                    if (Constrants.autoLogin) {
                        // Cleared so only this login can make the retry below run.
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
                            // Fetches the list again after a successful re-login and returns that
                            // result.
                            List<ReceiveUnit> result2 = flowSearchRecentReceiveUnits();
                            return result2;
                        } else {
                            return null;
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                        return null;
                    }
                } else {
                    // A reply with an empty "data" array yields an empty list, which callers can
                    // tell apart from the null returned on every failure path.
                    List<ReceiveUnit> neworgs = new ArrayList<ReceiveUnit>();
                    try {
                        // optJSONArray gives null when "data" is missing or not an array. The loop
                        // then throws, the inner catch swallows it, and the method falls through
                        // to return null rather than an empty list.
                        JSONArray dataJsons = jo.optJSONArray("data");
                        for (int i = 0; i < dataJsons.length(); i++) {
                            JSONObject jso = dataJsons.getJSONObject(i);
                            ReceiveUnit org = new ReceiveUnit();
                            // The unit is added before its fields are filled. The list holds the
                            // same object, so the order is harmless. An exception on any later
                            // element still discards the whole list.
                            neworgs.add(org);
                            // optString returns "" for absent keys, so missing columns become
                            // empty strings, never null.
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
                        // Returned only when every element was read; any element that is not an
                        // object throws and the list is dropped.
                        return neworgs;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == httpResponse
                    .getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME,
                        StringUtils.retrieveContent(is));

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

}
