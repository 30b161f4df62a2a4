/*
 * Describes one selectable user as plain strings: id, login name, display name, department, role
 * and a remark, serializable so it can travel inside the lists that hold it.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class FlowApplyUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public String deptname;
	public String remark;
	public String rolename;
	public String userid;
	public String username;
	public String loginname;

}
