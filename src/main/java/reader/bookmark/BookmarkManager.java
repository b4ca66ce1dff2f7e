/*
 * Turns a reader bookmark into a saved reading position on a book and hands the book to the
 * business action layer to upload the progress. The bookmark is first shifted down one file index.
 * It is then encoded as a position string and passed to the book's catalog chapter helper to get a
 * rounded percentage. The upload result is relayed to the optional callback.
 */
package reader.bookmark;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;

import com.baidu.bdreader.model.WKBookmark;

import component.toolkit.utils.LogUtils;

import java.math.BigDecimal;

import reader.catalog.CatalogModel;

import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

/**
 * 处理有关书签的逻辑
 */
public class BookmarkManager {

    /**
     * 根据书签设置阅读位置和阅读百分比，并上传阅读进度
     * @param book
     * @param web
     * @param callback 操作回调
     */
    public static void uploadReadProgress(final BookEntity book, final WKBookmark web,
                                          final ICallback callback) {
        if (book == null || web == null) {
            LogUtils.d(BookmarkManager.class.getSimpleName(), "uploadViewHistory, book or viewHistory is null, return");
            return;
        }
        try {
            // 将阅读记录的文件索引减1后，再设置阅读记录
            WKBookmark bookmark = BookmarkCloudSyncAdapter.copyWithPreviousFileIndex(web);

            // The position is stored as "file-paragraph-word", so indexes 2, 5 and 10 give
            // "2-5-10".
            book.pmBookReadPosition = bookmark.mFileIndex + "-" + bookmark.mParagraphIndex + "-" + bookmark.mWordIndex;

            // 计算百分比
            CatalogModel catalogModel = (CatalogModel) book.pmCatalogModel;
            float chapterPercent = catalogModel.mChapterHelper.getReadProcess(bookmark.mFileIndex, bookmark.mParagraphIndex);
            // Rounds half up to two decimals, so 0.125 becomes 0.13 and 0.5 stays 0.5.
            chapterPercent = new BigDecimal(chapterPercent).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            book.pmBookReadPercentage = "" + chapterPercent;
            book.readType = 1;

            // With no callback, null is passed and no result is reported back to the caller.
            BusinessTransfer.$().getAction().setProgress(book, callback == null ? null : new IActionInterface.OnActionCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        callback.onSuccess(0, book);
                    } else {
                        callback.onFail(0, book);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, such as a null catalog model or null chapter helper, ends here: nothing
            // is uploaded and the callback is never called.
            e.printStackTrace();
        }
    }
}
