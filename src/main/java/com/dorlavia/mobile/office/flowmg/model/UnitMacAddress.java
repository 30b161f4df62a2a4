/*
 * Pairs a unit's id and name with one MAC address string, a remark and a record id, plus a
 * selection flag that starts false.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;

public class UnitMacAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	public String corpid;
	public String corpname;
	public String macaddr;
	public String remark;
	public String corpmacid;

	// >自定义属性
	public boolean isChecked = false;

}
