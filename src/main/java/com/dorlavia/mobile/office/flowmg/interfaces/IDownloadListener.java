/*
 * Callbacks for a file download: one gets the finished file's path, the other reports an error.
 */
package com.dorlavia.mobile.office.flowmg.interfaces;

/**
 * 
 * 文件下载时调用的接口
 *
 */
public interface IDownloadListener {
	public void onFileDownloadFinished(String filePath);// 下载或打开文件已经完毕了
	/**
	 * 
	 * 当文件下载出错时调用。
	 *
	 */
	public void onFileDownloadError();//文件下载时出错了。
}
