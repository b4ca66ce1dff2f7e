package service.web.cache.utils;

import java.security.MessageDigest;

/**
 * 生成MD5
 */
public class MD5Utils {

	/**
	 * 生成MD5 大写
	 * @param src
	 * @return
	 */
	public static String getMD5(String src) {
		return getMD5(src, true);
	}

	/**
	 * 获取字符串的MD5摘要
	 * 
	 * @param src
	 *            待计算的字符串
	 * @param isToLowerCase
	 *        true 返回大写形式；false表示返回小写形式
	 * @return
	 */
	public static String getMD5(String src, boolean isToLowerCase) {
		String md5Str = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digestStr = messageDigest.digest(src.getBytes());
			md5Str = bytesToHex(digestStr, isToLowerCase);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5Str;
	}

	/**
	 * 把byte数组转成16进制形式
	 * 
	 * @param bys
	 *            通过bytes得到的摘要
	 * @param isToLowerCase
	 *            true 返回大写形式；false表示返回小写形式
	 * @return 返回16进制形式的摘要信息
	 */
	public static String bytesToHex(byte[] bys, boolean isToLowerCase) {
		StringBuffer md5str = new StringBuffer();
		//把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bys.length; i++) {
			digital = bys[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		if (isToLowerCase)
			return md5str.toString().toUpperCase();
		else
			return md5str.toString().toLowerCase();
	}
}
