/*
 * Log shortcuts that write debug and info messages under one fixed tag.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "FlowMng";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
