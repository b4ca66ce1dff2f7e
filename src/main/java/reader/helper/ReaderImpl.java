package reader.helper;

import android.content.Context;
import android.os.Bundle;

import business.interfaces.IReader;

import reader.bdjson.manager.ReaderController;
import reader.realtimeexperience.exp.RealTimeExperienceManager;

import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;

/**
 * The reader behind the "reader" key: books open through {@link OpenBookHelper} (a new helper per
 * open), reading time goes through {@link RealTimeExperienceManager}.
 */
public class ReaderImpl implements IReader {

    @Override
    public void openBook(Context ctx, String bookId, ICallback rcb) {
        new OpenBookHelper().openBookById(ctx, bookId, rcb);
    }

    /**
     * chaperIndex is the caller's read position ("page-para-word"), position its read time; the
     * position is used when that time is not older than the server's.
     */
    @Override
    public void openBook(Context ctx, String bookId, String chaperIndex, long position, ICallback rcb) {
        new OpenBookHelper().openBookByIdWithReadTime(ctx, bookId, false, chaperIndex, position, rcb);
    }

    @Override
    public void openBook(Context ctx, String bookId, boolean forceFromStart, String chaperIndex, long position,
                         ICallback rcb) {
        new OpenBookHelper().openBookByIdWithReadTime(ctx, bookId, forceFromStart, chaperIndex, position, rcb);
    }

    /**
     * Fetches the book with the local read position; onSuccess gets the {@link BookEntity}.
     */
    @Override
    public void preGetBookInfo(String bookId, ICallback iCallBack) {
        OpenBookHelper.openBookAtReadPosition(bookId, iCallBack);
    }

    @Override
    public boolean openBook(Context ctx, BookEntity book, Bundle bundle, ICallback rcb) {
        return new OpenBookHelper().openBook(ctx, book, bundle, rcb);
    }

    /**
     * Uploads the reading-time batches cached after failed uploads.
     */
    @Override
    public void syncReadData() {
        RealTimeExperienceManager.getInstance().syncCachedData();
    }

    @Override
    public String getReadingBookId() {
        return ReaderController.getInstance().getBookId();
    }

    @Override
    public void addNewRealTimeExperienceEntity(boolean motheload, long time, int syncOffset, String xbid,
                                               int chapterIndex, boolean isend) {
        RealTimeExperienceManager.getInstance().addExperienceInternal(motheload, time, syncOffset, xbid, chapterIndex,
                isend);
    }
}
