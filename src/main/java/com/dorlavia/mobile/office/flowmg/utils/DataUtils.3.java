package com.dorlavia.mobile.office.flowmg.utils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.FlowNodeInfo;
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

public class DataUtils {
	private static final String TAG=DataUtils.class.getSimpleName();

	/**
	 * Fetches the node history of one task; returns null on any non-200 status, an empty body, a
	 * session timeout without a successful relogin, or an exception raised before the result
	 * object exists.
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
			nameValuePairs.add(new BasicNameValuePair("operatetype","flowlistdelete"));
			// The task id is sent with a trailing bar, e.g. "42" becomes "42|"; a null id becomes
			// "null|".
			nameValuePairs.add(new BasicNameValuePair("taskid", new StringBuilder(String.valueOf(taskid)).append("|").toString()));
			nameValuePairs.add(new BasicNameValuePair("start","0"));
			// Asks for rows 0 to 999, so at most 1000 nodes come back in one call.
			nameValuePairs.add(new BasicNameValuePair("limit","1000"));
			UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			httpPost.setEntity(urlEntity);
			HttpResponse response=httpClient.execute(httpPost);	
			if (200 == response.getStatusLine().getStatusCode()) {				
				String result=EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:"+result);
				if(null!=result && !"".equalsIgnoreCase(result.trim())){		
					JSONObject jsonObj=new JSONObject(result);
					String success=jsonObj.optString("success");
					if("sessiontimeout".equalsIgnoreCase(success)){
						Log.d(TAG, "sessionTimeout");
						// log in again and repeat the request once the session has expired
						if(Constrants.autoLogin){		
							// Clearing the flag first means only a "1" written by this login can
							// trigger the retry, not one left over from an earlier login.
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
							   Log.d(TAG, "autologin success begin retriver data");
							   // Retries only after a successful relogin; otherwise control falls
							   // through and null is returned.
							   return queryFlowItemInfo(taskid);
							}
						}else{
						   sendSessionTimeoutBroadcast();
						}
					}else{
						// The object is assigned before parsing, so an exception inside the loop
						// is caught and the object is still returned with the items read so far.
						flowNodeInfo =new FlowNodeInfo();
						flowNodeInfo.totalCount=jsonObj.optString("totalCount");
						flowNodeInfo.success=jsonObj.optString("success");
						flowNodeInfo.error=jsonObj.optString("error");
						flowNodeInfo.singleInfo=jsonObj.optString("singleInfo");
						// optJSONArray gives null when "data" is missing; length() then throws,
						// and the catch returns the object with no items.
						JSONArray jsonArray=jsonObj.optJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj=jsonArray.getJSONObject(i);
							FlowNodeInfo.NodeItem nodeItem=flowNodeInfo.new NodeItem();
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
				
		    }else if (500 == response.getStatusLine().getStatusCode()) {
	    	   String error=StringUtils.retrieveContent(in);
	    	   Log.d(MobileApplication.APP_NAME,error);
		    }
			else if(403==response.getStatusLine().getStatusCode()){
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
		return flowNodeInfo;
	}
	
	/**
	 * Returns {success, isapply} read from the reply, or null on a non-200 status, an empty body,
	 * a timeout without a successful relogin, or an exception.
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
			// Same trailing-bar format as the query, e.g. "42|".
			nameValuePairs.add(new BasicNameValuePair("taskid", new StringBuilder(String.valueOf(taskid)).append("|").toString()));
			nameValuePairs.add(new BasicNameValuePair("tasktitle",tasktitle));
			nameValuePairs.add(new BasicNameValuePair("ismanagerdel",ismanagerdel));
			UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			httpPost.setEntity(urlEntity);
			HttpResponse response=httpClient.execute(httpPost);	
			if (200 == response.getStatusLine().getStatusCode()) {				
				String result=EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:"+result);
				if(null!=result && !"".equalsIgnoreCase(result.trim())){		
					JSONObject jsonObj=new JSONObject(result);
					String success=jsonObj.optString("success");
					if("sessiontimeout".equalsIgnoreCase(success)){
						Log.d(TAG, "sessionTimeout");
						// log in again and repeat the request once the session has expired
						if(Constrants.autoLogin){		
							// Reset so that only this relogin's result decides whether the delete
							// is sent again.
							UserInfo.getInstance().setSuccess("");
							Log.d(TAG, "time out,begin login");
							loginSystem(UserInfo.getInstance().getLoginUserName(), UserInfo.getInstance().getLoginPassword(), UserInfo.getInstance().getDomainCheck(), UserInfo.getInstance().getDomainName());
							if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
							   Log.d(TAG, "autologin success begin retriver data");
							   // Sends the same delete again with the same arguments after a
							   // successful relogin.
							   return deleteFlowItem(ismanagerdel,taskid,tasktitle);
							}
						}else{
						   sendSessionTimeoutBroadcast();
						}
					}else{
						String success1=jsonObj.optString("success");
						String isapply=jsonObj.optString("isapply");
						// Either element may be an empty string when the reply lacks that key.
						return new String []{success1,isapply};
						
					}
				}
				
		    }else if (500 == response.getStatusLine().getStatusCode()) {
	    	   String error=StringUtils.retrieveContent(in);
	    	   Log.d(MobileApplication.APP_NAME,error);
		    }
			else if(403==response.getStatusLine().getStatusCode()){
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
		return null;
	}	
}
