/*
 * Reports whether the device has an active network whose state is CONNECTED, by asking the system
 * ConnectivityManager.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebUtils {

	/**
	 * 检测当前网络连接是否可用
	 * @param context 上下文对象
	 * @return 返回true是有效的网络，返回false表示无效
	 */
	public static boolean checkIfNetworkIsAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currNetworkInfo = cm.getActiveNetworkInfo();
		
		// Having no active network gives false rather than an error.
		return currNetworkInfo!=null && currNetworkInfo.getState()==NetworkInfo.State.CONNECTED;
		
	}
}
