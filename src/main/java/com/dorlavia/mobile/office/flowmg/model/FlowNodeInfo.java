/*
 * Holds a list of approval history items with success, error, singleInfo and totalCount strings;
 * the constructor starts the list empty.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FlowNodeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries the same seven String fields that FlowDetailEntry.TaskNodeInfo has before its three
	 * extra Value fields; as an inner class it needs a FlowNodeInfo instance to be created.
	 */
	public class NodeItem implements Serializable {

		private static final long serialVersionUID = 1L;

		public String curstep;
		public String checker;
		public String checkresult;
		public String checkreason;
		public String checktime;
		public String nodeid;
		public String checktype;

	}

	public String error;
	public String singleInfo;
	public List<NodeItem> nodeItems;
	public String success;
	public String totalCount;

	public FlowNodeInfo() {
		nodeItems = new ArrayList<FlowNodeInfo.NodeItem>();
	}

}
