/*
 * Receives the SpVerify result of the update check started at launch.
 */
package com.dorlavia.mobile.office.flowmg.interfaces;

import com.dorlavia.mobile.office.flowmg.model.SpVerify;

public interface IMainLoadingListener {
	public void checkUpdate(SpVerify spVerify);
}
