/*
 * Reads and writes app settings in the default SharedPreferences through static helpers, each
 * committing synchronously. Server settings flow through it: setHttpOrHttps stores the scheme, and
 * saveIpPortConfig and initIPConfig join that scheme with host, port and virtual directory into
 * MobileApplication.Url. initIPConfig also copies values into static fields of Constrants. The
 * system version stored by saveSysVer decides how loadSplashSpVerify parses the domain string
 * written by saveSplashSpVerify. Because the scheme is read while the URL is built, it must be
 * saved before those two calls for a change to take effect.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;

import java.util.Map;

import org.holoeverywhere.preference.PreferenceManager;

public class PrefUtils {
	
	//存储 IP ，PORTH和虚拟目录
	public static void saveIpPortConfig(Context mContex,String ip,String port,String virDir){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("IP", ip);
		editor.putString("PORT", port);
		editor.putString("VIR_DIR", virDir);
		// Switching server resets the stored username, password, version and delete time to empty
		// strings, so loadSplashSpVerify then reports an empty username.
		editor.putString("username", "");
		editor.putString("passwd", "");
		editor.putString("version", "");
		editor.putString("deleteTime", "");
		editor.commit();
		
		String http = getHttpOrHttps(mContex);
		// The URL is scheme, "://", ip, ":", port, "/" and virDir joined in that order, with no
		// check that any part is non-empty. Only MobileApplication.Url is rebuilt here, while
		// Constrants.ROOT_URL and Constrants.VIR_DIR change when initIPConfig runs.
		MobileApplication.Url=http + "://" + ip + ":" + port + "/" + virDir;
	}
	
	public static String[] retriveIpPortConfig(Context mContex){
		// Returns {ip, port, virtual directory}, and each missing key falls back to the matching
		// Constrants default.
		String[] ipConfigs=new String[3];
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		String ip = sp.getString("IP", Constrants.ip);
		ipConfigs[0] = ip;
		ipConfigs[1] = sp.getString("PORT", Constrants.port);
		ipConfigs[2] = sp.getString("VIR_DIR", Constrants.VIR_DIR);
		return ipConfigs;
		
	}
	
	public static void initIPConfig(Context mContext){
		
		String[] ipconfigs = retriveIpPortConfig(mContext);
		
		String ip = ipconfigs[0];
		String port = ipconfigs[1];
		// Writes the virtual directory into Constrants before building ROOT_URL, which reads it
		// back, so both URLs get the same value.
		Constrants.VIR_DIR = ipconfigs[2];
		String http=getHttpOrHttps(mContext);
		Constrants.ROOT_URL= http + "://" + ip + ":" + port + "/" + Constrants.VIR_DIR;
		MobileApplication.Url=http + "://" + ip + ":" + port + "/" + Constrants.VIR_DIR;
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContext);
		// Passing the current Constrants.limit as the default keeps it unchanged when no page
		// limit was stored.
		Constrants.limit = sp.getInt("flowpagelimit", Constrants.limit);
		Log.d("initIPConfig", "Constrants.ROOT_URL:"+Constrants.ROOT_URL);
		
	}
	
	public static String getHttpOrHttps(Context mContex){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		// Defaults to "http" when setHttpOrHttps was never called, and the value is used verbatim
		// as the URL scheme.
		return sp.getString("http", "http");
	}
	
	public static void setHttpOrHttps(Context mContex,String http){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("http", http);
		editor.commit();
		
	}
	
	
	public static void saveConfig(Context mContex,Map<String, String> keyValues){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SharedPreferences.Editor editor = sp.edit();
		// Every entry is stored as a string under its own key, all in one commit, and an empty map
		// commits no change.
		for (Map.Entry<String, String>key : keyValues.entrySet()){
			editor.putString(key.getKey(), key.getValue());
		}
		editor.commit();
	}
	
	
	public static void saveLoginStatu(Context mContex,String username,String pwd,
			String domainCheckBox,String domain,boolean autoStatu,boolean rememberpwd,String UserName){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("loginname", username);
		editor.putString("loginpwd", pwd);
		editor.putBoolean("autologin", autoStatu);
		editor.putBoolean("rememberpwd", rememberpwd);
		editor.putString("domaincheck", domainCheckBox);
		editor.putString("domainname", domain);
		// The "UserName" key is separate from the lower-case "username" key that saveIpPortConfig
		// clears, because keys are case-sensitive.
		editor.putString("UserName", UserName);
		editor.commit();
	}
	
	/**
	 * 保存Splash的校验信息
	 * @param mContex
	 * @param spVerify
	 */
	public static void saveSplashSpVerify(Context mContex,SpVerify spVerify){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("strcheck", spVerify.strcheck);
		editor.putString("strdomain", spVerify.strDomainSource);
		editor.putString("showdownloadclient", spVerify.showdownloadclient);
		editor.putString("showdownloadandroidflow", spVerify.showdownloadandroidflow);
		editor.putString("androidflowversion", spVerify.androidflowversion);
		editor.commit();
	}
	
	public static SpVerify loadSplashSpVerify(Context mContex){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SpVerify spVerify = new SpVerify();
		spVerify.strcheck = sp.getString("strcheck", "");
		String domains = sp.getString("strdomain", "");
		// The domain string format depends on the saved system version, and a missing version
		// reads as empty and takes the else branch.
		String SysVer=getSysVer(mContex);
		if("10".equalsIgnoreCase(SysVer)){
			if(domains != null && !"".equalsIgnoreCase( domains.trim())){
				String s1[] = domains.split(";");
				if(domains.contains("|"))
				{
					for (String string : s1) {
						String s2[] = string.split("\\|");
						// For version "10", entries split on ';' are parsed only when the whole
						// string contains '|'. Each entry must hold at least three '|' fields or
						// indexing throws, and "A|h|d" is stored as {"d", "h", "A"}, so the field
						// order is reversed.
						String dm = s2[2];
						String ip = s2[1];
						String dName = s2[0];
						String dms[] = new String[3];
						dms[0] = dm;
						dms[1] = ip;
						dms[2] = dName;
						spVerify.strdomain.add(dms);
					}
				}
			}
		}else if(domains != null && !"".equalsIgnoreCase( domains.trim())){
			String s1[] = domains.split(";");
			if(domains.contains("("))
			{
				for (String string : s1) {
					// Each entry has the form dm(ip), so "d1(h1)" yields {"d1", "h1"}, with the
					// last character dropped as the closing bracket. An entry without '(' makes
					// indexOf return -1 and substring throw, since only the whole string was
					// checked for '('.
					String dm = string.substring(0, string.indexOf("("));
					String ip = string.substring(string.indexOf("(")+1, string.length()-1);
					String dms[] = new String[2];
					dms[0] = dm;
					dms[1] = ip;
					spVerify.strdomain.add(dms);
				}
			}
		}
		spVerify.username = sp.getString("username", "");
		spVerify.showdownloadclient = sp.getString("showdownloadclient","");
		spVerify.showdownloadandroidflow = sp.getString("showdownloadandroidflow", "");
		spVerify.androidflowversion = sp.getString("androidflowversion", "");
		return spVerify;
		
	}
	
	public static String getMetaValue(Context context, String metaKey) {  
        Bundle metaData = null;  
        String apiKey = null;  
        // Returns null for a null argument, an unknown package, an app without meta-data, or a key
        // that is absent or not stored as a string.
        if (context == null || metaKey == null) {  
            return null;  
        }  
        try {  
            ApplicationInfo ai = context.getPackageManager()  
                    .getApplicationInfo(context.getPackageName(),  
                            PackageManager.GET_META_DATA);  
            if (null != ai) {  
                metaData = ai.metaData;  
            }  
            if (null != metaData) {  
                apiKey = metaData.getString(metaKey);  
            }  
        } catch (PackageManager.NameNotFoundException e) {  
  
        }  
        return apiKey;  
    }  
	
	
	public static void saveUseridAndChannelId(Context context,String userId,String channelId){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userId", userId);
		editor.putString("channelId", channelId);
		editor.commit();
	}
	
	
	public static String[] getUseridAndChannelId(Context context){
		String s[] = new String[2];
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(context);
		// Absent values come back as empty strings.
		s[0] = sp.getString("userId", "");
		s[1] = sp.getString("channelId", "");
		return s;
	}
	
	/**
	 * 保存是否使用百度推送服务
	 * @param context
	 * @param flag
	 *
	 */
	public static void saveBaiduBindStatu(Context context,boolean flag){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("usePush", flag);
		editor.commit();
	}
	
	
	
	public static boolean getBaiduBindStatu(Context context){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to true, so push counts as enabled until saveBaiduBindStatu stores false.
		return sp.getBoolean("usePush", true);
	}
	
	public static void saveDomainStatu(Context mContex,boolean domainStatu,int domainSaveIndex){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("domainindex", domainSaveIndex);
		editor.putBoolean("domainstatu", domainStatu);
		editor.commit();
	}
	
	public static void saveSysVer(Context mContex,String SysVer){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SysVer", SysVer);
		editor.commit();
	}
	
	public static String getSysVer(Context mContex){
		SharedPreferences sp =
				PreferenceManager.getDefaultSharedPreferences(mContex);
		// Empty when never saved, which loadSplashSpVerify treats like any version other than
		// "10".
		return sp.getString("SysVer", "");
	}
	
}
