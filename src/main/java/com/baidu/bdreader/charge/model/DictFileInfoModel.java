/*
 * Mutable record of one dictionary file's type, offset and index range, scale, weight, name and
 * path, with value equality over those fields.
 */
package com.baidu.bdreader.charge.model;

public class DictFileInfoModel {
    /**
     * Offsets and indexes start at -1, and scale and weight at 1, until set.
     */
    public int dictType = 0;
    public int startOffset = -1;
    public int endOffset = -1;
    public int scale = 1;
    public int startIndex = -1;
    public int endIndex = -1;
    public int weight = 1;
    public String name = "";
    public String path = "";
    /** Per-file book list (BookEntityHelper): file index, chapter, page, paragraph, chapter range, free flag. */
    public int index;
    public int chapterIndex;
    public int pageNo;
    public int paragraphIndex;
    public int startChapter;
    public int endChapter;
    public int freeFlag;

    public DictFileInfoModel() {
    }

    /**
     * Compares the nine fields from dictType through path. The book-list fields from index onward
     * do not affect equality.
     */
    public boolean equals(Object o) {
        if (o != null && o instanceof DictFileInfoModel) {
            DictFileInfoModel info = (DictFileInfoModel) o;
            if (info.dictType != dictType) return false;
            if (info.startOffset != startOffset) return false;
            if (info.endOffset != endOffset) return false;
            if (info.scale != scale) return false;
            if (info.startIndex != startIndex) return false;
            if (info.endIndex != endIndex) return false;
            if (info.weight != weight) return false;
            if (!name.equals(info.name)) return false;
            if (!path.equals(info.path)) return false;
            return true;
        }

        return false;
    }

    /**
     * Folds the same nine fields with a multiplier of 31, so objects that are equal by equals get
     * equal hash codes.
     */
    public int hashCode() {
        int result = dictType;
        result = 31 * result + startOffset;
        result = 31 * result + endOffset;
        result = 31 * result + scale;
        result = 31 * result + startIndex;
        result = 31 * result + endIndex;
        result = 31 * result + weight;
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (path == null ? 0 : path.hashCode());
        return result;
    }
}
