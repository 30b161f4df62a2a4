/*
 * Static string helpers that default empty values, URL-encode text, read a stream as UTF-8, and
 * build timestamp and year-month strings. Others find special characters, count GBK bytes, and
 * format file sizes, dates and durations. The methods are independent and share only the
 * two-decimal DecimalFormat used for file sizes.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.protocol.HTTP;

public class StringUtils {
	/**
	 * Two decimals with no forced leading digit; calculateFileSize only passes it values of at
	 * least 1, e.g. 1536 bytes becomes 1.50.
	 */
	public static DecimalFormat df = new DecimalFormat(".00");// 保留两位小数

	/**
	 * Both null and an empty string fall back to the default.
	 */
	public static String propString(String value, String defaultValue) {
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * 将内容编码成UTF-8编码
	 */
	public static String encodeToUTF8(String content) {
		String returnValue = null;

		try {
			// Form-style encoding, so a space becomes "+" and non-ASCII characters become
			// percent-escaped UTF-8 bytes; the result stays null if the encoding fails.
			returnValue = URLEncoder.encode(content, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * 使用InputStream获取内容
	 */
	public static String retrieveContent(InputStream is) {
		// 先收齐全部字节再解码，跨块的多字节字符不会被拆开
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] tmpBytes = new byte[1024];
		try {
			int n;
			// Stops at end of stream; on an IOException the bytes read so far are still decoded
			// and returned, and the stream is left open for the caller.
			while ((n = is.read(tmpBytes)) > 0) {
				bytes.write(tmpBytes, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new String(bytes.toByteArray(), Charset.forName(HTTP.UTF_8));
	}

	/**
	 * 检索当前的日期(精确到秒)
	 */
	public static String retrieveCurrentDateSecond() {
		Calendar now = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();

		// Fields are appended without zero padding, so the length of the string varies with the
		// current time.
		sb.append(String.valueOf(now.get(Calendar.YEAR)));
		sb.append(String.valueOf(now.get(Calendar.MONTH) + 1));
		sb.append(String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
		sb.append(String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
		sb.append(String.valueOf(now.get(Calendar.MINUTE)));
		sb.append(String.valueOf(now.get(Calendar.SECOND)));

		return sb.toString();
	}

	/**
	 * 过滤特殊字符
	 */
	public static boolean filterSpecialChar(String str) {
		// 判断是否包含特殊字符
		Pattern pattern = Pattern
				.compile(".*?[`~!@#$%^&*()+=|{}':;',//[//].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]+.*?");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 查询特殊字符
	 */
	public static String searchSpecialChar(String str) {
		String specialStr = "<>\\%'\"";
		// Null, empty or all-blank input returns an empty string without scanning.
		if (str == null || "".equals(str.trim())) {
			return "";
		}

		// Checks the characters in the order they appear in specialStr and returns the first one
		// found anywhere in str, not the one that occurs earliest in str.
		for (int i = 0; i < specialStr.length(); i++) {
			if (str.contains(String.valueOf(specialStr.charAt(i)))) {
				System.out.println("invalid char:" + specialStr.charAt(i));
				return String.valueOf(specialStr.charAt(i));
			}
		}

		return "";
	}

	/**
	 * 获取当前年月
	 */
	public static String genalCurrentYearMonth() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		String monthStr = String.valueOf(month);
		// Months below 10 get a leading zero, so a four-digit year always yields a six-digit
		// yyyyMM string.
		if (month <= 9) {
			monthStr = "0" + String.valueOf(month);
		}

		return new StringBuilder().append(String.valueOf(year))
				.append(monthStr).toString();
	}

	/**
	 * 计算字符串长度
	 */
	public static int calculateStringLength(String str) {
		int bytesCount = 0;

		try {
			// Each GBK byte becomes one ISO-8859-1 char, so the length equals the GBK byte count:
			// one ASCII letter plus one Chinese character gives 3. Null input or a failed
			// conversion yields 0.
			String str1 = new String(str.getBytes("GBK"), "ISO8859_1");
			bytesCount = str1.length();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytesCount;
	}

	/**
	 * 格式化文件大小
	 */
	public static String calculateFileSize(long length) {
		// At the boundaries, 1024 is still shown as "1024 B", 1025 switches to KB, and exactly
		// 1024*1024*1024 bytes falls to the GB branch as "1.00 GB".
		if (length <= 1024) {
			return new StringBuilder().append(length).append(" B").toString();
		} else if (length > 1024 && length <= 1024 * 1024) {
			return new StringBuilder()
					.append(df.format((double) length / 1024)).append(" KB")
					.toString();
		} else if (length > 1024 * 1024 && length < 1024 * 1024 * 1024) {
			return new StringBuilder()
					.append(df.format((double) length / 1024 / 1024))
					.append(" MB").toString();
		} else {
			return new StringBuilder()
					.append(df.format((double) length / 1024 / 1024 / 1024))
					.append(" GB").toString();
		}
	}

	/**
	 * 转换时间
	 */
	public static String transfromFileTime(long timeStr) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(timeStr));
	}
	
	/**
	 * 将秒数格式化为小时(保留1位小数)
	 */
	public static String formatDayHourMinutes(String second){
		String strTime = "";
		
		try {
			// For example "5400" seconds is 1.5 hours and gives "1.5H"; rounding to tenths scales
			// by 10, rounds to an int and divides back. Unparseable input returns an empty string.
			float uTimes = Float.parseFloat(second)/3600f;//以小时为单位
			float uHour = Math.round(uTimes*10)/10f;//保留1位小数点
			
			strTime = new StringBuilder().append(uHour).append("H").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strTime;
	}

	public static String[] formatDayHourMinutesArray(String second) {
		String[] time = new String[3];
		try {
			// For example 90061 seconds splits into 1 day, 1 hour and 1 minute, with leftover
			// seconds dropped; if parsing fails, all three entries stay null.
			int seconds = Integer.parseInt(second);
			time[0] = String.valueOf((seconds / 86400));
			time[1] = String.valueOf(((seconds % 86400) / 3600));
			time[2] = String.valueOf(((seconds % 86400) % 3600) / 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
