/*
 * Holds one shared instance that opens the app's xUtils database from a context in init; the
 * database handle stays null until init has run.
 */
package com.dorlavia.mobile.office.flowmg.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class MyDbUtils {
	private static final String TAG = MyDbUtils.class.getSimpleName();
	private static MyDbUtils instance = new MyDbUtils();
	private Context mContext;
	private DbUtils db;

	private MyDbUtils() {
	}

	public static MyDbUtils getInstance() {
		if (instance == null) {
			instance = new MyDbUtils();
		}
		return instance;
	}

	/**
	 * 初始化数据库
	 */
	public void init(Context context) {
		mContext = context;
		db = DbUtils.create(mContext);
	}

}
