/*
 * Describes one book and its numbered data files. Both constructors derive mUri from the shared
 * static prefix mPreUri plus the book id and reset the descriptive strings to "". initFiles then
 * fills mFiles with paths built from mFilePreUri and mFileExt.
 */
package com.baidu.bdreader.model;

import java.io.Serializable;

public class WKBook implements Serializable {
	/**
	 * A mutable static, so changing it changes the mUri of books constructed afterwards but not of
	 * existing ones.
	 */
	public static String mPreUri = "bdjson://yuedu.baidu.com/";

	private String mBookId;
	public String mUri;
	public String[] mFiles; // 文件路径
	public int mAllFileCount;
	public String mFilePreUri;// 所有文件路径前缀
	public String mFileExt;// 文件后缀名
	public String mTitle; // 书名
	public String mSubTitle; // 副标题
	public String mLocalPath; // 本地文件路径
	public boolean mProbation; //试读书籍标识
	public String mExtra;
    public int[] mJsonIndexs;
    public int mEndFileIndex;
    public int mEndParaIndex;
	public WKBook(int fileCount, String bookId) {
		mAllFileCount = 0;
		mFilePreUri = "";
		mFileExt = ".json";
		mUri = mPreUri + bookId;
		mFiles = new String[fileCount];
		mTitle = "";
		mSubTitle = "";
		mLocalPath = "";
		mExtra = "";
		mProbation = false;
	    this.mBookId = bookId;
	}

	/**
	 * This constructor leaves mFiles null, so initFiles may only follow the fileCount constructor,
	 * or it throws NullPointerException.
	 */
	public WKBook(String bookId) {
		mAllFileCount = 0;
		mFilePreUri = "";
		mFileExt = ".json";
		mUri = mPreUri + bookId;
		mTitle = "";
		mSubTitle = "";
		mLocalPath = "";
		mExtra = "";
		mProbation = false;
        this.mBookId = bookId;
	}

	/**
	 * 为数据文件数组赋值
	 * 
	 */
	public void initFiles() {
		for (int i = 0; i < mFiles.length; i++) {
			// Numbering is 1-based: with mFilePreUri "/b" and three files, the entries are
			// "/b/1.json", "/b/2.json" and "/b/3.json". mFilePreUri must be set before the call.
			mFiles[i] = mFilePreUri + "/" + (i + 1) + mFileExt;
		}
	}

    public String mBookPayTime = "";

    public String mUserName = "";

    public int canReadWhole;

	public String getmBookId() {
		return mBookId;
	}

}
