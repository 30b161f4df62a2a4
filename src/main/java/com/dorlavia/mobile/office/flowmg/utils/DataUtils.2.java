package com.dorlavia.mobile.office.flowmg.utils;
import android.text.TextUtils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call builds its own form POST through the shared client from IntegratedHttpClient and
 * parses the JSON reply. Failures end in the catch and give the method's fallback value.
 */
public class DataUtils {

	private static final String TAG = DataUtils.class.getSimpleName();


	/**
	 *  登录认证
	 */
	public static String loginAuth(String loginName, String password,String domainCheck, String domainName){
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
			// Only servers reporting "10" get the hex of the AES output as the password, plus
			// langType and domainAddr. Others get the password as typed.
			if ("10".equalsIgnoreCase(SysVer)) {
				AES aes = new AES();
				byte[] src = password.getBytes();
				byte[] mdec = aes.encrypt(src);
				String strHex = new String(Hex.encode(mdec));
				password = strHex;
				SpVerify spVerify = PrefUtils.loadSplashSpVerify(MobileApplication.mContext);
				if (spVerify != null) {
					// Maps the chosen domain by entry element 1 to entry element 0 and keeps
					// element 1 as the address. With no match, domainName is sent unchanged and
					// domainAddr stays "".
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


			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			response = httpClient.execute(httpPost);
			if (200 == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG,"result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {
					JSONObject jo = new JSONObject(result);
					String success = jo.getString("success");

					// An empty "success" becomes -2000 and a non-numeric one -1999, so neither
					// parses as a positive number.
					if (TextUtils.isEmpty(success)) {
						success = "-2000";
					}
					int num = -1999;
					try {
						num = Integer.parseInt(success);
					} catch (Exception e) {
						num = -1999;
						e.printStackTrace();
					}
					// On "10" any positive code counts as a login, e.g. "3". On other versions
					// only the exact text "1" does.
					if ("10".equalsIgnoreCase(SysVer) && num > 0) {
						success = "1";
					}
					if("1".equalsIgnoreCase(success)){
						Log.i(TAG, "background login success");
						Header contentHeader = response.getFirstHeader("Set-Cookie");
						// The header value is read back from its ISO-8859-1 bytes as UTF-8 so
						// non-ASCII cookie content is restored. A missing Set-Cookie header ends
						// in the catch and returns null.
						result = new String(contentHeader.getValue().getBytes("ISO-8859-1"), "UTF-8");
						if(result != null && !"".equals(result)){
							// On success the return value is the cookie text, not the response
							// body.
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
		// Starts as an empty entry, so this method never returns null. Errors and unhandled
		// statuses return whatever was filled so far.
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
			// The TASKID descending sort is sent only to servers not reporting "10".
			if (!"10".equalsIgnoreCase(SysVer)) {
				nameValuePairs.add(new BasicNameValuePair("sortParam", "TASKID#DESC"));
			}
			// 过滤条件
			nameValuePairs.add(new BasicNameValuePair("conditions", conditions));
			// 前端传来的时间区间(开始)
			nameValuePairs.add(new BasicNameValuePair("applystartdate", applystartdate));
			// 前端传来的时间区间(结束)
			nameValuePairs.add(new BasicNameValuePair("applyenddate", applyenddate));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			response = httpClient.execute(httpPost);

			if (200 == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG,"result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {
					JSONObject jo = new JSONObject(result);
					String success = jo.optString("success");
					if (success.equalsIgnoreCase("sessiontimeout")) {
						Log.d(TAG,"sessionTimeout");
						if (Constrants.autoLogin) {
							// Clears the stored flag first so the check below reflects only this
							// relogin attempt.
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(
									UserInfo.getInstance().getLoginUserName(),
									UserInfo.getInstance().getLoginPassword(),
									UserInfo.getInstance().getDomainCheck(),
									UserInfo.getInstance().getDomainName());
							if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())) {
								Log.d(TAG, "autologin success begin retriver data");
								// Retries with the same arguments once the relogin reports "1".
								// Otherwise the empty entry is returned.
								flowListEntry = retrievFlowList(operatetype, start, limit,conditions,applystartdate,applyenddate);
							}
						}else{
							sendSessionTimeoutBroadcast();
						}
					}else{
						flowListEntry.totalCount = jo.optString("totalCount");
						flowListEntry.success = jo.optString("success");
						flowListEntry.error = jo.optString("error");
						flowListEntry.singleInfo = jo.optString("singleInfo");
						JSONArray data = jo.optJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject tempJo = (JSONObject) data.get(i);
							// Empty objects in "data" are skipped and add no task.
							if (tempJo.length() != 0) {
								FlowListEntry.Task task = flowListEntry.new Task();
								// The task is added before its fields are set. The list holds the
								// same object, so the filled values show up in it.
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
			}else if (500 == response.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(inputStream));
			}else if(403 == response.getStatusLine().getStatusCode()){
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
		return flowListEntry;
	}

	/**
	 * 查看历史
	 */
	public static String gotoHistory(String taskid, String taskstate) {
		String result = null;
		HttpClient httpClient = IntegratedHttpClient.getHttpClient();
		HttpResponse response;
		InputStream inputStream = null;
		try {
			HttpPost httpPost = new HttpPost(String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			Log.d(TAG,"request url:" +String.format("%s/handler/FlowManager.ashx", Constrants.ROOT_URL));
			setHeader(httpPost);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// operatetype
			nameValuePairs.add(new BasicNameValuePair("operatetype","flowgotohistory"));
			// taskid
			nameValuePairs.add(new BasicNameValuePair("taskid", taskid + "|"));
			nameValuePairs.add(new BasicNameValuePair("taskstate", taskstate));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			response = httpClient.execute(httpPost);
			if (200 == response.getStatusLine().getStatusCode()) {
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
								// After a successful relogin the request is repeated with the same
								// arguments.
								return gotoHistory(taskid, taskstate);
							}
							return "";
						} else {
							sendSessionTimeoutBroadcast();
							return "";
						}
					} else {
						return jo.optString("success");
					}
				}
			} else if (500 == response.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(inputStream));
			} else if (403 == response.getStatusLine().getStatusCode()) {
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
		return null;
	}
}
