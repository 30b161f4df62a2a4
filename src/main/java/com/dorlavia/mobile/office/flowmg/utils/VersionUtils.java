package com.dorlavia.mobile.office.flowmg.utils;

import android.os.Build;

/**
 * Records once, when the class loads, whether the device runs API 14 or newer.
 */
public class VersionUtils {
	/** 系统版本是否为 4.0（API 14）及以上 */
	public static final boolean is4x = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
}
