/*
 * Two success callbacks, one for a sent mail and one for a finished flow.
 */
package com.dorlavia.mobile.office.flowmg.interfaces;

/**
 * 
 * 邮件发送或结束流程成功时的回调
 *
 */
public interface IFlowMailSendFinished {
	public void sendSuccess();
	public void finishFlowSuccess();
}
