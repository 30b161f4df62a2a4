/*
 * 百度推送 SDK 的替代品（本项目拿不到该 SDK）：按项目的调用写成，只含项目用到的成员。
 */
package com.baidu.android.pushservice;

/**
 * 推送服务发给应用的广播（都发到应用自己的包）的 action 和 extra 名字。
 * 应用清单里的 PushMessageReceiver 子类要收下这四个 action。
 */
public final class PushConstants {
	/** startWork 的绑定方式：用 api key */
	public static final int LOGIN_TYPE_API_KEY = 0;

	/** 接口调用（绑定、解绑、标签）的结果，方法名在 EXTRA_METHOD */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** 透传消息 */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 用户点了通知 */
	public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	/** 通知已到达 */
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LISTTAGS = "method_listtags";

	/** int，0 为成功 */
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	/** ArrayList&lt;String&gt; */
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	/** ArrayList&lt;String&gt; */
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	/** ArrayList&lt;String&gt; */
	public static final String EXTRA_TAGS = "tags";

	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
	public static final String EXTRA_EXTRA = "extra_extra_custom_content";

	/** 绑定失败：请求参数无效（例如没有 api key） */
	public static final int ERROR_PARAMS_NOT_VALID = 30602;

	private PushConstants() {
	}
}
