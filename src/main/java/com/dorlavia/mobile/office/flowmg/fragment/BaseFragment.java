/*
 * Gives each subclass the default SharedPreferences through the protected field sp, which is set
 * in onCreate after the super call. Subclasses that override onCreate must call super before they
 * use sp.
 */
package com.dorlavia.mobile.office.flowmg.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

/**
 * 标签页 Fragment 的基类：sp 为应用的默认配置，在 onCreateView 之前就已取得。
 */
public class BaseFragment extends Fragment {

	protected SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}
}
