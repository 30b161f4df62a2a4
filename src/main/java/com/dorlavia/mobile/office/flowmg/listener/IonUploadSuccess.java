/*
 * A callback that passes an upload's returned message to UI code.
 */
package com.dorlavia.mobile.office.flowmg.listener;

public interface IonUploadSuccess {
	public void updateUI(String returnMsg);
}
