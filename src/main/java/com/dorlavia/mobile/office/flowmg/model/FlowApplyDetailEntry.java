/*
 * Carries the settings for one application form: boolean switches for which inputs apply, the
 * next-step approver count as a string, and lists of file-level rows, key rows and candidate
 * next-step users.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FlowApplyDetailEntry {

	public String policyType;
	// 是否具有文件等级
	public boolean showFileLevel;
	// 是否显示部门秘钥
	public boolean showKey;
	public boolean showWFCorp;
	// 是否开启短信提示
	public boolean isSendMail;
	// 是否需要审批人
	public boolean isNeedUserDefChecker;
	// 返回下一步审批操作人数
	public String nextapplyusercount;
	// 传递文件等级的数据
	public List<String[]> filelevelinfos;
	// 传递部门秘钥的数据
	public List<String[]> keyinfos;
	// 下一步可以审批人员的信息
	public List<FlowApplyUser> flowApplyUsers;
	// 关于电子文件后缀名问题点控制(EDR,EDX)
	public String allowEDSuffix;
	/**
	 * The suffix setting is held twice, as the allowEDSuffix string and as this boolean, and
	 * nothing here keeps the two consistent.
	 */
	public boolean flowAllowEDSUFFIX;

	/**
	 * Starts all three lists empty rather than null, so callers can iterate or add to them right
	 * after construction.
	 */
	public FlowApplyDetailEntry() {
		filelevelinfos = new ArrayList<String[]>();
		keyinfos = new ArrayList<String[]>();
		flowApplyUsers = new ArrayList<FlowApplyUser>();
	}

}
