/*
 * Shows a scrollable preview of content that the singleton CodePreviewManager renders, on a
 * transparent surface. When the surface gets its size, content that fits inside the view is
 * painted straight onto the surface. Larger content is rendered into a cached bitmap covering a
 * region up to 1.4 times the view size, and that bitmap is drawn at an offset. moveViewport pans
 * the view over the existing cache and picks the next region to cache, while renderBitmap (called
 * by the activity when a touch ends) re-renders the cache for that region. contentBounds is read
 * from the manager once, at construction, so the manager must be initialised before this view is
 * built.
 */
package reader.codebutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 代码预览界面
 * 
 */
public class CodePreview extends SurfaceView implements SurfaceHolder.Callback {
    /** 界面宽 */
    private int viewWidth;
    /** 界面高 */
    private int viewHeight;
    /** 缓冲区的宽 */
    private int bufferWidth;
    /** 缓冲区的高 */
    private int bufferHeight;
    /** 缓冲区的x轴偏移量 */
    private int offsetX;
    /** 缓冲区的y轴偏移量 */
    private int offsetY;
    /** 显示区域的偏移量 */
    private Point viewOffset;
    /** 页面信息的边框 */
    private Rect contentBounds;
    /** 当前要显示的页面信息的边框 */
    private Rect visibleRect;
    /** 画笔 */
    private Paint paint;
    /**
     * clearMode wipes the whole surface before each frame, and srcMode then copies the bitmap's
     * pixels, alpha included, instead of blending them over what was there.
     */
    private PorterDuffXfermode clearMode;
    private PorterDuffXfermode srcMode;
    /** 持有者 */
    private SurfaceHolder holder;

    public CodePreview(Context context) {
        super(context);
        initView();
    }

