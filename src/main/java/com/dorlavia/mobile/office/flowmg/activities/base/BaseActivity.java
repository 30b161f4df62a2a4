package com.dorlavia.mobile.office.flowmg.activities.base;

import android.support.v4.app.Fragment;

import com.dorlavia.mobile.office.flowmg.fragment.FlowApplyFragment;
import com.dorlavia.mobile.office.flowmg.fragment.FlowListFragment;
import com.dorlavia.mobile.office.flowmg.fragment.SystemSettingFragment;

/**
 * 主界面各标签页的容器基类：按标签类型找到对应的 Fragment，并把它显示为界面内容。
 */
public class BaseActivity extends org.holoeverywhere.app.Activity {

	/**
	 * 标签类型（MainActivity 传入的 "type"）对应的 Fragment，未知类型返回 null。
	 */
	public Fragment findFragmentByCode(String code) {
		if ("flowlist".equals(code)) {
			return new FlowListFragment();
		} else if ("flowapply".equals(code)) {
			return new FlowApplyFragment();
		} else if ("set".equals(code)) {
			return new SystemSettingFragment();
		}
		return null;
	}

	/**
	 * 把 Fragment 显示为本界面的全部内容。
	 */
	public void navigateTo(Fragment f) {
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, f).commit();
	}
}
