/*
 * Classifies a publish-type string: isNovel is true for "2" or "3" and false for anything else,
 * null included.
 */
package com.baidu.bdreader.model;

public class BookPublishType {
	
	public static final String TYPE_NOVEL = "2";
	public static final String TYPE_PIRATE_NOVEL = "3";
	
	public static boolean isNovel(String publishType) {
		if (TYPE_NOVEL.equals(publishType)
				|| TYPE_PIRATE_NOVEL.equals(publishType)) {
			return true;
		}
		return false;
	}

}
