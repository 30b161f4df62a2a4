/*
 * Describes one receiving unit and the terms attached to it: open time and count limits,
 * expiration date, bindings, copy and print permissions, watermark and template. Every field
 * before the divider is a String, including flag-like ones such as permitcopy, boundlock and
 * autodel.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;

public class ReceiveUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	public String corpid;
	public String corpname;
	public String remark;
	public String boundlock;
	public String opentime;
	public String opencount;
	public String expirationdate;
	public String state1;
	public String corpguid;
	public String autodel;
	public String password;
	public String passtype;
	public String datevalidatetype;
	public String boundpwd;
	public String userid;
	public String username;
	public String powertemplateid;
	public String watermarkid;
	public String watermarkname;
	public String permitcopy;
	public String permitprint;
	public String boundmac;
	public String templatename;
	public String netvalidate;
	public String checkopentime;
	public String checkopencount;
	public String checkexpirationdate;

	// 自定义格式化字段
	public boolean isChecked = false;
	public String iDay;
	/**
	 * Only iHour starts as an empty string; iDay and iMinute start null, so code reading all three
	 * must handle both cases.
	 */
	public String iHour = "";
	public String iMinute;

	/**
	 * Starts false, like isChecked above.
	 */
	public boolean mgrChecked = false;// >WEB中同意的单位带＊号

}
