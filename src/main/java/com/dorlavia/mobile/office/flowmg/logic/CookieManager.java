/*
 * Moves the cookies of the shared client from IntegratedHttpClient into and out of an Android
 * Bundle, and copies them into new clients. Each cookie is reduced to a CustomCookie that holds
 * name, value, comment, domain and path, so only those fields survive a save and load. saveCookie
 * writes the list under the key "customcookie" and loadCookie reads that same key, so a Bundle
 * filled by the first can be restored by the second. loadAuthHttpClient does the same copy in
 * memory, without a Bundle.
 */
package com.dorlavia.mobile.office.flowmg.logic;

import android.os.Bundle;

import com.dorlavia.mobile.office.flowmg.model.CustomCookie;
import com.dorlavia.mobile.office.flowmg.net.MyHttpClient;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieManager {

	/**
	 * 保存共享cookie
	 * 
	 * @param outState
	 */
	public static void saveCookie(Bundle outState) {
		DefaultHttpClient httpClient = IntegratedHttpClient.getHttpClient(); 
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		List<CustomCookie> customCookies = new ArrayList<CustomCookie>();
		for (Cookie c : cookies) {
			CustomCookie customCookie = new CustomCookie();
			customCookies.add(customCookie);
			customCookie.setName(c.getName());
			customCookie.setValue(c.getValue());
			customCookie.setComment(c.getComment());
			customCookie.setDomain(c.getDomain());
			customCookie.setPath(c.getPath());
		}
		// Stored under "customcookie", the key that loadCookie reads back; the cast works because
		// ArrayList implements Serializable.
		outState.putSerializable("customcookie", (Serializable) customCookies);
	}

	/**
	 * 加载共享cookie
	 * 
	 * @param savedInstanceState
	 */
	public static void loadCookie(Bundle savedInstanceState) {
		// Precondition: the Bundle must hold the list written by saveCookie; if the key is missing
		// this is null and the loop below throws NullPointerException.
		List<CustomCookie> customCookies = (List<CustomCookie>) savedInstanceState.getSerializable("customcookie");
		DefaultHttpClient httpClient = IntegratedHttpClient.getHttpClient(); 
		BasicCookieStore basicCookieStore = new BasicCookieStore();
		for(CustomCookie c : customCookies){
			BasicClientCookie basicClientCookie = new BasicClientCookie(c.getName(),c.getValue());
			basicClientCookie.setComment(c.getComment());
			basicClientCookie.setPath(c.getPath());
			basicClientCookie.setDomain(c.getDomain());
			basicCookieStore.addCookie(basicClientCookie);
		}
		// A new store replaces the shared client's store wholesale, so cookies received after the
		// save are dropped rather than merged.
		httpClient.setCookieStore(basicCookieStore);
	}
	
	public static DefaultHttpClient loadAuthHttpClient() {
		// A new client is returned rather than the shared one, and it gets its own new cookie
		// store below, so cookies it later receives do not reach the shared client.
		DefaultHttpClient httpClient = (DefaultHttpClient) MyHttpClient.getNewHttpClient();
		
		DefaultHttpClient httpClient_temp = IntegratedHttpClient.getHttpClient(); 
		List<Cookie> cookies = httpClient_temp.getCookieStore().getCookies();
		List<CustomCookie> customCookies = new ArrayList<CustomCookie>();
		for (Cookie c : cookies) {
			CustomCookie customCookie = new CustomCookie();
			customCookies.add(customCookie);
			customCookie.setName(c.getName());
			customCookie.setValue(c.getValue());
			customCookie.setComment(c.getComment());
			customCookie.setDomain(c.getDomain());
			customCookie.setPath(c.getPath());
		}
		
		// Rebuilt as BasicClientCookie objects in a fresh BasicCookieStore, the same way
		// loadCookie does it.
		BasicCookieStore basicCookieStore = new BasicCookieStore();
		for(CustomCookie c : customCookies){
			BasicClientCookie basicClientCookie = new BasicClientCookie(c.getName(),c.getValue());
			basicClientCookie.setComment(c.getComment());
			basicClientCookie.setPath(c.getPath());
			basicClientCookie.setDomain(c.getDomain());
			basicCookieStore.addCookie(basicClientCookie);
		}
		httpClient.setCookieStore(basicCookieStore);
		return httpClient;
		
	}
}
