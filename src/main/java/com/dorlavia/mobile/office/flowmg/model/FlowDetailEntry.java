/*
 * Gathers everything shown for a single flow task: the TaskInfo record, its attachments, approval
 * history nodes, receiving units and candidate next approvers, together with counts kept as
 * strings and boolean switches that decide which actions are offered. Attachement, TaskInfo and
 * TaskNodeInfo are non-static inner classes, so each is created through an instance of this class,
 * and serializing one also writes that enclosing instance.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FlowDetailEntry implements Serializable {

	public class Attachement implements Serializable {

		private static final long serialVersionUID = 1L;

		public String fileid;
		public String nfilename;
		public String ofilename;
		public String filesize;
		public boolean isChecked;

		/**
		 * Size starts as an empty string instead of null and the file starts unselected, so the
		 * size can be shown or concatenated without producing the text null.
		 */
		public Attachement() {
			filesize = "";
			isChecked = false;
		}
	}

	/**
	 * Record of the task itself; every field is a String, including flag-like and numeric ones
	 * such as taskstate and curstep, so checks on them must be string comparisons.
	 */
	public class TaskInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String appcontent;
		public String applicant;// 申请人
		public String apptime;// 申请时间
		public String cursetpcontent;// 任务阶段
		public String curstep;// 任务阶段值
		public String downloadcnt;// 下载次数（html5下暂无）
		public String ishistory;// 是否为历史信息，历史信息所有按钮失效（html5下暂无）
		public String mail_address;// 发邮件时的目标邮箱地址
		public String mail_content;// 发邮件时的内容
		public String mail_title;// 发邮件时的标题
		public String mj_tofilelevel;// 密级转换时的目标文件密级
		public String my_tokey;// 密钥转换时的目标文件密钥
		public String out_deadline;// 有效期截成时间
		public String out_opentimes;// 打开次数
		public String out_recivecorp;// 对外申请时的目标单位
		public String out_reciveid;// 对外申请时的目标用户ID
		public String out_safeoption;// 是否JungoSafe
		public String policyid;// 策略ID
		public String policyname;// 策略名称
		public String remark;// 备注信息
		public String taskid;// 任务ID
		// 1已关闭，0未关闭，
		public String taskstate;// 任务状态（1是拒绝 ）
		public String tasktype;// 任务类型（html5下暂无）
		public String title;// 申请文件的名称
		public String tran_recverids;// 文件转发接收部门ID
	}

	/**
	 * One approval step in the task's history; alongside checker, checktype, checkresult and
	 * curstep it has curStepValue, checkTypeValue and checkResultValue, all Strings.
	 */
	public class TaskNodeInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String checker;
		public String checkreason;
		public String checkresult;
		public String checktime;
		public String checktype;
		public String curstep;
		public String nodeid;
		public String curStepValue;
		public String checkTypeValue;
		public String checkResultValue;
	}

	/**
	 * These counts are separate strings and are not derived from the sizes of the lists below;
	 * nothing in this class keeps them in step.
	 */
	public String nextapplyusercount;
	public String taskinfoCount;
	public String taskfileCount;
	public String tasknodeCount;
	public TaskInfo taskInfo;
	public List<Attachement> attachements;
	public List<TaskNodeInfo> taskNodeInfos;
	public List<ReceiveUnit> receiveUnits;
	// 以下属性为权限控制
	public boolean showDownLoadFile;
	public boolean showTaskCanCompleted;
	public boolean showNextApplyUser;
	public boolean showAgainApply;
	public boolean showAgreeAndReject;
	// 对于是否要显示短信功能
	public boolean showSendEmail;
	/**
	 * Stored apart from sendemailuserinfos, whose rows are String arrays, so setting one does not
	 * update the other.
	 */
	public String sendemailusercount;
	public List<String[]> sendemailuserinfos;
	public List<FlowApplyUser> applyUsers;// 下一级审核人

	/**
	 * All five lists start empty so callers can add without null checks, while taskInfo is not
	 * created here and stays null until assigned.
	 */
	public FlowDetailEntry() {
		attachements = new ArrayList<FlowDetailEntry.Attachement>();
		taskNodeInfos = new ArrayList<FlowDetailEntry.TaskNodeInfo>();
		receiveUnits = new ArrayList<ReceiveUnit>();
		sendemailuserinfos = new ArrayList<String[]>();
		applyUsers = new ArrayList<FlowApplyUser>();
	}

}
