/*
 * Integer event codes for the reader, plus a builder that gathers Integer-keyed parameters into a
 * Hashtable. add skips null values and returns the builder for chaining. build hands back the
 * builder's own table, not a copy, so adds made after build still change that table.
 */
package com.baidu.bdreader.model;

import java.util.Hashtable;

/**
 * Event of Reader
 * 
 */
public final class WKEvents {
	/**
	 * All codes in this class are distinct, and callers inline them as compile-time constants, so
	 * they must be recompiled when a value changes.
	 */
	public static final int fileCompleted = 10000; // A file layout completed
	public static final int bookCompleted = 10010; // A book layout completed
	public static final int screenCountChange = 10020; // Screen count change
	public static final int responseLayout = 10030;
	public static final int responseToBookmark = 10040;
	public static final int ldfOutput = 10050;
	public static final int needLdf = 10060;
	public static final int waiting = 10070;
	public static final int ready = 10080;
	public static final int completed = 10090;
	public static final int cancel = 10100;
	public static final int drawResource = 10110;
	public static final int error = 10120;
	public static final int errorLdf = 10121;
	public static final int errorSdf = 10122;
	public static final int lackOfFile = 10130;
	public static final int errorFile = 10131;
	public static final int cancellackOfFile = 10132;
	public static final int sdfOutput = 10140;
	public static final int needNextBookFile = 10141;
	public static final int needNextBookFilePaging = 10142;
	public static final int needNextBookFileLayout = 10143;
	public static final int sdfCompleted = 10150;
	public static final int sdfAvailableFroCurrentRequest = 10160;
	public static final int blankPageRender = 10170;
	public static final int progressBar = 10180;
	public static final int jumpToPositionByBookmark = 10190; // 当收到此消息后，根据relayout提供的WKBookmark信息跳转

	public static final int refreshSpecialView = 10031; // 通知刷该页特殊画图.
	public static final int refreshViewScreenIndex = 10300; // 通知刷屏范围.
	public static final int refreshSwapRange = 10400; // 通知刷屏目标位置.

	/***************************************** 检索错误码 *************************** */
	public static final int FailedAbstract = 10200;  // 文件摘要出错
	public static final int RetrievalError = 10201;  // 文件检索出错
	public static final int GeneratedRetrievalInfo = 10202;  // 生成文件摘要成功
	public static final int FinishSingleFileRetrieval = 10203;  // 结束当前文件检索
	public static final int FinishAllFileRetrieval = 10204;  // 结束当前书籍所有文件检索

	/**
	 * Create a ParamBuilder object.
	 * 
	 * @return a new ParamBuilder
	 */
	public static final ParamBuilder paramBuilder() {
		// Each call returns a fresh builder, so separate parameter sets never share a table.
		return new ParamBuilder();
	}

	public static final class ParamBuilder {
		private Hashtable<Integer, Object> params = new Hashtable<Integer, Object>();

		/**
		 * Hashtable throws NullPointerException on a null key or value; only the value is checked
		 * here, so a null key still throws.
		 */
		public ParamBuilder add(Integer key, Object value) {
			if (value != null) {
				params.put(key, value);
			}
			return this;
		}

		public Hashtable<Integer, Object> build() {
			return params;
		}
	}
}
