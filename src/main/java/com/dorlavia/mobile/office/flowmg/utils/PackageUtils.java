/*
 * Compares dotted version strings number by number to decide whether a server version is newer
 * than the local one.
 */
package com.dorlavia.mobile.office.flowmg.utils;

/**
 * 版本号比较
 */
public class PackageUtils {

	/**
	 * 服务器版本高于本地版本时返回 true。版本号按"."分段逐段比较数字，缺少的段按 0 计；
	 * 任一版本为空或不是数字时返回 false。
	 */
	public static boolean needUpdate(String serverVersion, String localVersion) {
		int[] server = parse(serverVersion);
		int[] local = parse(localVersion);
		if (server == null || local == null) {
			return false;
		}
		int n = Math.max(server.length, local.length);
		for (int i = 0; i < n; i++) {
			// Missing segments count as 0. So "1.2" against "1.2.0" is equal and gives false,
			// while "1.10" beats "1.9" because 10 > 9.
			int s = i < server.length ? server[i] : 0;
			int l = i < local.length ? local[i] : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	private static int[] parse(String version) {
		if (version == null || version.trim().length() == 0) {
			return null;
		}
		// The split is on literal dots; one part such as "2a" fails to parse and makes the whole
		// version null.
		String[] parts = version.trim().split("\\.");
		int[] result = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				result[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}
}
