/*
 * Keeps a process-wide stack of activities that callers push, so that popAllActivity can finish
 * them all at once before startInitialActivity opens SplashActivity again. Push and pop are
 * synchronized on the single instance.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;

import java.util.Stack;

/**
 * 管理打开的界面：退出登录或会话超时时一次关闭全部，再从启动页重新开始。
 */
public class FlowActivityManager {
	private static FlowActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private FlowActivityManager() {
	}

	public static synchronized FlowActivityManager getInstance() {
		if (instance == null) {
			instance = new FlowActivityManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * 关闭所有记录的界面并清空记录
	 */
	public synchronized void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities already finishing are skipped so that finish is not called on them twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 打开启动页
	 */
	public void startInitialActivity(Context context) {
		Intent intent = new Intent(context, SplashActivity.class);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
