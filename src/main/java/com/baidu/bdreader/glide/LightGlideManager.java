/*
 * Loads images through Glide using the application instance as context. buildRequest makes a
 * bitmap request with a placeholder and error drawable, caches everything on disk and can add
 * centerCrop. loadBitmap builds the request on FunctionalThread and posts into() to the main
 * thread. loadImageInto builds and binds on the caller's thread into an ImageView, optionally
 * drawing the image as a circle.
 */
package com.baidu.bdreader.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.bdreader.BDReaderApplication;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import component.thread.FunctionalThread;

public class LightGlideManager {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static LightGlideManager instance = null;

    private LightGlideManager() {
    }

    public static LightGlideManager getInstance() {
        if (instance == null) {
            instance = new LightGlideManager();
        }

        return instance;
    }

    /**
     * The request is built on FunctionalThread and started on the main thread. A non-null key becomes the request
     * signature, so a new key skips entries cached under the old one. Nothing loads when
     * buildRequest returns null.
     */
    public void loadBitmap(final String url, final Key key, final BaseTarget<Bitmap> target) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // This path has no placeholder and no centerCrop.
                final BitmapRequestBuilder request = buildRequest(url, null, false);
                if (request != null) {
                    if (key != null) {
                        request.signature(key);
                    }
                    // Glide's into() has to run on the main thread, so the built request is handed
                    // over through a main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            request.dontAnimate().into(target);
                        }
                    });
                }
            }
        }).build().execute();
    }

    /**
     * Returns null when BDReaderApplication has no instance; a null placeHolder means nothing is
     * shown while loading or on error, and dpQuery adds centerCrop.
     */
    private BitmapRequestBuilder buildRequest(String url, Drawable placeHolder, boolean dpQuery) {
        BitmapRequestBuilder bitmapRequestBuilder = null;

        if (BDReaderApplication.getInstance() != null) {

            if (!TextUtils.isEmpty(url) && url.contains("file://")) {
                // 移除file://前缀，使用本地图片路径
                url = url.replace("file://", "");
            }

            bitmapRequestBuilder = Glide.with(BDReaderApplication.getInstance())
                    .load(url)
                    .asBitmap()
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            if (dpQuery) {
                bitmapRequestBuilder = bitmapRequestBuilder.centerCrop();
            }
        }


        return bitmapRequestBuilder;
    }

    /**
     * Needs BDReaderApplication to have an instance, because the placeholder lookup uses it and
     * buildRequest would otherwise return null; circle turns on both centerCrop and circular
     * drawing.
     */
    public void loadImageInto(String url, final int resId, final ImageView imageView,
            final boolean circle, DiskCacheStrategy strategy) {
        //将本地打包的图片资源转为Drawable，作为默认图使用
        Drawable holder = BDReaderApplication.getInstance().getResources().getDrawable(resId);
        
        if (strategy == null) {
        	strategy = DiskCacheStrategy.RESULT;
        }

        BitmapRequestBuilder builder = buildRequest(url, holder, circle);
        builder.into(new BitmapImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            protected void setResource(Bitmap resource) {
                if (view != null && resource != null) {
                    if (circle) {
                        // setCircular clips the bitmap to a circle whose diameter is its shorter
                        // side; centerCrop has already made the image fill the view.
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                BDReaderApplication.getInstance().getResources(), resource);
                        roundedBitmapDrawable.setCircular(true);
                        view.setImageDrawable(roundedBitmapDrawable);
                    } else {
                        view.setImageBitmap(resource);
                    }
                }
            }
        });
    }
}
