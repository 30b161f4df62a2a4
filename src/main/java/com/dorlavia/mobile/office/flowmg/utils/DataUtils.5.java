package com.dorlavia.mobile.office.flowmg.utils;

import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowApplyUser;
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
 * Blocking HTTP POST helpers for the flow handlers. Each call runs on the caller's thread and
 * answers session timeouts by logging in again or broadcasting.
 */
public class DataUtils {
	private static final String TAG = DataUtils.class.getSimpleName();

	/**
	 * 获取指定部门下的审批用户
	 */
	public static List<FlowApplyUser> retriverApplyUser(String deptid) {
		// Never returns null: a failed request, a blank body or any exception all leave this list
		// empty.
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
			nameValuePairs.add(new BasicNameValuePair("flowmanageruse", "-2"));
			nameValuePairs.add(new BasicNameValuePair("deptid", deptid));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			// One page of at most 1000 users starting at 0; users beyond that are not requested.
			nameValuePairs.add(new BasicNameValuePair("limit", "1000"));
			nameValuePairs.add(new BasicNameValuePair("page", "1"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			if (200 == response.getStatusLine().getStatusCode()) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {

					JSONObject jo = new JSONObject(result);
					JSONArray userArray = jo.optJSONArray("data");
					// A reply without a "data" array ends in the catch below, so the list comes
					// back empty.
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
				if (500 == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME,
							StringUtils.retrieveContent(is));
				} else if (403 == response.getStatusLine().getStatusCode()) {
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
		return applyUsers;
	}

	/**
	 * 拉取所有流程信息
	 */
	public static List<FlowApplyEntry> retriverApplyList() {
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
			if (200 == response.getStatusLine().getStatusCode()) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				if (result != null && !"".equalsIgnoreCase(result.trim())) {

					try {
						// A normal reply is a bare JSON array, so this parse throws and the catch
						// below falls through to the array parse; only an object reply is checked
						// for "sessiontimeout".
						JSONObject sessionJo = new JSONObject(result);
						String sessionTimeoutFlag = sessionJo
								.optString("success");
						if ("sessiontimeout".equalsIgnoreCase(sessionTimeoutFlag)) {
							// 区分是否要自动登录
							Log.d(TAG, "sessionTimeout");
							if (Constrants.autoLogin) {
								// Clears the flag before logging in again, so a "1" left from an
								// earlier login cannot pass the check after loginSystem.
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
									// Retries by recursion once the fresh login succeeds; each
									// level repeats the timeout check and may log in again.
									applyEntries = retriverApplyList();
								}
							} else {
								sendSessionTimeoutBroadcast();
							}
							// On timeout this returns an empty list when auto login is off or the
							// login fails, otherwise whatever the retry returned.
							return applyEntries;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					JSONArray applyArray = new JSONArray(result);
					for (int i = 0; i < applyArray.length(); i++) {
						JSONObject jo = applyArray.getJSONObject(i);
						JSONArray cjoArray = jo.optJSONArray("children");
						String type = jo.optString("text");

						// Top-level nodes whose text contains either marker are dropped entirely,
						// together with their children.
						if (!type.contains("传送流程")
								&& !type.contains("离线")) {
							FlowApplyEntry applyEntry = new FlowApplyEntry();
							applyEntries.add(applyEntry);
							// The children array is optional; an entry without one is still added,
							// with applyChilds left empty.
							if (cjoArray != null)
								for (int j = 0; j < cjoArray.length(); j++) {
									JSONObject cjo = cjoArray.getJSONObject(j);
									// FlowApplyChild is an inner class, so each child is bound to
									// its own applyEntry.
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
				if (500 == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME,
							StringUtils.retrieveContent(is));
				} else if (403 == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
				// Non-200 status and exceptions give null here, while an empty body or a timeout
				// gives an empty list, so callers can tell a failed request from no data.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		// Stays null unless a 200 reply carries a body that is not a timeout; non-200 status, a
		// blank body and exceptions all return null.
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
			if (200 == response.getStatusLine().getStatusCode()) {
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
								applyDetailEntry = retriverApplyDetail(flowId);
							} else {
								// A failed login returns null. When auto login is off, the
								// broadcast is sent and the null entry is returned below.
								return null;
							}
						} else {
							sendSessionTimeoutBroadcast();
						}
						return applyDetailEntry;
					}
					// Built only after the timeout check, so a timeout reply never yields a partly
					// filled entry.
					applyDetailEntry = new FlowApplyDetailEntry();
					applyDetailEntry.allowEDSuffix = jo
							.optString("allowEDSuffix");
					JSONArray fileLevelArray = jo.optJSONArray("filelevelinfo");
					if (fileLevelArray != null && fileLevelArray.length() > 0) {
						for (int i = 0; i < fileLevelArray.length(); i++) {
							JSONObject obj = fileLevelArray.getJSONObject(i);
							// Each pair holds the id at index 0 and the name at index 1; keyinfos
							// below uses the same layout.
							String[] ss = new String[2];
							applyDetailEntry.filelevelinfos.add(ss);
							ss[0] = obj.optString("FILELEVELID");
							ss[1] = obj.optString("FILELEVELNAME");
						}
					}

					// Missing boolean keys read as false and missing string keys as "", so absent
					// fields never leave nulls in the entry.
					applyDetailEntry.flowAllowEDSUFFIX = jo
							.optBoolean("flowAllowEDSUFFIX");
					applyDetailEntry.isNeedUserDefChecker = jo
							.optBoolean("isNeedUserDefChecker");
					applyDetailEntry.isSendMail = jo.optBoolean("isSendMail");
					JSONArray keyInfoArray = jo.optJSONArray("keyinfo");

					if (keyInfoArray != null && keyInfoArray.length() > 0) {
						for (int i = 0; i < keyInfoArray.length(); i++) {
							JSONObject obj = keyInfoArray.getJSONObject(i);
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
					applyDetailEntry.showKey = jo.optBoolean("showKey");
					applyDetailEntry.showWFCorp = jo.optBoolean("showWFCorp");
				}
			} else {
				if (500 == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME,
							StringUtils.retrieveContent(is));
				} else if (403 == response.getStatusLine().getStatusCode()) {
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
		return applyDetailEntry;
	}

}
