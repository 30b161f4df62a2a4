package com.dorlavia.mobile.office.flowmg.utils;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.model.UnitMacAddress;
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
 * 数据工具类，通过网络接口访问获取数据。<br>
 * Note:该类中的网络请求方法需要异步执行。
 * 
 */
public class DataUtils {

	private static final String TAG = DataUtils.class.getSimpleName();
	
	/**
	 * 单位MAC地址列表
	 * @param corpid 单位ID，corpguid为空时使用
	 * @param corpguid 单位GUID，非空时优先使用
	 * @return List<UnitMacAddress>
	 */
	public static List<UnitMacAddress> flowSearchUnitMacAddress(String corpid,String corpguid){
	    // Blocks on the network, so it must run off the main thread. Returns null on any failure
	    // and an empty list when no rows come back.
	    HttpClient httpClient = IntegratedHttpClient.getHttpClient();
	    InputStream is = null;
	    try {
	        HttpPost httpPost = new HttpPost(String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        Log.d(TAG,"request url:" + String.format("%s/handler/WFManager.ashx", Constrants.ROOT_URL));
	        setHeader(httpPost);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
    		params.add(new BasicNameValuePair("operatetype", "unitmaclist"));
    		// A null corpguid throws here inside the try, so the method returns null instead of
    		// falling back to corpid.
    		if(!"".equalsIgnoreCase(corpguid.trim())){
    		    // When a GUID is given, corpid is always sent as "-10" alongside it, and the
    		    // caller's corpid is not sent.
    		    params.add(new BasicNameValuePair("corpid", "-10"));
        		params.add(new BasicNameValuePair("corpguid", corpguid));
    		}else{
    		    params.add(new BasicNameValuePair("corpid", corpid));
    		}
    		params.add(new BasicNameValuePair("page", "1"));
    		params.add(new BasicNameValuePair("start", "0"));
    		params.add(new BasicNameValuePair("limit", "25"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            // Any status other than 200 yields null; a 403 is first passed to catchCookieFaild.
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                if(HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()){
                    Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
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
                    // Cleared before logging in so that a "1" left from an earlier login cannot be
                    // read as success of this one.
                    UserInfo.getInstance().setSuccess("");
                    Log.d(TAG,"time out,begin login");
	                loginSystem(UserInfo.getInstance().getLoginUserName(),UserInfo.getInstance().getLoginPassword(),
	                        UserInfo.getInstance().getDomainCheck(),UserInfo.getInstance().getDomainName());
	                if("1".equalsIgnoreCase(UserInfo.getInstance().getSuccess())){
	                    Log.d(TAG, "autologin success begin retriver data");
	                    // The full request is repeated only when the fresh login reported "1"; any
	                    // other login outcome returns null.
	                    return flowSearchUnitMacAddress(corpid,corpguid);
	                }else{
                	    return null;
	                }
            	}else{
            		// With autoLogin off, the timeout is only broadcast and the caller gets null.
            		sendSessionTimeoutBroadcast();
            		return null;
            	}
            }else{
            	List<UnitMacAddress> macAddresss = new ArrayList<UnitMacAddress>();
                JSONArray ja = jo.optJSONArray("data");
                // A missing or empty data array gives an empty list, so null means only a failed
                // request or an unrecovered session.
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
                return macAddresss;
            }
	    } catch (Exception e) {
	        // Network, JSON and number-format errors all end here, so callers see null for every
	        // failure.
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
	    // Returns the first two columns of each entry, or null on any failure. It has no
	    // session-timeout handling, unlike the other requests.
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
    		// A limit of 9999 asks for all templates in one page, while the other requests stop at
    		// 25.
    		params.add(new BasicNameValuePair("limit", "9999"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                if(HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()){
                    Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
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
            // Unlike the other two requests, this response is read as a top-level JSON array of
            // arrays, not as an object.
            JSONArray ja = new JSONArray(result);
            if (null != ja && ja.length() > 0) {
            	for (int i = 0; i < ja.length(); i++) {
            		// Each entry must itself be an array, or getJSONArray throws and the whole
            		// result becomes null. An entry with fewer than two columns gets "" for the
            		// missing ones.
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
	    // Blocks on the network, so it must run off the main thread. Returns null on any failure
	    // or unrecovered session timeout.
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
                    Log.d(MobileApplication.APP_NAME, StringUtils.retrieveContent(is));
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
                // Version "10" also requires success to be "1" and reads OPENTIME and
                // TEMPLATENAME. Other versions take the fields without checking success and leave
                // those two unset.
                if("10".equalsIgnoreCase(version)){
                    String flag = jo.optString("success");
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
                		// A missing or non-numeric iHour makes parseFloat throw, and the catch
                		// below then turns the whole result into null.
                		float ihour = Float.parseFloat(jo.optString("iHour"));
                        // Math.round(float) returns an int, so the float cast is what keeps one
                        // decimal. For example, iHour "2.46" becomes 24.6, rounds to 25, and 25/10
                        // gives 2.5 rather than the integer 2.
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
                    ReceiveUnit recMod = new ReceiveUnit();
                    recMod.autodel = jo.optString("AUTODEL");
            		recMod.checkopencount = jo.optString("CHECKOPENCOUNT");
            		recMod.checkopentime = jo.optString("CHECKOPENTIME");
            		recMod.opencount = jo.optString("OPENCOUNT");
            		recMod.permitcopy = jo.optString("PERMITCOPY");
            		recMod.permitprint = jo.optString("PERMITPRINT");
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
}
