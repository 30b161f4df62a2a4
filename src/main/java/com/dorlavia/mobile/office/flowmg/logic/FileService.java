/*
 * Keeps download progress in the SQLite table filedownlog (fileId, downlength, totalLength), and
 * file sizes in filelog, through DBOpenHelper. save creates a download's row with zero bytes done,
 * update advances it, and delete removes it; getData lists the rows that are still incomplete.
 * Each method opens the database, runs one statement and closes it again.
 */
package com.dorlavia.mobile.office.flowmg.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavia.mobile.office.flowmg.db.DBOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class FileService {
	private DBOpenHelper openHelper;
	
	public FileService(Context context){
		openHelper = new DBOpenHelper(context);
	}
	
	/**
	 * 获取未下载完成的文件的已下载长度和总长度
	 * @return
	 */
	public Map<String, Integer[]> getData(){
		Map<String, Integer[]> datas = new HashMap<String, Integer[]>();
		//获取逻辑的可读数据库句柄
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select fileId, downlength, totalLength from filedownlog", new String[]{});
		while(cursor.moveToNext()){
			String fileId = cursor.getString(0);
			int downlength = cursor.getInt(1);
			int totalLength = cursor.getInt(2);
			// Rows whose downloaded length equals the total are skipped: a row (a, 300, 1000) maps
			// a to [300, 1000], while (b, 1000, 1000) is left out.
			if(downlength == totalLength){
				continue;
			}
			Integer[] dt = {downlength,totalLength};
			// If a fileId appears twice, only the last row read is kept.
			datas.put(fileId, dt);
		}
		cursor.close();
		db.close();
		return datas;
	}
	
	public void save(String fileId, int totalLength){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("insert into filedownlog(fileId, downlength, totalLength) values(?,?,?)"
				, new Object[]{fileId, 0, totalLength});
		db.close();
	}
	
	/**
	 * 实时更新文件已经下载的长度
	 * @param fileId
	 * @param downlength
	 * @param totalLength
	 */
	public void update(String fileId, int downlength, int totalLength){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update filedownlog set downlength=? where fileId=?", new Object[]{downlength, fileId});
		db.close();
	}
	
	/**
	 * 当文件下载完成后，删除对应的下载记录
	 */
	public void delete(String fileId){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("delete from filedownlog where fileId=?", new Object[]{fileId});
		db.close();
	}
	
	/**
	 * 存储文件路径和总长度
	 * @param path
	 * @param fileTotalSize
	 */
	public void saveFileSizeAndUrl(String path,String fileTotalSize){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// The size is stored as the string passed in, with no conversion to a number.
		db.execSQL("insert into filelog(path,fileTotalSize) values(?,?)",new Object[]{path,fileTotalSize});
		db.close();
	}
	
}
