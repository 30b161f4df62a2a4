/*
 * Stores one mail account's settings as Strings, including account name, password, address, SMTP
 * server and port; flag-like fields such as isssl and flowisrememberpwd are strings too.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class MailEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String flowaccountname;
	public String flowaccountpwd;
	public String flowemailaddress;
	public String flowisrememberpwd;
	public String flowserverport;
	public String flowsmtpserver;
	public String isssl;
	public String userid;
}
