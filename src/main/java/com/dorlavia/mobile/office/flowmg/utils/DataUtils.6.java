package com.dorlavia.mobile.office.flowmg.utils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.logic.CookieManager;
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
import org.json.JSONObject;

/**
 * Static helpers that POST UTF-8 form fields to the server handlers and return the reply's
 * "success" field as a string, or null when there is no usable reply.
 */
public class DataUtils {

	private final static String TAG = DataUtils.class.getSimpleName();

	

	/**
	 * 删除临时文件
	 */
	public static String deleteUploadFile(String fileName) {
		// Asks FlowManager.ashx to delete the uploaded temp file named by fileName. It returns the
		// success field, or null on empty body, non-200 status or exception.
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

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			// Only status 200 can produce a value. A 500 is only logged and a 403 goes to
			// catchCookieFaild, and both leave success null, as does any other status.
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				// An empty or blank body returns null before parsing, because new JSONObject would
				// throw on it.
				if (result == null || "".equalsIgnoreCase(result.trim())) {
					return null;
				}
				JSONObject jo = new JSONObject(result);
				// optString gives "" when the key is absent, so a parsed reply never yields null
				// here.
				success = jo.optString("success");
			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is));
			} else if (HttpStatus.SC_FORBIDDEN == response.getStatusLine()
					.getStatusCode()) {
				catchCookieFaild();
			}
		} catch (Exception e) {
			// Any exception, including a malformed JSON body or a network failure, returns null
			// instead of propagating.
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
	 * 申请流程
	 */
	public static String submitFlowApply(String[] args, String[] unitParams) {
		// Submits a flow application. A sessiontimeout reply triggers a re-login when autoLogin is
		// set and, if that succeeds, a fresh call with the same arguments.
		String result = null;
		InputStream is = null;
		String success = null;
		// This is the only method here that takes its client from CookieManager rather than
		// IntegratedHttpClient.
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
			// args must hold at least 16 entries in this order. A shorter array throws inside the
			// try, and the method returns null.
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
			// unitParams must hold at least 18 entries, indexed 0 to 17 as sent above. A shorter
			// array also ends in null.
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
				// The message is stored before the timeout check, so a retry overwrites it with
				// the retried reply's message.
				MobileApplication.submitFlowApplyMessage = jo
						.optString("message");
				success = jo.optString("success");

				// sessionTimeout,重新登录
				if ("sessiontimeout".equalsIgnoreCase(success)) {
					Log.d(TAG, "sessionTimeout");

					if (Constrants.autoLogin) {
						// Clearing the flag first means the "1" check below reflects only this
						// login attempt, not an earlier successful one.
						UserInfo.getInstance().setSuccess("");
						Log.d(TAG, "time out,begin login");
						// 自动登录
						loginSystem(UserInfo.getInstance().getLoginUserName(),
								UserInfo.getInstance().getLoginPassword(),
								UserInfo.getInstance().getDomainCheck(),
								UserInfo.getInstance().getDomainName());
						if ("1".equalsIgnoreCase(UserInfo.getInstance()
								.getSuccess())) {
							// The retried call's result replaces success. A retry that again gets
							// sessiontimeout goes through this same path.
							Log.d(TAG, "autologin success begin retriver data");
							// 登录成功,自动重新获取数据
							success = submitFlowApply(args, unitParams);
						} else {
							return null;
						}
					} else {
						// Without auto-login the caller gets null, and the timeout is reported
						// only through this broadcast.
						sendSessionTimeoutBroadcast();

						return null;

					}

				}
			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is));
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
	 * 注册推送服务
	 */
	public static String baiduPushConnect(String[] args) {
		// Binds the push channel through MobileInterface.ashx. device is always sent as "3".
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
			// args needs at least 3 entries: login name, user id and channel id.
			nameValuePairs.add(new BasicNameValuePair("loginname", args[0]));
			nameValuePairs.add(new BasicNameValuePair("userid", args[1]));
			nameValuePairs.add(new BasicNameValuePair("channelid", args[2]));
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

				success = jo.optString("success");

			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is));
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
	 * 解注册推送服务
	 */
	public static String baiduPushUnbind(String[] args) {
		// Unbinds the push channel. It takes the same three args as the bind call but sends no
		// device field.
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

				success = jo.optString("success");

			} else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response
					.getStatusLine().getStatusCode()) {
				Log.d(MobileApplication.APP_NAME,
						StringUtils.retrieveContent(is));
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
		// Posts operatetype getflowinfobyid with policyId as flowid. Timeout and re-login handling
		// is the same as in submitFlowApply.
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
						// Clearing the flag first means the "1" check below reflects only this
						// login attempt, not an earlier successful one.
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
						StringUtils.retrieveContent(is));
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
}
