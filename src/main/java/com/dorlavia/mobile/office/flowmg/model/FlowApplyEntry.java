/*
 * Models one tree node with the display strings cls, expanded, leaf and text and a list of
 * children, each child holding its own id, text, icon class, title and flow type content; every
 * value is a plain String.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FlowApplyEntry implements Serializable {

	/**
	 * Non-static inner class, so a child can only be created through an existing entry, as in
	 * entry.new FlowApplyChild(), and serializing a child also writes its enclosing entry.
	 */
	public class FlowApplyChild implements Serializable {

		private static final long serialVersionUID = 1L;

		public String flowTypeContent;
		public String iconCls;
		public String id;
		public String leaf;
		public String qtitle;
		public String text;

	}

	private static final long serialVersionUID = 1L;

	public String cls;
	public String expanded;
	public String leaf;
	public String text;
	public List<FlowApplyChild> applyChilds;

	public FlowApplyEntry() {
		applyChilds = new ArrayList<FlowApplyEntry.FlowApplyChild>();
	}

}
