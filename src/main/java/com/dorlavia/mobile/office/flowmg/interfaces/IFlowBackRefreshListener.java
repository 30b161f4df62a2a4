/*
 * A single callback that lets a caller refresh after a mail send succeeds.
 */
package com.dorlavia.mobile.office.flowmg.interfaces;

/**
 * 
 * 用来提供当流程退回/传阅发送成功时的刷新回调
 *
 */
public interface IFlowBackRefreshListener {
	public void onMailSendSuccess();
}
