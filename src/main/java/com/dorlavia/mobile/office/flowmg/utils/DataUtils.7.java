package com.dorlavia.mobile.office.flowmg.utils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.logic.CookieManager;
import com.dorlavia.mobile.office.flowmg.model.MailEntry;
import com.dorlavia.mobile.office.flowmg.model.MailInfo;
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
 * 各种数据工具类
 * 
 */
public class DataUtils
{
	
	private static final String TAG = DataUtils.class.getSimpleName();
	
	/**
	 * 转发流程准备工作
	 * 
	 */
	@SuppressWarnings("resource")
	public static String[] flowDetaiSendmail(String[] params)
	{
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
			// params needs at least 8 elements, read in order 0..7. A shorter array throws inside
			// the try, and the method returns null.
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
				// A null, empty or whitespace-only body skips parsing and falls through to the
				// final null return.
				if (result != null && !"".equalsIgnoreCase(result.trim()))
				{
					JSONObject jo = new JSONObject(result);
					// optString yields "" when "success" is absent, so such a response is not
					// treated as a timeout.
					String successStatus = jo.optString("success");
					if ("sessiontimeout".equalsIgnoreCase(successStatus))
					{
						android.util.Log.d(TAG, "sessionTimeout");
						if (Constrants.autoLogin)
						{
							// Clear the previous result first so a stale "1" from an earlier login
							// cannot trigger the retry below.
							UserInfo.getInstance().setSuccess("");
							android.util.Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(),
									UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if ("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess()))
							{
								android.util.Log.d(TAG, "autologin success begin retriver data");
								// Retries the whole request with the same params, but only after
								// the fresh login has set success to "1".
								return flowDetaiSendmail(params);
							}
							else
								return null;
						}
						else
						{
							// Without auto-login the caller only gets null. The broadcast is the
							// only signal that the session ended.
							sendSessionTimeoutBroadcast();
							return null;
						}
					}
					// Array order is fixed: index 0 is the server's "success" value and index 1 is
					// "fromaddressname". Missing keys come back as "" from optString, not null.
					return new String[] { jo.optString("success"), jo.optString("fromaddressname") };
				}
			}
			else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode())
			{
				//服务器端发生错误
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in));
			}
			else if(HttpStatus.SC_FORBIDDEN ==response.getStatusLine().getStatusCode()){
				// A 403 response calls catchCookieFaild and then the method still returns null.
				catchCookieFaild();
			}
		}
		catch (Exception e)
		{
			// Any failure, including a malformed JSON body or a short params array, ends in a null
			// return.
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
	 * 邮件发送失败后结束流程
	 * 
	 */
	@SuppressWarnings("resource")
	public static String mailFinishFlow(String taskid)
	{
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
						// Unlike the send methods, a timeout here never tries to log in again. It
						// always broadcasts and returns null.
						sendSessionTimeoutBroadcast();
						return null;
					}
					// Returns the raw "success" string. This is "" when the key is missing, and
					// null only for the failure paths.
					return jo.optString("success");
				}
			}
			else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode())
			{
				//服务器端发生错误
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in));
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
			// params uses the same 0..7 layout as flowDetaiSendmail, but values 4..7 go out under
			// the email* field names.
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
								// The retry resends the same params and account fields after a
								// successful re-login.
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
					// Returns only the "success" value. Any other fields in the response are
					// ignored.
					return jo.optString("success");
				}
			}
			else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode())
			{
				//服务器端发生错误
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in));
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
		// Stays null for every path that fails before the response has passed the timeout check.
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
					// Created only after the timeout check, so a timed-out session never returns
					// an empty MailInfo.
					mi = new MailInfo();
					JSONArray joa = jo.optJSONArray("data");
					// A missing or empty "data" array leaves mailEntries empty. The summary fields
					// below are still filled.
					if (null != joa && joa.length() > 0)
					{
						for (int i = 0; i < joa.length(); i++)
						{
							// optJSONObject returns null for a non-object element, and the next
							// field read then throws. The catch below ends the loop, and mi is
							// returned with only the entries read so far.
							JSONObject mailjo = joa.optJSONObject(i);
							MailEntry me = new MailEntry();
							// The entry is added before its fields are set, so an exception
							// partway through can leave a partly filled entry in the list.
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
					// These summary fields are set only after every entry has been read. After an
					// exception in the loop they keep their defaults.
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
				Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(in));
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
		// Returns null, or a MailInfo that was partly built before an exception.
		return mi;
	}
	
}
