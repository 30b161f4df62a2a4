/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holo 的 PreferenceManager：默认配置就是框架的默认配置（文件 &lt;包名&gt;_preferences）。
 */
public final class PreferenceManager {

	private PreferenceManager() {
	}

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}
}
