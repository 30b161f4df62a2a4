/*
 * Saves and looks up user passwords by username in the userinfo table, through DBOpenHelper.
 * saveUserInfo updates the row when the username already exists and inserts one otherwise, so
 * saving again replaces the password.
 */
package com.dorlavia.mobile.office.flowmg.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlavia.mobile.office.flowmg.db.DBOpenHelper;

public class UserDataLogic {
	private DBOpenHelper openHelper;
	private static final String TAG = UserDataLogic.class.getSimpleName();
	public UserDataLogic(Context context) {
		openHelper = new DBOpenHelper(context);

	}

	public void saveUserInfo(String userName, String userPwd) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select password from userinfo where username=?",
				new String[] { userName });

		// A matching row means update, and no row means insert.
		if (cursor.moveToNext()) {
			Log.d(TAG, "userinfo table has  this username:" + userName+"  will update");
			db.execSQL("update userinfo set password=? where username=?",
					new Object[] { userPwd, userName });
		} else {
			Log.d(TAG, "userinfo table has not this username:" + userName+"  will insert");
			db.execSQL( "insert into userinfo(username,password) values(?,?)",
					new Object[] { userName, userPwd });
		}
		cursor.close();
		db.close();
	}

	/**
	 * 根据用户名获取密码，如果没有，则返回空String
	 */
	public String getUserPasswordByName(String userName) {
		// Stays the empty string when the username has no row.
		String password = "";
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select password from userinfo where username=?",
				new String[] { userName });

		// If several rows match, the last one read wins.
		while (cursor.moveToNext()) {
			password =  cursor.getString(0);
		}
		cursor.close();
		db.close();
		return password;

	}
}
