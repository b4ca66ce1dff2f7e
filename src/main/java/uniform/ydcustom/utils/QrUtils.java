/*
 * Renders a string as a square QR code bitmap with ZXing. Dark modules are painted in the given
 * color, and everything else, including the one-module margin, stays transparent. Returns null if
 * encoding fails.
 */
package uniform.ydcustom.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码 生成工具类
 */

public final class QrUtils {
    /**
     * 获取二维码 Bitmap
     *
     * @param url  url地址
     * @param size 尺寸
     * @param color 颜色
     */
    public static Bitmap createQrCode(String url, int size, int color) {

        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);


        BitMatrix mtx = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // size is used for both dimensions; a WriterException is logged and leaves mtx null.
            mtx = writer.encode(url, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }


        if (mtx == null) {
            return null;
        } else {
            int mw = mtx.getWidth();
            int mh = mtx.getHeight();
            // Zero-filled, so every module not set below stays fully transparent.
            int[] pixels = new int[mw * mh];
            for (int y = 0; y < mh; y++) {
                for (int x = 0; x < mw; x++) {
                    if (mtx.get(x, y)) {
                        // color is a full ARGB int: 0xFF000000 gives opaque black, while 0x000000
                        // has zero alpha and leaves the code invisible.
                        pixels[y * mw + x] = color;
                    }
                }
            }
            Bitmap bmp = null;
            try {
                // If the ARGB_8888 allocation throws an Exception or runs out of memory, uses ARGB_4444 instead.
                bmp = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError e) {
                bmp = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_4444);
            }
            // Stride mw matches the row-major index y * mw + x used above.
            bmp.setPixels(pixels, 0, mw, 0, 0, mw, mh);
            return bmp;
        }
    }
}
