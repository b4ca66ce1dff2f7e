/*
 * Holds, as a singleton created on first use, the state one code preview needs: the layout engine
 * with the index and id to assign to it, the viewport in original and density-scaled form, a
 * colour, and a cached bitmap of the last rendered region. init must run before the preview is
 * shown. The view then either paints the whole viewport with paintTo, or asks renderBitmap for a
 * pixel region and reads the result back through getCacheBitmap and getCacheRect. release recycles
 * the bitmap when the surface goes away.
 */
package reader.codebutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.jni.LayoutEngineInterface;
import com.baidu.bdreader.utils.DeviceUtils;

import component.toolkit.utils.DensityUtils;
import component.toolkit.utils.LogUtils;

/**
 * 代码预览管理类
 * 
 */
public class CodePreviewManager {
    /** 实例对象 */
    private static CodePreviewManager instance = null;
    /** 背景颜色 */
    private int backgroundColor;
    /** layoutEngine引擎，用来绘制 */
    private LayoutEngineInterface layoutEngine;
    /** layout布局 */
    private int layoutIndex;
    /** 视图缓存 */
    private Bitmap cacheBitmap;
    /** 视图缓存区域 */
    private Rect cacheRect;
    /** 传给layoutEngine.assign的参数 */
    private String chapterId;
    /** 原始范围 */
    private Rect viewport;
    /** 按密度换算后的范围 */
    private Rect scaledViewport;
    /** 画笔 */
    private Paint clearPaint;

    private CodePreviewManager() {
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        // CLEAR mode turns every pixel transparent, so each render starts from an empty canvas.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static CodePreviewManager getInstance() {
        if (instance == null) {
            instance = new CodePreviewManager();
        }
        return instance;
    }

    public void init(Context context, int layoutIndex,
            LayoutEngineInterface layoutEngine,
            Rect viewport,
            String codeId) {
        this.layoutIndex = layoutIndex;
        this.layoutEngine = layoutEngine;
        this.viewport = viewport;
        // viewport keeps its original units and is what the engine draws against, while
        // scaledViewport is its pixel form, used by the view and activity for sizing and
        // scrolling.
        this.scaledViewport = DensityUtils.rectDipToPx(context, viewport);
        this.backgroundColor = ReaderConfigHelper.getFontColor(context);
        this.chapterId = codeId;
        // Resetting the cache here stops a new init from reusing a region rendered for earlier
        // content.
        cacheBitmap = null;
        cacheRect = new Rect();
    }

    /**
     * 当前页面绘制文本到canvas中
     * 
     * @param canvas
     */
    public void paintTo(Canvas canvas) {
        drawViewport(canvas, this.viewport);
    }

    /**
     * 把文本绘制到canvas中
     * 
     * @param canvas
     * @param rect
     */
    private void drawViewport(Canvas canvas, Rect rect) {
        canvas.drawPaint(clearPaint);
        // The engine is re-initialised and assigned before every draw, so each render starts from
        // the stored index and id.
        layoutEngine.reInit();
        layoutEngine.assign(layoutIndex, 0, chapterId);
        layoutEngine.drawViewport(0, canvas, viewport, rect);
    }

    public Bitmap renderBitmap(Context context, Rect rect) {
        Bitmap tempBitmap = null;
        // A null rect yields null and leaves the cache untouched; a rect equal to the cached one
        // returns the existing bitmap without redrawing.
        if (rect == null) {
            tempBitmap = null;
        } else if ((cacheBitmap != null) && (cacheRect != null)
                && cacheRect.equals(rect)) {
            tempBitmap = cacheBitmap;
        } else {
            // The region is stored in pixels but handed to the engine converted back to dip,
            // matching the unscaled viewport it draws against. The bitmap is created at the
            // region's size only when none exists or the old one was recycled.
            cacheRect.set(rect);
            if ((cacheBitmap == null) || cacheBitmap.isRecycled()) {
                cacheBitmap = Bitmap.createBitmap(cacheRect.width(),
                        cacheRect.height(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(cacheBitmap);
            drawViewport(canvas, DeviceUtils.rectPxToDip(context, cacheRect));
            tempBitmap = cacheBitmap;
        }
        return tempBitmap;
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    public Rect getCacheRect() {
        return cacheRect;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Rect getViewport() {
        return scaledViewport;
    }

    public void release() {
        // Only the bitmap is dropped and cacheRect keeps its value; since cacheBitmap becomes
        // null, the next renderBitmap redraws even for the same region.
        if ((cacheBitmap != null) && !cacheBitmap.isRecycled()) {
            LogUtils.e("release", "CodePreview");
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }
}
