package com.baidu.bdreader.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class supply a bookmark for one book.
 * 
 */
public class WKBookmark implements Serializable {

	/**
	 * Matches the toString form "uri#file|paragraph|word" with an optional "|content". Groups 1–4
	 * are uri, file, paragraph and word; group 6 holds the encoded content and is null when
	 * absent. The uri cannot hold '#', and the number fields cannot hold '|'.
	 */
	private static Pattern bookmarkPattern = Pattern
			.compile("([^#]*)#([^|]*)\\|([^|]*)\\|([^|]*)(\\|([^|]*))?");

	public String mBookUri;
	public int mFileIndex;
	public int mParagraphIndex;
	public int mWordIndex;
	public String mContent;
	public long mDate;
    public String mBookId;
    public int mScreenNum = -1; 

	/**
	 * @param bookUri
	 *            file uri of the book
	 * @param position
	 *            the page's position
	 */
	public WKBookmark(String bookUri, WKPosition position) {
		// position must not be null.
		mBookUri = bookUri;
		mFileIndex = position.getFileIndex();
		mParagraphIndex = position.getParagraphIndex();
		mWordIndex = position.getWordIndex();
		mContent = "";
	}

	/**
	 * @param bookUri
	 *            file uri of the book
	 * @param position
	 *            the page's position
	 * @param content
	 */
	public WKBookmark(String bookUri, WKPosition position, String content) {
		mBookUri = bookUri;
		mFileIndex = position.getFileIndex();
		mParagraphIndex = position.getParagraphIndex();
		mWordIndex = position.getWordIndex();
		mContent = content;
	}

	public WKBookmark() {

	}

	/**
	 * @param bookUri
	 *            file uri of the book
	 */
	public WKBookmark(String bookUri) {
		mBookUri = bookUri;
	}

	/**
	 * @param bookUri
	 *            file uri of the book
	 * @param fileIndex
	 *            file order
	 * @param paragraphIndex
	 *            paragraph order
	 * @param wordIndex
	 *            word order
	 */
	public WKBookmark(String bookUri, int fileIndex, int paragraphIndex,
			int wordIndex) {
		mBookUri = bookUri;
		mFileIndex = fileIndex;
		mParagraphIndex = paragraphIndex;
		mWordIndex = wordIndex;
		mContent = "";
	}

	/**
	 * @param bookId
	 *            id of the book
	 * @param fileIndex
	 *            file order
	 * @param paragraphIndex
	 *            paragraph order
	 * @param wordIndex
	 *            word order
	 * @param date
	 */
	public WKBookmark(String bookId, int fileIndex, int paragraphIndex,
			int wordIndex, long date) {
		// Sets mBookId and leaves mBookUri null; compareTo and equals on such a mark throw
		// NullPointerException.
		mBookId = bookId;
		mFileIndex = fileIndex;
		mParagraphIndex = paragraphIndex;
		mWordIndex = wordIndex;
		mDate = date;
	}

	/**
	 * @param bookUri
	 *            file uri of the book
	 * @param fileIndex
	 *            file order
	 * @param paragraphIndex
	 *            paragraph order
	 * @param wordIndex
	 *            word order
	 * @param content
	 */
	public WKBookmark(String bookUri, int fileIndex, int paragraphIndex,
			int wordIndex, String content) {
		mBookUri = bookUri;
		mFileIndex = fileIndex;
		mParagraphIndex = paragraphIndex;
		mWordIndex = wordIndex;
		mContent = content;
	}

	/**
	 * @param bookId
	 *            id of the book
	 * @param fileIndex
	 *            file order
	 * @param paragraphIndex
	 *            paragraph order
	 * @param wordIndex
	 *            word order
	 * @param date
	 *            date as a decimal string
	 */
	public WKBookmark(String bookId, Integer fileIndex, Integer paragraphIndex,
			Integer wordIndex, String date) {
		// The Integer arguments unbox, so null throws NullPointerException; date must be a decimal
		// long, or Long.valueOf throws NumberFormatException.
		mBookId = bookId;
		mFileIndex = fileIndex;
		mParagraphIndex = paragraphIndex;
		mWordIndex = wordIndex;
		mDate = Long.valueOf(date);
	}

	/**
	 * @return the bookUri
	 */
	public String getBookUri() {
		return mBookUri;
	}

	public int getFileIndex() {
		return mFileIndex;
	}

	public int getParagraphIndex() {
		return mParagraphIndex;
	}

	public int getWordIndex() {
		return mWordIndex;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return mContent;
	}

	public long getDate() {
		return mDate;
	}

	public boolean isIncorrect() {
		// Treats the all-zero position as incorrect; any nonzero index makes it count as correct.
		return (mFileIndex == 0) && (mParagraphIndex == 0) && (mWordIndex == 0);
	}

	public WKPosition getPosition() {
		return new WKPosition(mFileIndex, mParagraphIndex, mWordIndex);
	}

