package com.dorlavia.mobile.office.flowmg.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that post form-encoded requests to the server's .ashx handlers. Every request
 * method returns null instead of throwing, whether the cause is a network error, a non-200 status,
 * a blank body, unparsable JSON or a session timeout that cannot be recovered.
 */
public class DataUtils {
	private static final String TAG = DataUtils.class.getSimpleName();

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
			// Only the first page of at most 25 entries is requested.
			nvps.add(new BasicNameValuePair("limit", "25"));
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps,
					"UTF-8");
			restRequest.setEntity(urlEntity);
			response = httpclient.execute(restRequest);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resultCode) {
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:" + result);
				// A blank body gives null, while a body of "[]" gives an empty list, so callers
				// can tell the two apart.
				if (result == null || "".equalsIgnoreCase(result.trim()))
					return null;
				List<String[]> lst = new ArrayList<String[]>();
				JSONArray array = new JSONArray(result);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// Each element must itself be a JSON array, or getJSONArray throws and the
						// whole call returns null. Its first two entries become the pair, and
						// missing entries become "". For example, [["1","A"],["2","B"]] gives two
						// pairs: {"1","A"} and {"2","B"}.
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
				// Every status other than 200 returns null. Only 500 and 403 get extra logging.
				if (500 == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream));
					return null;

				} else if (403 == response.getStatusLine().getStatusCode()) {
					catchCookieFaild();
				}
				return null;
			}

		} catch (Exception ex) {
			// JSON errors, encoding errors and I/O failures all end here and become null, so
			// callers cannot tell them apart from an empty response.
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
			// Page 1 with a limit of 9999 is meant to return the whole list in one response.
			nvps.add(new BasicNameValuePair("limit", "9999"));
			nvps.add(new BasicNameValuePair("strwhere", ""));
			nvps.add(new BasicNameValuePair("delcorp", ""));
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nvps,
					"UTF-8");
			restRequest.setEntity(urlEntity);
			response = httpclient.execute(restRequest);
			int resultCode = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == resultCode) {
				String result = EntityUtils.toString(response.getEntity());
				if (result == null || "".equalsIgnoreCase(result.trim()))
					return null;

				JSONObject responseObject = new JSONObject(result);
				String sucessFlag = responseObject.optString("success");
				// A "sessiontimeout" reply is checked before any data is read. With auto-login on,
				// the stored credentials are used to log in again, and the same call is repeated
				// with the same arguments only if login leaves the success flag at "1". Each
				// repeat can hit the timeout again and log in again.
				if ("sessiontimeout".equalsIgnoreCase(sucessFlag)) {
					Log.d(TAG, "sessionTimeout");
					if (Constrants.autoLogin) {
						// Clearing the flag first means the "1" checked below cannot be a value
						// left over from an earlier login.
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
						// With auto-login off, the app is told through a broadcast and the caller
						// gets null.
						sendSessionTimeoutBroadcast();
						return null;
					}
				}

				List<ReceiveUnit> receiveUnits = new ArrayList<ReceiveUnit>();
				JSONArray array = responseObject.optJSONArray("data");

				// An empty "data" array gives an empty list, not null.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ReceiveUnit receiveUnit = new ReceiveUnit();
					receiveUnits.add(receiveUnit);
					// optString turns any missing key into "", so no field of a ReceiveUnit is
					// ever null.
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
				return receiveUnits;
			} else {
				if (500 == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream));
					return null;

				} else if (403 == response.getStatusLine().getStatusCode()) {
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
				// The raw "success" value is passed through unchanged. Any value other than
				// "sessiontimeout", including "", reaches the caller as it is.
				return responseObject.optString("success");
			} else {
				if (500 == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream));
					return null;

				} else if (403 == response.getStatusLine().getStatusCode()) {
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
			// The flag is sent as the literal text "true" or "false".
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
							return flowSearchWFFromServer(taskID, isHistory);
						} else {
							return null;
						}
					} else {
						sendSessionTimeoutBroadcast();
						return null;
					}
				}
				String[] result_code = null;
				// Both entries are "" when the keys are absent, never null. A null return
				// therefore always means the request itself failed.
				result_code = new String[] { responseObject.optString("success"), responseObject.optString("flowisout") };
				return result_code;
			} else {
				if (500 == response.getStatusLine().getStatusCode()) {
					Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(stream));
					return null;

				} else if (403 == response.getStatusLine().getStatusCode()) {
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

	public static void sendSessionTimeoutBroadcast() {

		Intent intent = new Intent(
				"com.dorlavia.mobile.office.flowmg.sessiontimeout");
		// The intent carries only the action string, so it reaches only receivers registered for
		// exactly this action. MobileApplication.mContext must already be set when this runs.
		MobileApplication.mContext.sendBroadcast(intent);
	}

	public static void setHeader(HttpPost httpPost) {
		// All requests in this class call this before sending, so they all carry the same
		// User-Agent.
		httpPost.addHeader("User-Agent", "AndroidFlowMng");
	}

	public static void catchCookieFaild() {
		Log.d(TAG, "cookie is timeout");
	}

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// getLanguage gives the language code without the region, so both "zh_CN" and "zh_TW"
		// locales match. For example, "zh" returns true and "en" returns false.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	public static String httpLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Chinese maps to "CH", not the language code "zh". Every other language falls back to
		// "EN".
		if (language.endsWith("zh"))
			return "CH";
		else
			return "EN";
	}

}
