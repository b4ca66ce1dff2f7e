/*
 * Produces a copy of a reader bookmark whose file index is one lower, clamped at zero, and leaves
 * the caller's bookmark unchanged.
 */
package reader.bookmark;

import com.baidu.bdreader.model.WKBookmark;

/**
 * 对接bdreader的wkBookmark和云接口的书签信息，做数据适配
 */
public class BookmarkCloudSyncAdapter {
    /**
     * 复制书签，并将复制出的书签的mFileIndex减1（最小为0）
     *
     * @param bookmark
     */
    public static WKBookmark copyWithPreviousFileIndex(final WKBookmark bookmark) {
        WKBookmark bookmarkAdapter = null;
        if (bookmark != null) {
            bookmarkAdapter = bookmark.clone();
            // For example, file index 3 becomes 2, while 0 stays 0 instead of becoming -1.
            bookmarkAdapter.mFileIndex = bookmark.mFileIndex - 1 < 0 ? 0 : bookmark.mFileIndex - 1;
        }
        return bookmarkAdapter;
    }
}
