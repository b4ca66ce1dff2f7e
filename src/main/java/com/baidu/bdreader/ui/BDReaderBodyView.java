/*
 * A View that shows one reading screen by drawing it into a per-screen bitmap from
 * LayoutBitmapFactory and then copying that bitmap to the canvas in onDraw. renderPage clears the
 * bitmap, has LayoutManager.draw paint into it and stores the result in drawn. refreshView and
 * updateDrawState call renderPage only when the layout manager reports the screen ready, and they
 * invalidate only when drawn is true. onDraw paints nothing until drawn is set, so the layout
 * manager, root view and screen index must be set before rendering.
 */
package com.baidu.bdreader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.bdreader.manager.LayoutBitmapFactory;
import com.baidu.bdreader.manager.LayoutManager;

public class BDReaderBodyView extends View {
    private int screenIndex;
    private LayoutManager layoutManager;
    private Paint paint;
    private boolean drawn = false;
    private BDReaderRootView rootView;
    /**
     * Static, so every body view passes the same Point, which starts at (0,0), to
     * LayoutManager.draw.
     */
    private static Point drawOffset = new Point();

    public BDReaderBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public void setRootView(BDReaderRootView view) {
        rootView = view;
    }

    public void refreshView() {
        // Renders only a page that has not been drawn yet; an already drawn page is just
        // invalidated so that onDraw copies the existing bitmap again.
        if ((layoutManager != null) && layoutManager.getDrawReadyState(screenIndex)) {
            if (!this.isDrawn()) {
                renderPage();
            }
        }
        if (this.isDrawn()) {
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative index draws nothing. The bitmap is requested at the view's current width and
        // height.
        if (screenIndex >= 0) {
            Bitmap bitmap = LayoutBitmapFactory.obtainBitmap(screenIndex, getContext(), getWidth(), getHeight());

            if (layoutManager != null && bitmap != null && !bitmap.isRecycled() && isDrawn()) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
    }

    public boolean updateDrawState(boolean forceRedraw) {
        if ((layoutManager != null) && layoutManager.getDrawReadyState(screenIndex)) {
            // forceRedraw clears drawn first, so a failed or skipped render leaves the page marked
            // undrawn and the method returns false.
            if (!this.isDrawn() || forceRedraw) {
                drawn = false;
                renderPage();
                if (this.isDrawn()) {
                    this.invalidate();
                }
            }
        }

        return isDrawn();
    }

    /**
     * After this call, the next refreshView re-renders the page instead of only invalidating it.
     */
    public void resetDrawn() {
        drawn = false;
    }

    public void renderPage() {
        try {
            // Only pages next to the current screen are rendered
            if (Math.abs(screenIndex - BDReaderActivity.currentScreenIndex) > 1) {
                // Example: with current screen 5, indices 4, 5 and 6 render, while 7 returns here
                // and leaves drawn as it was.
                return;
            }
            // A null rootView throws here, and the catch below then marks the page undrawn.
            rootView.updatePadding();

            Canvas drawCanvas = new Canvas();
            Bitmap bitmap = LayoutBitmapFactory.obtainBitmap(screenIndex, getContext(), getWidth(), getHeight());
            // Clears the bitmap to fully transparent so that content drawn into it earlier does
            // not show under the new page.
            bitmap.eraseColor(0);
            drawCanvas.setBitmap(LayoutBitmapFactory.obtainBitmap(screenIndex, getContext(), getWidth(), getHeight()));

            drawn = layoutManager.draw(screenIndex, drawCanvas, drawOffset);
            if (drawn == true) {
                drawCanvas.save(Canvas.ALL_SAVE_FLAG);
                drawCanvas.restore();
            }
        } catch (Exception e) {
            drawn = false;
            return;
        }
    }

    public boolean isDrawn() {
        return drawn;
    }
}
