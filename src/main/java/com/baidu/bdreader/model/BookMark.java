/*
 * Plain record of a reader bookmark whose public fields carry book, chapter and position data;
 * equals identifies a mark by its mPosition string alone, and clone copies all nine fields into a
 * new instance.
 */
package com.baidu.bdreader.model;

public class BookMark {

    public int mId = -1;
    public String mWkId;
    public String mPosition;
    public String mChapterId;
    public String mChapterTitle;
    public long mDate;
    public String mPercentage;
    public String mPath;
    public String mChapterHint;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BookMark)) {
            return false;
        }
        BookMark bookMark = (BookMark) o;
        // Ids, dates and titles are ignored here, and a null mPosition on either side gives false,
        // even when a mark is compared with itself.
        if (bookMark == null || bookMark.mPosition == null || mPosition == null) {
            return false;
        }
        return bookMark.mPosition.equals(mPosition);
    }

    @Override
    public BookMark clone(){
        BookMark mark = new BookMark();
        mark.mChapterHint = this.mChapterHint;
        mark.mChapterId = this.mChapterId;
        mark.mChapterTitle = this.mChapterTitle;
        mark.mDate = this.mDate;
        mark.mId = this.mId;
        mark.mPath = this.mPath;
        mark.mPercentage = this.mPercentage;
        mark.mPosition = this.mPosition;
        mark.mWkId = this.mWkId;
        return mark ;
    }
}
