/*
 * Wraps a list of MailEntry records with success, error, singleInfo and totalCount strings; the
 * constructor starts the list empty.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class MailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<MailEntry> mailEntries;
	public String success;
	public String error;
	public String singleInfo;
	public String totalCount;

	public MailInfo() {
		mailEntries = new ArrayList<MailEntry>();
	}

}
