/*
 * Registers itself with the FlowActivityManager singleton, then shows the fragment that
 * findFragmentByCode returns for the "type" intent extra; with no extra it shows nothing.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.os.Bundle;

import com.dorlavia.mobile.office.flowmg.activities.base.BaseActivity;
import com.dorlavia.mobile.office.flowmg.utils.FlowActivityManager;

public class FlowContainerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlowActivityManager.getInstance().pushActivity(this);
		String modelType = getIntent().getStringExtra("type");
		if (modelType != null) {
			navigateTo(findFragmentByCode(modelType));
		}
	}

}
