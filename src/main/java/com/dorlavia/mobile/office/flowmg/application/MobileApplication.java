/*
 * Holds process-wide static state that other code reads and writes directly: the server address,
 * device identifiers, login and submission messages, the application context and a shared xUtils
 * client. onCreate fills in the context, the version name and the client, so the static helpers
 * that use mContext work only after the application has been created. The helpers set up the image
 * loader, start push registration and post toasts on the main thread.
 */
package com.dorlavia.mobile.office.flowmg.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用入口（清单中的 Application），保存全局共享的状态。
 */
public class MobileApplication extends Application {

	/** 日志标签 */
	public static final String APP_NAME = "FlowMng";
	/** 本应用的版本名称，取自包信息，取不到时为"" */
	public static String APP_VERSION_NAME = "";
	/** 设备系统版本 */
	public static String Build_VERSION = Build.VERSION.RELEASE;
	/** 服务器地址 http(s)://ip:port/虚拟目录 */
	public static String Url;
	public static String deviceId;
	public static String phoneNumber;
	/** 服务器参数：登录是否需要验证码（"1" 需要） */
	public static String LoginVerifyCodeForMobile = "";
	/** 登录界面输入的验证码 */
	public static String login_verifycode = "";
	/** 提交流程申请时服务器返回的消息 */
	public static String submitFlowApplyMessage = "";
	public static Context mContext;
	/** H5 页面上传用的 xUtils 客户端，与登录共用同一个 cookie */
	public static HttpUtils http;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because the push and toast helpers read mContext. The application context
		// lives as long as the process, so holding it statically keeps no activity alive.
		mContext = getApplicationContext();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName can be null in package info, so it is normalized to an empty string like
			// the lookup-failure case.
			APP_VERSION_NAME = info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			APP_VERSION_NAME = "";
		}
		http = new HttpUtils();
		// Giving xUtils the cookie store of IntegratedHttpClient's client lets its requests carry
		// the same session cookies as that client.
		http.configCookieStore(IntegratedHttpClient.getHttpClient().getCookieStore());
	}

	/**
	 * 初始化图片加载器
	 */
	public static void initImageLoader(Context context) {
		// Loader threads run two steps below normal priority, the memory cache keeps one size per
		// image, disk cache files are named by an MD5 hash of the image URI, and the most recently
		// queued task runs first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 启动百度推送，api_key 取自清单的 meta-data
	 */
	public static void InitBaiduPush() {
		// Reads the meta-data entry named api_key through PrefUtils and registers with the push
		// service in API-key login mode.
		String apiKey = PrefUtils.getMetaValue(mContext, "api_key");
		Log.d(APP_NAME, "InitBaiduPush apiKey:" + apiKey);
		PushManager.startWork(mContext, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
	}

	/**
	 * 在主线程显示提示（可在任意线程调用）
	 */
	public static void GlobalToast(final String msg) {
		// A Handler on the main looper lets any thread call this, because a Toast must be shown
		// from a thread with a looper; the message is captured by the final parameter.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