	public void setPosition(WKPosition position) {
		if (position != null) {
			mFileIndex = position.getFileIndex();
			mParagraphIndex = position.getParagraphIndex();
			mWordIndex = position.getWordIndex();
		}
	}

	/**
	 * Orders by uri, then file, paragraph and word; only the sign of the result matters. A null
	 * argument sorts before this mark. A null uri on either side throws NullPointerException.
	 */
	public int compareTo(WKBookmark chp) {
		if (chp == null) {
			return 1;
		}

		int r = mBookUri.compareTo(chp.mBookUri);
		if (r == 0) {
			r = mFileIndex - chp.mFileIndex;
			if (r == 0) {
				r = mParagraphIndex - chp.mParagraphIndex;
				if (r == 0) {
					r = mWordIndex - chp.mWordIndex;
				}
			}
		}
		return r;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof WKBookmark)) {
			return false;
		}

		// Same uri and position means equal; content, date, book id and screen number are ignored.
		return compareTo((WKBookmark) obj) == 0;
	}

	@Override
	public String toString() {
		// Content is URL-encoded in UTF-8, so a '|' or '#' in it cannot break parseBookmark. For
		// example, uri "u", position 1/2/3 and content "a b" give "u#1|2|3|a+b". Null or empty
		// content leaves out the fifth field.
		String value = "";

		if (mContent == null || "".equals(mContent)) {
			value = String.format("%s#%s|%s|%s", mBookUri, mFileIndex,
					mParagraphIndex, mWordIndex);
		} else {
			try {
				value = String.format("%s#%s|%s|%s|%s", mBookUri, mFileIndex,
						mParagraphIndex, mWordIndex,
						URLEncoder.encode(mContent, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a required charset on every Java platform, so this branch only keeps
				// the method total.
				value = String.format("%s#%s|%s|%s", mBookUri, mFileIndex,
						mParagraphIndex, mWordIndex);
			}
		}

		return value;
	}

	/**
	 * 格式化书签的位置
	 * 
	 * @return
	 */
	public String format() {
		// Position only, without the uri: file 1, paragraph 2, word 3 gives "1-2-3".
		return String.format("%s-%s-%s", mFileIndex, mParagraphIndex,
				mWordIndex);
	}

	/**
	 * Returns null for null, empty or non-matching input. find() also accepts the pattern inside a
	 * longer string. Non-numeric or empty number fields throw NumberFormatException. Book id and
	 * date are never restored.
	 */
	public static WKBookmark parseBookmark(String bm) {
		WKBookmark bookmark = null;
		if (bm != null && !"".equals(bm)) {
			Matcher matcher = bookmarkPattern.matcher(bm);
			if (matcher.find()) {
				String content = matcher.group(6);
				if (content == null) {
					bookmark = new WKBookmark(matcher.group(1), Integer.parseInt(matcher
							.group(2)), Integer.parseInt(matcher.group(3)),
							Integer.parseInt(matcher.group(4)));
				} else {
					try {
						bookmark = new WKBookmark(matcher.group(1), Integer.parseInt(matcher
								.group(2)), Integer.parseInt(matcher.group(3)),
								Integer.parseInt(matcher.group(4)), URLDecoder.decode(
										content, "utf-8"));
					} catch (Exception e) {
						// A content that fails to decode, such as a malformed '%' escape, is
						// dropped; the position is kept.
						bookmark= new WKBookmark(matcher.group(1), Integer.parseInt(matcher
								.group(2)), Integer.parseInt(matcher.group(3)),
								Integer.parseInt(matcher.group(4)));
					}
				}

			}
		}
		return bookmark;
	}

	@Override
	public WKBookmark clone() {
		// mBookId is copied as well, so the clone identifies the same book.
		WKBookmark bookmark = new WKBookmark(this.mBookUri);
		bookmark.mBookId = this.mBookId;
		bookmark.mContent = this.mContent;
		bookmark.mDate = this.mDate;
		bookmark.mFileIndex = this.mFileIndex;
		bookmark.mParagraphIndex = this.mParagraphIndex;
        bookmark.mScreenNum = this.mScreenNum;
		bookmark.mWordIndex = this.mWordIndex;
        bookmark.mScreenNum = mScreenNum;
		return bookmark;
	}

    public String getMBookId() {
        return mBookId;
    }

    public void setMBookId(String mBookId) {
        this.mBookId = mBookId;
    }

    public int getMFileIndex() {
        return mFileIndex;
    }

    public void setMFileIndex(int mFileIndex) {
        this.mFileIndex = mFileIndex;
    }

    public int getMParagraphIndex() {
        return mParagraphIndex;
    }

    public void setMParagraphIndex(int mParagraphIndex) {
        this.mParagraphIndex = mParagraphIndex;
    }

    public int getMWordIndex() {
        return mWordIndex;
    }

    public void setMWordIndex(int mWordIndex) {
        this.mWordIndex = mWordIndex;
    }

    public long getMDate() {
        return mDate;
    }

    public void setMDate(long mDate) {
        this.mDate = mDate;
    }

}
