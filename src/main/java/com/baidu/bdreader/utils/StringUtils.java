/*
 * Static string helpers: an MD5 hex digest, joining arrays with a separator, and formatting
 * timestamps in the default locale.
 */
package com.baidu.bdreader.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 * 
 */
public final class StringUtils {

	/**
	 * 使用md5算法计算字符串的值
	 * 
	 * @param text
	 * @return
	 */
	public static String md5(String text) {
		if (null == text) {
			return "";
		}

		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(text.getBytes("utf-8"));

			StringBuffer sb = new StringBuffer();
			byte[] mDigestRes = mDigest.digest();
			for (byte b : mDigestRes) {
				// Adding 256 makes each byte print as three hex digits, and substring(1) keeps the
				// zero-padded last two. For example, 0x0a becomes 266, then "10a", then "0a",
				// giving 32 lowercase characters.
				sb.append(Integer.toHexString((b & 0xff) + 256).substring(1));
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException ignored) {
		} catch (UnsupportedEncodingException ignored) {
		}
		// Reached only if MD5 or UTF-8 is unavailable, and returns an empty string, as for null
		// text.
		return "";
	}

	/**
	 * 把对象数组连接成一个字符串，以separator为分隔符，不含有首尾分隔符
	 * @param array
	 * @param separator
	 * @return
	 */
	public static String join(Object[] array, CharSequence separator){
		if (array == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		// Each element gets the separator before it, and the leading one is removed afterward. For
		// example, ["a", "b"] with "," builds ",a,b" and then "a,b". A null separator just
		// concatenates, and null elements append as "null".
		for(Object obj: array) {
			if (separator != null) {
				builder.append(separator);
			}
			builder.append(obj);
		}
		if (builder.length() > 0 && separator != null) {
			builder.delete(0, separator.length());
		}
		return builder.toString();
	}

	/**
	 * 把对象数组连接成一个字符串，以separator为分隔符，不含有首尾分隔符
	 * @param array
	 * @param separator
	 * @return
	 */
	public static String join(Object[] array, char separator){
		return join(array, "" + separator);
	}
	
	/**
	 * 格式化日期
	 * @param format
	 * @return
	 */
	public static String formatDate(String format, long date){
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		return dateFormat.format(new Date(date));
	}
	
	/**
	 * 判断两个时间戳中代表的时分是否相同
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isSameHourAndMinute(long d1, long d2){
		// Only hour and minute are compared, so 09:05 on two different days counts as equal.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String str1 = df.format(new Date(d1));
		String str2 = df.format(new Date(d2));
		return str1.equals(str2);
	}
}
