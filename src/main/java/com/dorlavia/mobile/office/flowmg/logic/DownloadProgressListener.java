package com.dorlavia.mobile.office.flowmg.logic;

/**
 * 下载进度监听器
 *
 */
public interface DownloadProgressListener {
	/*
	 * 已下载字节数
	 */
	public void onDownloadSize(int size);
}
