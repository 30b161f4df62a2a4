/*
 * 百度推送 SDK 的替代品（本项目拿不到该 SDK）：按项目的调用写成，只含项目用到的成员。
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * 推送服务的入口。
 */
public class PushManager {
	/** 推送服务自己的配置文件，存本机的 user id 和 channel id */
	private static final String PREFS_NAME = "com.baidu.android.pushservice.standin";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CHANNEL_ID = "channel_id";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 开始推送服务：以 api key 绑定（loginType 只有 LOGIN_TYPE_API_KEY 一种），把绑定结果广播给应用自己的包，
	 * 应用的 PushMessageReceiver.onBind 收到。user id 和 channel id 在本机第一次绑定时生成并保存，以后不变；
	 * app id 由 api key 得出。api key 为空时绑定失败（错误码 ERROR_PARAMS_NOT_VALID，没有 id）。
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, newId());
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_PARAMS_NOT_VALID);
		} else {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String userId = prefs.getString(KEY_USER_ID, null);
			String channelId = prefs.getString(KEY_CHANNEL_ID, null);
			// In this stub the user and channel ids, and the app id taken from the key's hash, are
			// made on the device; the real SDK gets them from its push server when binding.
			if (userId == null || channelId == null) {
				userId = newId();
				channelId = newId();
				prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_CHANNEL_ID, channelId).commit();
			}
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushConstants.EXTRA_APP_ID, Long.toString(apiKey.hashCode() & 0xffffffffL));
			intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
			intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		}
		context.sendBroadcast(intent);
	}

	/** 一个十进制数字串 id */
	private static String newId() {
		return Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
	}
}
