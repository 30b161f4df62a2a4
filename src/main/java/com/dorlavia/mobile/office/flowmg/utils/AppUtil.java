/*
 * Static helpers for picking a file and reading network identity. showFileChooser launches the
 * system picker, and getPath turns the Uri it returns into a readable local path, copying the
 * content into the app cache when no direct path works. getLocalIpAddress and getMac walk the
 * network interfaces and return an empty string when nothing matches or an exception occurs.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class AppUtil {

	/**
	 * 打开系统的文件选择，结果在 onActivityResult(requestCode) 的 data.getData() 中
	 */
	public static void showFileChooser(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		// Restricts results to documents that can be opened as a stream, which getPath relies on
		// when it copies the content.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
	}

	/**
	 * 本机的 IPv4 地址（非回环），取不到时为""
	 */
	public static String getLocalIpAddress() {
		try {
			// If the device has no interfaces, getNetworkInterfaces can return null and
			// Collections.list then throws; the catch turns this into an empty result.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : interfaces) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Takes the first matching address in enumeration order, without checking
					// whether the interface is up.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 本机的 MAC 地址（优先 wlan0），格式 XX:XX:XX:XX:XX:XX，取不到时为""
	 */
	public static String getMac() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			String mac = "";
			for (NetworkInterface ni : interfaces) {
				byte[] hw = ni.getHardwareAddress();
				// Interfaces that report no hardware address are skipped rather than producing an
				// empty entry.
				if (hw == null || hw.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : hw) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// %02X prints a byte as two uppercase hex digits, treated as unsigned, so
					// bytes 0x0A and -1 become "0A" and "FF", giving for example "0A:FF:..." after
					// joining.
					sb.append(String.format("%02X", b));
				}
				// A wlan0 match returns at once; otherwise the first non-empty address seen is
				// kept and returned after the loop.
				if ("wlan0".equalsIgnoreCase(ni.getName())) {
					return sb.toString();
				}
				if (mac.length() == 0) {
					mac = sb.toString();
				}
			}
			return mac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 选中文件的本地路径：file:// 直接取路径；content:// 先查 DATA 列，
	 * 取不到可读的文件时把内容复制到缓存目录再返回该副本的路径。
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		// Any other scheme, such as http, gives null.
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		String path = queryString(resolver, uri, MediaStore.MediaColumns.DATA);
		// A provider that omits the column, returns an empty value or points at an unreadable file
		// falls through to the copy below.
		if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
			return path;
		}
		String name = queryString(resolver, uri, OpenableColumns.DISPLAY_NAME);
		if (TextUtils.isEmpty(name)) {
			name = uri.getLastPathSegment();
		}
		if (TextUtils.isEmpty(name)) {
			name = "upload.tmp";
		}
		File dir = new File(context.getCacheDir(), "upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// getName strips directory parts from the provider's name, so "a/b/report.pdf" becomes
		// "report.pdf" and the copy stays inside the upload directory. A later file with the same
		// name overwrites the earlier copy.
		File target = new File(dir, new File(name).getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			// openInputStream can return null when the provider offers no stream; the target file
			// has not been created yet at this point.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return target.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one column of the first row as a string. Returns null when the cursor is null or
	 * empty, the column is absent or the query throws, and closes the cursor in every case.
	 */
	private static String queryString(ContentResolver resolver, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// 该提供者没有这一列
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
