/*
 * Runs as an Android instrumentation test that logs in to the configured server and then posts one
 * paged list query using that login's session cookies. It first rebuilds the shared root URL and
 * page limit in Constrants from stored preferences, because the request URL is later formatted
 * from that root. After DataUtils performs the login, the cookies held by the client from
 * IntegratedHttpClient are copied into a separate client that sends the query. The response body
 * is only logged, and exceptions from the query are caught and printed, so they do not fail the
 * test.
 */
package com.dorlavia.mobile.office.flowmg.extension;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.test.AndroidTestCase;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.logic.CustomCookieStore;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TestCase extends AndroidTestCase{

	private static final String TAG = TestCase.class.getSimpleName();
	
	public void testPrint() throws Throwable{
		
		System.out.println(1);
		
		Log.d(TAG, "testPrint()");
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		
	 	// The returned array is read by position: host at index 0, port at 1 and virtual directory
	 	// at 2.
	 	String[] ipconfigs = PrefUtils.retriveIpPortConfig(mContext);
		
	 	String ip = ipconfigs[0];
	 	String port = ipconfigs[1];
	 	Constrants.VIR_DIR = ipconfigs[2];
	 	String http = PrefUtils.getHttpOrHttps(mContext);
	 	Constrants.ROOT_URL = http + "://" + ip+":"+port+"/"+Constrants.VIR_DIR;
	 	
	 	// The current Constrants.limit stays as the default when "flowpagelimit" has never been
	 	// stored.
	 	Constrants.limit = sp.getInt("flowpagelimit", Constrants.limit);
	 	
	 	DataUtils.loginSystem("testuser", "PASSWORD", "0", "");
	 	
	 	DefaultHttpClient loginClient = IntegratedHttpClient.getHttpClient();
	 	loginClient.getCookieStore();
	 	
	 	BasicCookieStore basicCookieStore = new BasicCookieStore();
	 	
	 	CustomCookieStore ccs = new CustomCookieStore(mContext);
	 	
	 	ccs.save();
	 	
	 	List<Cookie> cookies = loginClient.getCookieStore().getCookies();
	 	
	 	Log.d(TAG, "ookies.size():"+cookies.size()); 
	 	
	 	// copy the login session cookies into a fresh cookie store
	 	for(int i=0;i<cookies.size();i++){
	 		// Only name, value, path, comment and domain are set on each copy; other cookie
	 		// attributes are not carried over.
	 		Cookie c = cookies.get(i);
	 		BasicClientCookie basicClientCookie= new BasicClientCookie(c.getName(),c.getValue());
	 		basicClientCookie.setPath(c.getPath());
	 		basicClientCookie.setComment(c.getComment());
	 		basicClientCookie.setDomain(c.getDomain());
	 		basicCookieStore.addCookie(basicClientCookie);
	 		
	 	}
	 	
	 	
	 	// A separate client is used, so the shutdown in the finally block closes only this
	 	// client's connections and not the shared login client's.
	 	DefaultHttpClient httpClient = new DefaultHttpClient();
		
	 	httpClient.setCookieStore(basicCookieStore);
	 	
		try
		{
		
			HttpPost httpPost = new HttpPost(String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			Log.d(TAG, "request url:"+String.format("%s/handler/FlowManager.ashx",Constrants.ROOT_URL));
			
			httpPost.addHeader("User-Agent", "AndroidFlowMng");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("operatetype","flowcurrentapply"));
			nameValuePairs.add(new BasicNameValuePair("start","0"));
			nameValuePairs.add(new BasicNameValuePair("limit","20"));
			nameValuePairs.add(new BasicNameValuePair("sortParam","TASKID#DESC"));
			nameValuePairs.add(new BasicNameValuePair("conditions",""));
			nameValuePairs.add(new BasicNameValuePair("applystartdate",""));
			nameValuePairs.add(new BasicNameValuePair("applyenddate",""));

			
			// Fields with empty strings are still sent as keys with empty values.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			
			HttpResponse response = httpClient.execute(httpPost);
			
			// A body is read only on 200; a 500 matches a branch that does nothing, and any other
			// status is ignored.
			if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
				String result = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "result:"+result);
			}else if(HttpStatus.SC_INTERNAL_SERVER_ERROR==response.getStatusLine().getStatusCode()){
				;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs whether or not execute threw, so the connections are released in every case.
			httpClient.getConnectionManager().shutdown();
		}
		
	}
	
}
