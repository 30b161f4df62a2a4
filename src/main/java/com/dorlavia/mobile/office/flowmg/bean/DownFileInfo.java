/*
 * Holds a download URL, login name and file name. Only getters exist, so the three private fields
 * can be filled only reflectively, as a JSON mapper does.
 */
package com.dorlavia.mobile.office.flowmg.bean;

/**
 * H5 页面传来的下载信息（JSON）
 */
public class DownFileInfo {
	private String url;
	private String loginName;
	private String fileName;

	public String getUrl() {
		return url;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getFileName() {
		return fileName;
	}
}
