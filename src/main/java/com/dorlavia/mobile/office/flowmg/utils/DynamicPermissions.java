/*
 * Checks a set of runtime permissions and reports the outcome through one of three PermissionsTo
 * callbacks. setInitData either answers at once or, for an Activity that still lacks permissions,
 * asks the system and keeps the context and callback. The host Activity must forward its result to
 * onRequestPermissionsResult, which calls authorizeinitFinish once and clears both fields. The
 * shared instance holds only one pending request, so a second request before the first result
 * replaces the first callback.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已全部授权、无需授权（6.0 以下）或申请结束后，分别回调 PermissionsTo。
 */
public class DynamicPermissions {
	private static final int REQUEST_CODE = 0x0100;
	private static DynamicPermissions instance;

	private Context context;
	private PermissionsTo permissionsTo;

	public interface PermissionsTo {
		/** 所有权限已经授权 */
		void hasAuthorizeinit(Context context);

		/** 不需要（或无法）动态授权 */
		void noAuthorizeinit(Context context);

		/** 授权申请结束（用户已作出选择） */
		void authorizeinitFinish(Context context);
	}

	public static synchronized DynamicPermissions I() {
		if (instance == null) {
			instance = new DynamicPermissions();
		}
		return instance;
	}

	public void setInitData(Context context, String[] permissions, PermissionsTo permissionsTo) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			permissionsTo.noAuthorizeinit(context);
			return;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			// Only the permissions not yet granted are requested.
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			permissionsTo.hasAuthorizeinit(context);
		} else if (context instanceof Activity) {
			this.context = context;
			this.permissionsTo = permissionsTo;
			((Activity) context).requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
		} else {
			// 只有 Activity 能弹出授权框
			permissionsTo.noAuthorizeinit(context);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A foreign request code, or a result after the pending request was already answered, is
		// ignored.
		if (requestCode != REQUEST_CODE || permissionsTo == null) {
			return;
		}
		PermissionsTo callback = permissionsTo;
		Context ctx = context;
		permissionsTo = null;
		context = null;
		// This fires whether or not anything was granted; grantResults is not read here.
		callback.authorizeinitFinish(ctx);
	}
}
