/*
 * Bundles version, download-display and domain settings plus a user name and check string, all
 * Strings, with strdomain as a list of String arrays that the constructor starts empty so it can
 * be iterated right away.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SpVerify implements Serializable {

	private static final long serialVersionUID = 1L;

	public String androidflowversion;
	public String showdownloadandroidflow;
	public String showdownloadclient;
	public String strDomainSource;
	public String strcheck;
	public String username;
	public List<String[]> strdomain;

	public SpVerify() {
		strdomain = new ArrayList<String[]>();
	}
}
