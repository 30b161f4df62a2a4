/*
 * Holds mutable static settings shared across the app: the parts of the server address, the page
 * size of flow lists, and two flags that other code reads and writes.
 */
package com.dorlavia.mobile.office.flowmg.utils;

/**
 * 全局配置。ip/port/VIR_DIR 只是没有保存服务器设置时的默认值，
 * 真正的地址由服务器设置界面保存在偏好中（PrefUtils）。
 */
public class Constrants {
	/** 服务器根地址 http(s)://ip:port/VIR_DIR */
	public static String ROOT_URL = "";
	/** 虚拟目录 */
	public static String VIR_DIR = "";
	public static String ip = "";
	public static String port = "80";
	/** 流程列表每页条数 */
	public static int limit = 10;
	/** 是否自动登录 */
	public static boolean autoLogin = false;
	/** 从流程详情返回时是否需要刷新列表 */
	public static boolean fowardHistoryFlag = false;
}
