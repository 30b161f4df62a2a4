package com.dorlavia.mobile.office.flowmg.model;

/**
 * Current versus history, crossed with items the user applied for versus items to handle.
 */
public enum FlowType {
	/**
	 * 当前申请
	 */
	CURRENT_APPLY,
	/**
	 * 当前处理
	 */
	CURRENT_DEAL,
	/**
	 * 历史申请
	 */
	HISTORY_APPLY,
	/**
	 * 历史处理
	 */
	HISTORY_DEAL;
}
