/*
 * Holds one catalogue chapter and its location in the book: file index, page, paragraph and
 * offset, with the last three kept as strings. A chapter can be built from a name, a WKBookmark or
 * a JSON object, and getBookmark turns it back into a WKBookmark. toJsonObject and the custom
 * writeObject/readObject pair persist the same seven location fields. isCanRead decides access
 * from the book held by the ReaderController singleton together with this chapter's mHasPaid flag.
 */
package com.baidu.bdreader.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import reader.bdjson.manager.ReaderController;

import uniform.ydcustom.base.entity.BookEntity;

public class ContentChapter implements Serializable {

    public String mChapterName;
    public String mLevel;
    public String mPage;
    public int mFileIndex;
    public String mParagraph;
    public String mOffset;
    public String mBookUri;
    public String mHref;
    public int mHasPaid;
    public int mHasEnergy;
    public String mPrice;
    public String mTotalWords;
    public int freePage;
    public String ads;
    public int mHasAd;
    public int[] mJsonContent;
    public static final String CHAPTER_NAME = "chapterName";
    public static final String LEVEL = "level";
    public static final String PAGE = "page";
    public static final String FILE_INDEX = "fileIndex";
    public static final String PARAGRAPH = "paragraph";
    public static final String OFFSET = "offset";
    public static final String BOOK_URI = "bookUri";

    public ContentChapter() {
    }

    public ContentChapter(String name) {
        mChapterName = name;
    }

    public ContentChapter(WKBookmark wkbk) {
        if (wkbk != null) {
            mChapterName = wkbk.getContent();
            // Indices are stored as decimal strings, so getBookmark must parse them back; mPage
            // stays null on this path.
            mOffset = "" + wkbk.getWordIndex();
            mParagraph = "" + wkbk.getParagraphIndex();
            mFileIndex = wkbk.getFileIndex();
            mBookUri = wkbk.getBookUri();
        }

    }

    /**
     * @return 如果当前章节能阅读，返回true，否则返回false。
     */
    public boolean isCanRead() {
        boolean b = false;
        // With no book entity loaded in the ReaderController, the result is false even if mHasPaid
        // is 1.
        BookEntity entity = ReaderController.getInstance().getBookEntity();
        if (entity != null) {
            if (mHasPaid == 1 || entity.pmBookHasPaid) { // 本章已付费
                b = true;
            } else if (entity.pmBookStrategyType == 1 && entity.pmCanReadWhole == 1) { // 本书已付费
                b = true;
            }
        }
        return b;
    }

    public ContentChapter(JSONObject json) {
        if (json != null) {
            // optString and optInt fall back to "" and 0 for missing keys, so a chapter parsed
            // from incomplete JSON holds empty strings, and getBookmark then throws
            // NumberFormatException on an empty mParagraph or mOffset.
            mChapterName = json.optString(CHAPTER_NAME);
            mBookUri = json.optString(BOOK_URI);
            mFileIndex = json.optInt(FILE_INDEX);
            mPage = json.optString(PAGE);
            mParagraph = json.optString(PARAGRAPH);
            mLevel = json.optString(LEVEL);
            mOffset = json.optString(OFFSET);
        }
    }

    public WKBookmark getBookmark() {
        // mPage fills the bookmark's file index when set; a null or empty mPage (as in a chapter
        // built from a WKBookmark) falls back to mFileIndex. A non-empty mPage, mParagraph and
        // mOffset must hold integers, or parseInt throws NumberFormatException.
        int fileIndex = (mPage == null || mPage.length() == 0) ? mFileIndex : Integer.parseInt(mPage);
        WKBookmark wkbk = new WKBookmark(mBookUri, fileIndex, Integer.parseInt(mParagraph), Integer.parseInt(mOffset), mChapterName);
        return wkbk;
    }

    @Override
    public String toString() {
        // mFileIndex and mBookUri are not part of this text.
        return String.format("{ mChapterName: %s, mLevel: %s, mPage: %s, mParagraph: %s, mOffset: %s}", mChapterName, mLevel, mPage, mParagraph, mOffset);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so null fields are left out,
            // and the JSON constructor reads them back as "".
            json.put(CHAPTER_NAME, mChapterName);
            json.put(LEVEL, mLevel);
            json.put(PAGE, mPage);
            json.put(FILE_INDEX, mFileIndex);
            json.put(PARAGRAPH, mParagraph);
            json.put(OFFSET, mOffset);
            json.put(BOOK_URI, mBookUri);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes seven values in a fixed order: six UTF strings, with mFileIndex written as an int
     * between mPage and mParagraph. readObject must read in exactly this order. Null strings are
     * written as "", so a round trip turns null into empty. writeUTF throws UTFDataFormatException
     * for a string longer than 65535 encoded bytes.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        if (oos != null) {
            if (mChapterName != null) {
                oos.writeUTF(mChapterName);
            } else {
                oos.writeUTF("");
            }
            if (mLevel != null) {
                oos.writeUTF(mLevel);
            } else {
                oos.writeUTF("");
            }
            if (mPage != null) {
                oos.writeUTF(mPage);
            } else {
                oos.writeUTF("");
            }
            oos.writeInt(mFileIndex);
            if (mParagraph != null) {
                oos.writeUTF(mParagraph);
            } else {
                oos.writeUTF("");
            }
            if (mOffset != null) {
                oos.writeUTF(mOffset);
            } else {
                oos.writeUTF("");
            }
            if (mBookUri != null) {
                oos.writeUTF(mBookUri);
            } else {
                oos.writeUTF("");
            }
        }
    }

    /**
     * Fields not written by writeObject (payment, price, ad, href, word count and mJsonContent)
     * come back as 0 or null after deserialization.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        if (ois != null) {
            mChapterName = ois.readUTF();
            mLevel = ois.readUTF();
            mPage = ois.readUTF();
            mFileIndex = ois.readInt();
            mParagraph = ois.readUTF();
            mOffset = ois.readUTF();
            mBookUri = ois.readUTF();
        }
    }

    @Override
    public ContentChapter clone() {
        // Only the seven location fields are copied, so payment, price, ad, href and mJsonContent
        // are left at defaults in the copy.
        ContentChapter contentChapter = new ContentChapter();
        contentChapter.mBookUri = this.mBookUri;
        contentChapter.mChapterName = this.mChapterName;
        contentChapter.mFileIndex = this.mFileIndex;
        contentChapter.mLevel = this.mLevel;
        contentChapter.mOffset = this.mOffset;
        contentChapter.mPage = this.mPage;
        contentChapter.mParagraph = this.mParagraph;
        return contentChapter;
    }
}
