/*
 * xUtils 2 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 应用的 xUtils 数据库（文件 xUtils.db）。
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";

	/** 打开着的数据库 */
	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 打开（没有则建立）应用的 xUtils.db */
	public static DbUtils create(Context context) {
		// Each call opens a new instance, while xUtils reuses one instance per database name.
		return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}
}
