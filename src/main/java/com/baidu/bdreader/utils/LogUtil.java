/*
 * Gives the reader one logging API, but every method body is empty or forwards to an empty method,
 * so no call writes anything. Note that warn forwards to logInfo.
 */
package com.baidu.bdreader.utils;

/**
 * log日志
 * 
 */
public class LogUtil {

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

	public static void info(String tag, String msg) {
		logInfo(tag, msg);
	}

	public static void warn(String tag, String msg) {
		logInfo(tag, msg);
	}

	public static void error(String tag, String msg) {
		logError(tag, msg);
	}

	public static void d(String tag, String msg) {
		logDebug(tag, msg);
	}
}
