/*
 * Resource hooks the reader calls out to. They bind and release ImageViews, draw a resource at a
 * position with the layout engine, report loaded resources and album results, switch an image
 * between day and night looks, and turn resource URLs into paths.
 */
package com.baidu.bdreader.ui.listener;

import android.graphics.Rect;
import android.widget.ImageView;

import com.baidu.bdreader.jni.LayoutEngineInterface;
import com.baidu.bdreader.ui.BDReaderActivity;

public interface IResourceListener {
    /**
     * 绑定资源ImageView
     *
     * @param imageView
     */
    void loadImage(ImageView imageView);

    /**
     * 解除资源ImageView绑定
     *
     * @param imageView
     */
    void releaseImage(ImageView imageView);

    void drawResource(BDReaderActivity act, int x, int y, LayoutEngineInterface engine, Rect rect, int level,
            String src);

    void onResourceLoaded(BDReaderActivity act, String src);

    void onResourceResult(int albumIndex, String data);

    void applyDayImage(ImageView image);

    void applyNightImage(ImageView image);

    String resolveResourcePath(String url);

    /**
     * Same as resolveResourcePath, but it also receives the screen width, so an implementation can
     * pick a path that suits that width.
     */
    String resolveResourcePathForSize(String url, int screenWidth);
}
