package com.baidu.bdreader.utils;

/**
 * log日志
 * 
 */
public class LogUtil {

	/**
	 * Every method here is empty, so calls produce no output.
	 */
	public static void logVerbose(String tag, String msg) {
	}

	public static void logDebug(String tag, String msg) {
	}

	public static void logError(String tag, String msg) {
	}

	public static void printVerbose(String msg) {
	}

	public static void logInfo(String tag, String msg) {
	}

	public static void printDebug(String msg) {
	}
}
