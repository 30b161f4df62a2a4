package com.dorlavia.mobile.office.flowmg.utils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyUser;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that post form requests to the server's .ashx handlers and turn the JSON replies
 * into model objects or plain strings.
 */
public class DataUtils {
    private static final String TAG = DataUtils.class.getSimpleName();

    /**
     * Returns null for a non-200 status, an empty body, or a session timeout without a successful
     * re-login. If parsing throws, it returns the entry filled up to that point.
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
            params.add(new BasicNameValuePair("operateState", operateState));

            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = client.execute(post);
            if (200 == response.getStatusLine().getStatusCode()) {
                String strResult = EntityUtils.toString(response.getEntity());
                Log.d(TAG, "result:" + strResult);
                // A blank or whitespace-only body counts as no data, so new JSONObject is never
                // handed an empty string.
                if (strResult == null || "".equalsIgnoreCase(strResult.trim())) {
                    return null;
                }
                JSONObject jo = new JSONObject(strResult);
                // Only "sessiontimeout" is acted on here; any other success value, including a
                // missing key (optString gives ""), still leads to the entry being built.
                String success_flag = jo.optString("success");
                // 会话超时：允许自动登录时重新登录后重试
                if ("sessiontimeout".equalsIgnoreCase(success_flag)) {
                    Log.d(TAG, "sessionTimeout");
                    boolean autoLogin = Constrants.autoLogin;
                    if (autoLogin) {
                        // The success flag is cleared before logging in, so the "1" check below
                        // can only pass if this login set it, not an earlier one.
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance()
                                .getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            // The whole request is repeated with the same arguments, and its
                            // result is returned as is.
                            return queryFlowDetailInfo(taskId, operateState);
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                    }
                    // This is reached when auto-login is off, after the broadcast, or when the
                    // re-login did not report "1".
                    return null;
                }

                // The entry is created only after the timeout check, so a timeout reply never
                // yields a half-built entry.
                flowDetailEntry = new FlowDetailEntry();
                // optBoolean gives false for a missing key, so absent flags hide their feature.
                flowDetailEntry.showAgainApply = jo.optBoolean("showAgainApply");
                flowDetailEntry.showAgreeAndReject = jo.optBoolean("showAgreeAndReject");
                flowDetailEntry.showDownLoadFile = jo.optBoolean("showDownLoadFile");
                flowDetailEntry.showNextApplyUser = jo.optBoolean("showNextApplyUser");
                flowDetailEntry.showSendEmail = jo.optBoolean("showSendEmail");
                flowDetailEntry.showTaskCanCompleted = jo.optBoolean("showTaskCanCompleted");
                flowDetailEntry.taskfileCount = jo.optString("taskfileCount");

                // 抽取taskfileinfo
                JSONArray taskfileinfoArray = jo.optJSONArray("taskfileinfo");
                if (taskfileinfoArray != null && taskfileinfoArray.length() > 0) {
                    for (int i = 0; i < taskfileinfoArray.length(); i++) {
                        // An element that is not an object throws ClassCastException, which the
                        // catch below absorbs. The attachments added before it stay in the list.
                        JSONObject tfinfo = (JSONObject) taskfileinfoArray.get(i);
                        FlowDetailEntry.Attachement at = flowDetailEntry.new Attachement();
                        flowDetailEntry.attachements.add(at);
                        at.fileid = tfinfo.optString("FILEID");
                        at.nfilename = tfinfo.optString("NFILENAME");
                        at.ofilename = tfinfo.optString("OFILENAME");
                        at.filesize = tfinfo.optString("TRUEFILESIZE");
                    }
                }
                // 抽取taskinfo
                JSONArray taskinfoArray = jo.optJSONArray("taskinfo");
                if (taskinfoArray != null && taskinfoArray.length() > 0) {
                    // taskInfo is only assigned when the array has elements. Every element writes
                    // the same fields, so the last element's values win.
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
                        // JSON keys are case-sensitive, and this key is read with its mixed-case
                        // "s" ending exactly as written.
                        flowDetailEntry.taskInfo.tran_recverids = tinfo.optString("TRAN_RECVERIDs");
                    }
                }
                // 抽取 TaskNodeInfo
                flowDetailEntry.taskinfoCount = jo.optString("taskinfoCount");
                flowDetailEntry.tasknodeCount = jo.optString("tasknodeCount");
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
                        // These three keys are camelCase, unlike the upper-case keys above, and
                        // must match the reply exactly.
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
                        // Each pair is stored as {ID, NAME}: index 0 is the id and index 1 is the
                        // name. A missing key gives "".
                        flowDetailEntry.sendemailuserinfos.add(new String[]{sueinfo.optString("ID"), sueinfo.optString("NAME")});
                    }
                }
                // 抽取nextapplyuserinfo
                flowDetailEntry.nextapplyusercount = jo.optString("nextapplyusercount");
                JSONArray nextapplyuserinfoArray = jo.optJSONArray("nextapplyuserinfo");
                if (nextapplyuserinfoArray != null && nextapplyuserinfoArray.length() > 0) {
                    for (int i = 0; i < nextapplyuserinfoArray.length(); i++) {
                        JSONObject naui = (JSONObject) nextapplyuserinfoArray.get(i);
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
                        // getJSONObject throws JSONException for a non-object element, where the
                        // other arrays use a cast. Either way the catch below keeps the units
                        // added so far.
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

            } else if (500 == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in));
            } else if (403 == response.getStatusLine().getStatusCode()) {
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
        // Non-null only if a 200 reply with a non-timeout body got as far as creating the entry.
        return flowDetailEntry;
    }

    /**
     * @param args taskid,tasktype,tasktitle,result,checkreason,bisselfcompleted,bischeckeridvalid,basicpower,basicdelocktype,basicdevalidtime,basicdetxtvalidtime,
     *             basicclientlocktype,basicclientvalidtime,basicclienttxtvalidtime
     * @return 服务端返回的 success 值，失败时为 null
     */
    public static String retriverAprroveResult(String[] args) {
        // Posts an approval to FlowManager.ashx and returns the server's "success" string. null
        // means a non-200 status, an empty body, a timeout without re-login, or an exception.
        InputStream in = null;
        String result = null;
        HttpClient client = IntegratedHttpClient.getHttpClient();
        try {
            HttpPost post = new HttpPost(String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
            Log.d(TAG, "request url:" + String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
            setHeader(post);
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("operatetype", "flowapprovehandler"));
            // args must hold at least 14 values, in the order given in the doc comment above. A
            // shorter array throws ArrayIndexOutOfBoundsException inside the try, so the method
            // returns null.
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

            // Form values are percent-encoded as UTF-8, so non-ASCII titles and reasons reach the
            // server intact.
            post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

            HttpResponse response = client.execute(post);
            // Any status other than 200 leaves result null.
            if (200 == response.getStatusLine().getStatusCode()) {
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
                    boolean autoLogin = Constrants.autoLogin;
                    if (autoLogin) {
                        // The flag is cleared first for the same reason as in queryFlowDetailInfo:
                        // only this login can set "1".
                        UserInfo.getInstance().setSuccess("");
                        Log.d(TAG, "time out,begin login");
                        loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance()
                                .getDomainName());
                        if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
                            Log.d(TAG, "autologin success begin retriver data");
                            // The retry sends the same 14 values again and returns its result
                            // unchanged.
                            return retriverAprroveResult(args);
                        }
                    } else {
                        sendSessionTimeoutBroadcast();
                    }
                    return null;
                }

                // The raw value is passed through unchecked. A 200 reply without a "success" key
                // yields "", which is different from the null used for failures.
                result = jo.optString("success");

            } else if (500 == response.getStatusLine().getStatusCode()) {
                Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in));
            } else if (403 == response.getStatusLine().getStatusCode()) {
                catchCookieFaild();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike queryFlowDetailInfo, any exception here yields null rather than a partial
            // result.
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


}
