/*
 * Draws the pieces of a share image onto a canvas. drawHandler receives event 10110 with a table
 * of position, size, type and path values, builds a Rect from them and, for type "image", calls
 * drawElement. drawElement converts dp to pixels and draws a divider line, the cover bitmap, the
 * QR code bitmap or a bundled drawable loaded through ShareParser, each stretched to fill the
 * rect. shareTextHandler separately stores text delivered with event 10050. The static field keeps
 * a single instance, and nothing is drawn while canvas is null.
 */
package com.baidu.bdreader.note.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.bdreader.event.EventBaseObject;
import com.baidu.bdreader.event.EventHandler;
import com.baidu.bdreader.utils.DeviceUtils;

import java.util.Hashtable;

/**
 * 分享图片管理者，这里主要实现分享图片时，布局图片的位置，并且生成bitmap
 */
public class ShareImageManager extends EventBaseObject {
    private static ShareImageManager instance;
    private Canvas canvas;
    /**
     * The cover is cleared after it is drawn and the QR code is recycled after it is drawn, so
     * each can be drawn only once per assignment.
     */
    private Bitmap coverBitmap;
    private Bitmap qrCodeBitmap;
    private Context context;
    private int sourceDensity;
    private String shareContent;

    // 构造方法
    private ShareImageManager() {

    }

    // 获取这个类的实例（单例模式）
    public static ShareImageManager getInstance() {

        // The instance is created on the first call and again after release.
        if (instance == null) {
            instance = new ShareImageManager();
        }

        return instance;
    }

    // 释放这个类
    public void release() {

        // Only the static reference is dropped. A caller that still holds the old object keeps
        // using it, while the next getInstance builds a new one with all fields empty.
        instance = null;
    }

    // 这个类的事件处理器
    EventHandler shareTextHandler = new EventHandler() {
        @Override
        public void onEvent(int what, Object data) {

            // Null data is ignored. Any other data is cast to Hashtable without a check, so a
            // different type throws ClassCastException.
            if (data != null) {

                Hashtable<Integer, Object> table = (Hashtable) data;

                // 传入参数为分享后的文字
                if (10050 == what) {

                    // The value is cast to String and replaces any earlier text. If key 10290 is
                    // missing, get returns null and shareContent becomes null.
                    shareContent = (String) table.get(10290);

                }
            }
        }
    };

    // 生成bitmap
    private EventHandler drawHandler = new EventHandler() {
        @Override
        public void onEvent(int what, Object data) {

            if (data != null) {

                Hashtable<Integer, Object> param = (Hashtable) data;

                // Event codes other than 10110 are ignored.
                if (10110 == what) {
                    Rect rect;
                    int left = 0;
                    int top = 0;
                    int right = 0;
                    int bottom = 0;
                    String type = "";
                    String path = "";
                    // 计算图片的位置：10120 左，10130 上，10140 宽，10150 高
                    if (param.containsKey(10120)) {
                        left = (Integer) param.get(10120);
                    }
                    if (param.containsKey(10130)) {
                        top = (Integer) param.get(10130);
                    }
                    if (param.containsKey(10140)) {
                        int width = (Integer) param.get(10140);
                        right = left + width;
                    }
                    if (param.containsKey(10150)) {
                        int height = (Integer) param.get(10150);
                        bottom = top + height;
                    }

                    rect = new Rect(left, top, right, bottom);

                    // 获取额外的数据：10170 类型，10180 路径
                    if (param.containsKey(10170)) {
                        type = (String) param.get(10170);
                    }
                    if (param.containsKey(10180)) {
                        path = (String) param.get(10180);
                    }
                    // The type defaults to "", so a table without key 10170, or with any type
                    // other than "image", draws nothing.
                    if (type.equals("image")) {
                        drawElement(rect, path);
                    }
                }
            }
        }
    };


    /**
     * 绘制元素
     *
     * @param noteRect
     * @param path
     */
    private void drawElement(Rect noteRect, String path) {
        // Without a canvas the call returns before doing any dp conversion or bitmap loading.
        if (canvas == null) {
            return;
        }

        // 根据dpi参数换算像素值
        int left = DeviceUtils.dp2px(context, noteRect.left);
        int top = DeviceUtils.dp2px(context, noteRect.top);
        int width = DeviceUtils.dp2px(context, noteRect.right - noteRect.left);
        int height = DeviceUtils.dp2px(context, noteRect.bottom - noteRect.top);

        // Draws two adjacent horizontal lines across the full screen width at top and top+1. This
        // ignores the rect's left and width and gives a two-pixel band.
        if (path.equals("line")) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#f3f3f3"));
            canvas.drawLine(0, top, DeviceUtils.getScreenWidth(context), top, paint);
            canvas.drawLine(0, top + 1, DeviceUtils.getScreenWidth(context), top + 1, paint);
        } else if (path.equals("bookcover")) {
            // Each axis is scaled on its own, so the aspect ratio is not kept; for example, a
            // 200x300 cover in a 100x100 rect gives scaleX 0.5 and scaleY about 0.33. Scaling
            // comes before translating so that the offset is not scaled too.
            if (coverBitmap != null && width > 0 && coverBitmap.getWidth() > 0 && coverBitmap.getHeight() > 0) {
                Matrix matrix = new Matrix();
                float scaleX = (float) width / coverBitmap.getWidth();
                float scaleY = (float) height / coverBitmap.getHeight();
                matrix.postScale(scaleX, scaleY);
                matrix.postTranslate(left, top);
                canvas.drawBitmap(coverBitmap, matrix, new Paint());
                // Only the field is cleared; the cover bitmap itself is not recycled here.
                coverBitmap = null;
            }
        } else if (path.equals("qrcode")) {
            if (qrCodeBitmap != null && width > 0 && qrCodeBitmap.getWidth() > 0 && qrCodeBitmap.getHeight() > 0) {
                Matrix matrix = new Matrix();
                float scaleX = (float) width / qrCodeBitmap.getWidth();
                float scaleY = (float) height / qrCodeBitmap.getHeight();
                matrix.postScale(scaleX, scaleY);
                matrix.postTranslate(left, top);
                canvas.drawBitmap(qrCodeBitmap, matrix, new Paint());

                // Recycled straight after drawing, so this bitmap cannot be drawn again.
                recycleBitmap(qrCodeBitmap);
            }
        } else {
            // Names that ShareParser does not recognise return null, so nothing is drawn. A loaded
            // bitmap is created for this call only, which is why it is recycled right after
            // drawing.
            Bitmap bitmap = ShareParser.loadShareBitmap(context, path, sourceDensity);
            if (bitmap != null && width > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                Matrix matrix = new Matrix();
                float scaleX = (float) width / bitmap.getWidth();
                float scaleY = (float) height / bitmap.getHeight();
                matrix.postScale(scaleX, scaleY);
                matrix.postTranslate(left, top);
                canvas.drawBitmap(bitmap, matrix, new Paint());
                bitmap.recycle();
            }
        }
    }

    /**
     * 回收bitmap
     *
     * @param bitmap
     */
    private void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


}
