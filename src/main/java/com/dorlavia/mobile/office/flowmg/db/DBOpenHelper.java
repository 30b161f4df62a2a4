/*
 * SQLiteOpenHelper that creates the schema the first time the database is opened and rebuilds it
 * when the version changes. The file itself opens lazily, when a caller first asks for a readable
 * or writable handle.
 */
package com.dorlavia.mobile.office.flowmg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：userinfo（记住的用户密码）、filedownlog（未完成下载的进度）、filelog（文件路径与大小）
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "flowmng.db";
	/**
	 * Raising this number runs onUpgrade on the next open, which discards all stored rows.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (id integer primary key autoincrement, username varchar(100), password varchar(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, fileId varchar(100), downlength INTEGER, totalLength INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS filelog (id integer primary key autoincrement, path varchar(500), fileTotalSize varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped and then recreated empty by onCreate, so remembered users,
		// download progress and file records do not survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS userinfo");
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("DROP TABLE IF EXISTS filelog");
		onCreate(db);
	}
}
