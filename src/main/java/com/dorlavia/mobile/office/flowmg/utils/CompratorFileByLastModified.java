/*
 * Sorts Option entries by the last-modified time of the file at each one's path, newest first.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import com.dorlavia.mobile.office.flowmg.model.Option;

import java.io.File;
import java.util.Comparator;

/**
 * 按文件最后修改时间排序，最新的在前
 */
public class CompratorFileByLastModified implements Comparator<Option> {

	@Override
	public int compare(Option o1, Option o2) {
		long t1 = new File(o1.getPath()).lastModified();
		long t2 = new File(o2.getPath()).lastModified();
		// Comparing t2 against t1 puts larger times first; a path with no file reads as 0 and so
		// sorts last.
		return t2 < t1 ? -1 : (t2 == t1 ? 0 : 1);
	}
}
