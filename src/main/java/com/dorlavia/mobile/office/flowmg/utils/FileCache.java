/*
 * Picks a download cache folder once at construction and creates it if it is absent. The folder is
 * on external storage when that is mounted and in the app cache otherwise. getFileWithExt then
 * maps each URL to a file inside that folder.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载文件的缓存目录：有外部存储时为 <外部存储>/download/Cache（FileUtils.deleteImgCacheFile 清理的目录），
 * 否则为应用的缓存目录。文件按地址的哈希值命名。
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator
					+ "download" + File.separator + "Cache");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * 地址对应的缓存文件（可能还不存在），ext 为不带点的扩展名；地址为空时返回 null
	 */
	public File getFileWithExt(String url, String ext) {
		if (url == null) {
			return null;
		}
		// The name comes from String.hashCode, so the same URL always maps to the same file; with
		// ext "pdf" the name is the hash plus ".pdf".
		String fileName = String.valueOf(url.hashCode());
		if (ext != null && ext.length() > 0) {
			fileName = fileName + "." + ext;
		}
		return new File(cacheDir, fileName);
	}
}
