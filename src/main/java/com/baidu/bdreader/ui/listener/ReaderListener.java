/*
 * Forwards reader events to the two host listeners held by BDReaderActivity. Each public method
 * asks a lookup helper for the current listener and either delegates to it or does nothing. The
 * two URL methods instead return the input URL unchanged when no listener is there. No state is
 * kept here, so a listener the activity sets or clears later takes effect on the next call.
 */
package com.baidu.bdreader.ui.listener;

import android.graphics.Rect;
import android.widget.ImageView;

import com.baidu.bdreader.jni.LayoutEngineInterface;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.ui.BDReaderActivity;

/**
 * What the reader's views and layout manager report to the host: resource calls go to the
 * activity's {@link IResourceListener}, page and engine-lock calls to its
 * {@link IReaderGoToEnginePageListener}. A call whose listener is not set does nothing.
 */
public class ReaderListener {

    /**
     * Looked up on every call rather than cached, so a listener replaced on the activity is used
     * at once.
     */
    private static IResourceListener resources() {
        return BDReaderActivity.getResourceListener();
    }

    /**
     * Same per-call lookup as resources(), for the page and engine-exit callbacks.
     */
    private static IReaderGoToEnginePageListener enginePages() {
        return BDReaderActivity.getGoToEnginePageListener();
    }

    /**
     * Without a listener the URL comes back unchanged, so callers always get a usable string;
     * otherwise the listener resolves it for the given page index.
     */
    public String getImageUrl(String url, int pageIndex) {
        return resources() == null ? url : resources().resolveResourcePathForSize(url, pageIndex);
    }

    /**
     * Thumbnail URLs are resolved without a page index, unlike getImageUrl.
     */
    public String getThumbnailUrl(String url) {
        return resources() == null ? url : resources().resolveResourcePath(url);
    }

    public void onImageLoadStarted(ImageView imageView) {
        if (resources() != null) {
            resources().loadImage(imageView);
        }
    }

    public void onImageLoadFailed(ImageView imageView) {
        if (resources() != null) {
            resources().releaseImage(imageView);
        }
    }

    /**
     * Thumbnail load start and failure go to applyDayImage and applyNightImage respectively; the
     * listener decides what those do to the view.
     */
    public void onThumbnailLoadStarted(ImageView imageView) {
        if (resources() != null) {
            resources().applyDayImage(imageView);
        }
    }

    public void onThumbnailLoadFailed(ImageView imageView) {
        if (resources() != null) {
            resources().applyNightImage(imageView);
        }
    }

    public void onAlbumClick(int albumIndex, String albumInfo) {
        if (resources() != null) {
            resources().onResourceResult(albumIndex, albumInfo);
        }
    }

    /**
     * All seven arguments are passed through unchanged to drawResource.
     */
    public void onCodeButtonClick(BDReaderActivity activity, int pageIndex, int type, LayoutEngineInterface engine,
                                  Rect rect, int style, String text) {
        if (resources() != null) {
            resources().drawResource(activity, pageIndex, type, engine, rect, style, text);
        }
    }

    public void onHrefClick(BDReaderActivity activity, String url) {
        if (resources() != null) {
            resources().onResourceLoaded(activity, url);
        }
    }

    /**
     * The start and end bookmarks of the new page are passed through as a pair.
     */
    public void onCurrentPageChanged(WKBookmark start, WKBookmark end) {
        if (enginePages() != null) {
            enginePages().goToEnginePage(start, end);
        }
    }

    /**
     * Releasing the engine lock is reported to the host as an engine exit.
     */
    public void onEngineLockReleased() {
        if (enginePages() != null) {
            enginePages().onEngineExit();
        }
    }
}
