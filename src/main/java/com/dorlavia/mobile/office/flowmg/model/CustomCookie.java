/*
 * Serializable bean of five cookie string fields with getters and setters, so a session's cookies
 * can be written into a Bundle and rebuilt from it.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;

/**
 * 可序列化的 cookie，用于在 Bundle 中保存/恢复会话
 */
public class CustomCookie implements Serializable {
	/**
	 * Fixed at 1 so saved instances still deserialize after rebuilds; changing field names or
	 * types breaks reading data saved earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String comment;
	private String domain;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
