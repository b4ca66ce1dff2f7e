package com.baidu.bdreader.utils;

/**
 * 数学计算工具类
 * 
 */
public class MathUtils {

	/**
	 * 余弦定理求余弦值
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @return 返回对c所对的角的余弦值
	 */
	public static float cosineLaw(float a, float b, float c) {
		// Example: 3, 4, 5 gives (9+16-25)/24 = 0.
		return (a * a + b * b - c * c) / (2 * a * b);
	}

}