    public CodePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CodePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        holder = getHolder();
        // Registering as callback is what makes surfaceChanged run with the real size, which every
        // later draw depends on.
        holder.addCallback(this);
        viewOffset = new Point();
        // contentBounds is the manager's density-scaled viewport in pixels, shared by reference;
        // if the manager was not initialised it is null and surfaceChanged draws nothing.
        contentBounds = CodePreviewManager.getInstance().getViewport();
        visibleRect = new Rect();
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Putting the surface above the window with a translucent format lets the activity's
        // background colour show through wherever the rendered content is transparent.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT); // 设置surfaceview透明效果
    }

    public void surfaceCreated(SurfaceHolder arg0) {
    }

    /**
     * 当view的宽高变化时，重新计算一些参数
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        viewWidth = width;
        viewHeight = height;
        // The buffer is 40% larger than the view in each axis, with the view centred in it: a
        // 1000x500 view gives a 1400x700 buffer with offsetX 200 and offsetY 100, so the view can
        // move that far each way before the cache must be redrawn.
        bufferWidth = (int) (viewWidth * 1.4f);
        bufferHeight = (int) (viewHeight * 1.4f);
        offsetX = (bufferWidth - viewWidth) / 2;
        offsetY = (bufferHeight - viewHeight) / 2;

        if (contentBounds != null) {
            // Content no larger than the view in both axes is drawn whole with no cache; otherwise
            // the first cache region starts at the content origin, clipped to the content size,
            // e.g. 3000x600 content with a 1400x700 buffer gives visibleRect 0,0 to 1400,600.
            if ((contentBounds.width() <= viewWidth)
                    && (contentBounds.height() <= viewHeight)) {
                drawPreview();
            } else {
                viewOffset.set(0, 0);
                visibleRect.left = 0;
                visibleRect.right = (contentBounds.width() < bufferWidth) ? contentBounds
                        .width() : bufferWidth;
                visibleRect.top = 0;
                visibleRect.bottom = (contentBounds.height() < bufferHeight) ? contentBounds
                        .height() : bufferHeight;
                renderBitmap();
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Leaving the surface recycles the manager's cached bitmap, so the next renderBitmap has
        // to create a new one.
        CodePreviewManager.getInstance().release();
    }

    /**
     * 直接通过CodePreviewManager把内容绘制到canvas中。
     */
    private void drawPreview() {
        Canvas canvas = holder.lockCanvas();
        CodePreviewManager.getInstance().paintTo(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * 把visibleRect中的内容，通过CodePreviewManager.renderBitmap转成bitmap
     * 最后把这个bitmap画到canvas中。
     */
    public void renderBitmap() {
        // Does nothing when the content fits the view; the manager reuses its cache if visibleRect
        // equals the last rendered region.
        if ((contentBounds.width() > viewWidth)
                || (contentBounds.height() > viewHeight)) {
        	// 截取视图中可见的部分
            CodePreviewManager.getInstance().renderBitmap(getContext(), visibleRect);
            Rect rect = CodePreviewManager.getInstance().getCacheRect();
            Bitmap bitmap = CodePreviewManager.getInstance().getCacheBitmap();
            if ((rect != null) && (bitmap != null)) {
                // The bitmap is placed at cache origin minus viewOffset so that content pixel
                // viewOffset lands at the surface's top-left: cache left 300 with viewOffset.x 500
                // draws at x -200.
                int x = rect.left - viewOffset.x;
                int y = rect.top - viewOffset.y;
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) { 
                	paint.setXfermode(clearMode);
                	canvas.drawPaint(paint);
                	paint.setXfermode(srcMode);
                	canvas.drawBitmap(bitmap, x, y, paint);
                }
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 刷新viewport，把当前的将要显示的区域新范围刷新到canvas中。
     * 
     * 1.先判断屏幕大小是否比contentBounds大，如果是则不用刷新 2.计算viewOffset，这个值在onScroll中传过来
     * 3.判断viewOffset是否达到contentBounds的左-边界，或者右边界，如果是则重新设置viewOffset，让它贴着边界
     * 4.判断viewOffset的位置是否超出了visibleRect的范围，如果是，则重新计算visibleRect的范围。 5.根据viewOffset，把bitmap放置到canvas中
     * 
     * @param dx x轴滚动距离
     * @param dy y轴滚动距离
     */
    public void moveViewport(float dx, float dy) {
        if ((contentBounds.width() > viewWidth)
                || (contentBounds.height() > viewHeight)) {
            // The compound assignment narrows the float sum back to int, dropping any fraction.
            // GestureDetector reports distance as previous minus current position, so dragging
            // left gives a positive dx and moves the view right over the content.
            viewOffset.x += dx;
            viewOffset.y += dy;

            // X轴边界检测
            if (viewOffset.x <= 0) {
                viewOffset.x = 0;
            } else if ((viewOffset.x + viewWidth) > contentBounds.width()) {
                viewOffset.x = Math.max(0, contentBounds.width() - viewWidth);
            }

            // Y轴边界检测
            if (viewOffset.y <= 0) {
                viewOffset.y = 0;
            } else if ((viewOffset.y + viewHeight) > contentBounds.height()) {
                viewOffset.y = Math.max(0, contentBounds.height() - viewHeight);
            }

            // When the view has left the cached region, a new buffer-sized region is centred on
            // it, pinned to 0 near the start, or set to the whole content when that fits the
            // buffer. Example: a view at x 500 spans 500 to 1500, outside 0 to 1400, so the new
            // region is 300 to 1700. Only visibleRect changes here; the cache itself is
            // re-rendered later by renderBitmap.
            if (!isWithinViewport(viewOffset, viewWidth, viewHeight)) {// 超出缓存图片区域
                // X轴边界检测

                if (contentBounds.width() <= bufferWidth) {
                    visibleRect.left = 0;
                    visibleRect.right = contentBounds.width();
                } else if (viewOffset.x - offsetX < 0) {
                    visibleRect.left = 0;
                    visibleRect.right = bufferWidth;
                } else {
                    visibleRect.left = viewOffset.x - offsetX;
                    visibleRect.right = visibleRect.left + bufferWidth;

                }

                // Y轴边界检测
                if (contentBounds.height() <= bufferHeight) {
                    visibleRect.top = 0;
                    visibleRect.bottom = contentBounds.height();
                } else if (viewOffset.y - offsetY < 0) {
                    visibleRect.top = 0;
                    visibleRect.bottom = bufferHeight;
                } else {
                    visibleRect.top = viewOffset.y - offsetY;
                    visibleRect.bottom = visibleRect.top + bufferHeight;
                }
            }

            // Redraws the old cache shifted by the new offset, so during a drag the view slides
            // over the old bitmap and anything outside it stays cleared until renderBitmap runs.
            Rect cacheRect = CodePreviewManager.getInstance().getCacheRect();
            Bitmap cacheBmp = CodePreviewManager.getInstance()
                    .getCacheBitmap();
            if ((cacheRect != null) && (cacheBmp != null)) {
                int x = cacheRect.left - viewOffset.x;
                int y = cacheRect.top - viewOffset.y;
                Canvas canvas = holder.lockCanvas();
                paint.setXfermode(clearMode);
                canvas.drawPaint(paint);
                paint.setXfermode(srcMode);
                canvas.drawBitmap(cacheBmp, x, y, paint);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 检测视图是否在当前要显示的区域范围内
     */
    private boolean isWithinViewport(Point local, int width, int height) {
        int x = local.x;
        int y = local.y;
        // True only when the whole view rectangle at local lies inside visibleRect, edges
        // included.
        return (visibleRect.left <= x)
                && ((x + width) <= visibleRect.right)
                && (visibleRect.top <= y)
                && ((y + height) <= visibleRect.bottom);
    }
}
