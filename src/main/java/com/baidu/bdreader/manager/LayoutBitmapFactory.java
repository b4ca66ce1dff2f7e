/*
 * Keeps a static pool of three reusable page bitmaps, using ARGB_8888 on high-end devices and
 * ARGB_4444 otherwise. obtainBitmap maps any index onto a slot and creates a bitmap only when that
 * slot is empty or recycled. A later call with a different width or height therefore gets the
 * existing bitmap back. recycleBitmaps frees the pool and the four cached fields, and obtainBitmap
 * rebuilds the slots on demand afterwards.
 */
package com.baidu.bdreader.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.LogUtil;

public class LayoutBitmapFactory {

    private static final Bitmap[] bitmapPool = new Bitmap[3];

    private static Bitmap cachedBitmap1;
    private static Bitmap cachedBitmap3;
    private static Bitmap cachedBitmap2;
    private static Bitmap cachedBitmap4;

    private static int oomRetryCount = 0;

    private static Bitmap.Config bitmapConfig = null;

    static {
        if (DeviceUtils.isHighEndDevice) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        } else {
            bitmapConfig = Bitmap.Config.ARGB_4444;
        }
    }

    public static Bitmap obtainBitmap(int index, Context context, int width,
                                      int height) {
        // Example: index 4 maps to slot 1 and index 3 to slot 0.
        index = index % bitmapPool.length;

        try {
            if (bitmapPool[index] == null || bitmapPool[index].isRecycled()) {
                bitmapPool[index] = Bitmap
                        .createBitmap(width, height, bitmapConfig);
            }

            oomRetryCount = 0;
            return bitmapPool[index];
        } catch (OutOfMemoryError e) {
            LogUtil.logVerbose("LayoutBitmapFactory",
                    "createBitmaps() OOM!!!");
            // Out of memory triggers System.gc and another attempt, up to two in a row; a success
            // resets the counter, and once the limit is reached the method returns null.
            if (oomRetryCount < 2) {
                System.gc();
                oomRetryCount++;
                return obtainBitmap(index, context, width, height);
            }
        }
        return null;
    }

    public static void recycleBitmaps() {
        for (int i = 0; i < bitmapPool.length; ++i) {
            // Each slot is set to null after recycling, so the next obtainBitmap creates a new
            // bitmap there.
            if (bitmapPool[i] != null && !bitmapPool[i].isRecycled()) {
                bitmapPool[i].recycle();
                bitmapPool[i] = null;
            }
        }

        if (cachedBitmap1 != null && !cachedBitmap1.isRecycled()) {
            cachedBitmap1.recycle();
            cachedBitmap1 = null;
        }

        if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
            cachedBitmap2.recycle();
            cachedBitmap2 = null;
        }

        if (cachedBitmap3 != null && !cachedBitmap3.isRecycled()) {
            cachedBitmap3.recycle();
            cachedBitmap3 = null;
        }

        if (cachedBitmap4 != null && !cachedBitmap4.isRecycled()) {
            cachedBitmap4.recycle();
            cachedBitmap4 = null;
        }
    }
}
