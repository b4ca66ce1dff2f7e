package com.baidu.bdreader.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Sizes of cover images and how a cover fills the cover page.
 */
public class CoverImageParser {

    /**
     * @return {width, height} of the image file, {0, 0} when it cannot be read
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * @return {width, height} of the drawable resource, {0, 0} when it cannot be read
     */
    public static int[] getResourceSize(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * A cover whose proportions are within a fifth of the screen's fills the page; any other is
     * shown whole, centred.
     */
    public static ImageView.ScaleType getScaleType(Context context, Bitmap bitmap) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (bitmap.getHeight() <= 0 || dm.heightPixels <= 0) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float screenRatio = (float) dm.widthPixels / dm.heightPixels;
        if (Math.abs(imageRatio - screenRatio) <= screenRatio / 5) {
            return ImageView.ScaleType.FIT_XY;
        }
        return ImageView.ScaleType.FIT_CENTER;
    }
}
