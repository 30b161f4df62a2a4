/*
 * Holds a list of flow tasks as Task rows plus the success, error, singleInfo and totalCount
 * strings describing the result; the constructor starts the list empty.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FlowListEntry implements Serializable {
	/**
	 * Has the same 25 String fields as FlowDetailEntry.TaskInfo, except that taskId and taskType
	 * are camel-cased here while there they are taskid and tasktype, so copying between the two
	 * must map those two by hand. As an inner class it is created through a FlowListEntry
	 * instance.
	 */
	public class Task implements Serializable {

		private static final long serialVersionUID = 1L;
		public String taskId;
		public String taskstate;
		public String taskType;
		public String title;
		public String applicant;
		public String apptime;
		public String appcontent;
		public String policyid;
		public String policyname;
		public String remark;
		public String ishistory;
		public String tran_recverids;
		public String out_recivecorp;
		public String out_reciveid;
		public String my_tokey;
		public String out_deadline;
		public String out_opentimes;
		public String mail_address;
		public String mail_content;
		public String mail_title;
		public String curstep;
		public String cursetpcontent;
		public String mj_tofilelevel;
		public String out_safeoption;
		public String downloadcnt;
	}

	private static final long serialVersionUID = 1L;
	public List<Task> listEntries;
	public String success;
	public String error;
	public String singleInfo;
	/**
	 * A String that is not tied to listEntries.size(); nothing here keeps the two equal.
	 */
	public String totalCount;

	public FlowListEntry() {
		listEntries = new ArrayList<FlowListEntry.Task>();
	}

}
