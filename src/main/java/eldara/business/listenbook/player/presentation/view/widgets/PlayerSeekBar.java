/*
 * A player seek bar that keeps its own reference to the thumb drawable and can block dragging.
 * setThumb carries the old thumb's bounds over to a new drawable, and getThumb returns that saved
 * drawable on old platform levels. When dragging is switched off through setDragProgressEnable,
 * every touch shows the stored message as a toast and is left unhandled.
 */
package eldara.business.listenbook.player.presentation.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import component.toolkit.utils.App;
import component.toolkit.utils.ToastUtils;

import eldara.business.listenbook.R;

public class PlayerSeekBar extends AppCompatSeekBar {

    private Drawable thumbDrawable;

    private boolean loading = false;

    private int state = 0;

    private Matrix matrix = new Matrix();

    private boolean dragProgressEnabled = true;
    private String dragDisabledMessage;

    public PlayerSeekBar(Context context) {
        super(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML inflation constructor sets the custom thumb; the one-argument constructor
        // keeps the platform default.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_playview_playbar_btn);
        setThumb(drawable);
    }

    /**
     * 设置播放进度条是否支持拖动
     * @param enable 是否支持拖动
     * @param disableMessage 不支持拖动时的提示
     */
    public void setDragProgressEnable(boolean enable, String disableMessage) {
        this.dragProgressEnabled = enable;
        this.dragDisabledMessage = disableMessage;
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            this.loading = true;
            invalidate();
        } else {
            this.loading = false;
        }

    }

    @Override
    public void setThumb(Drawable drawable) {
        // The old thumb's bounds are captured before replacing it and applied to the new drawable,
        // so it keeps the old position; when there was no previous thumb nothing is copied.
        Rect bounds = null;
        if (thumbDrawable != null) {
            bounds = thumbDrawable.getBounds();
        }

        super.setThumb(drawable);
        thumbDrawable = drawable;

        if (bounds != null && thumbDrawable != null) {
            thumbDrawable.setBounds(bounds);
        }
    }

    @Override
    public Drawable getThumb() {
        // AbsSeekBar.getThumb exists from API 16, so at API 15 and below the locally saved
        // drawable is returned instead.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? super.getThumb() : thumbDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unhandled, so the progress does not move; a toast is
        // shown for each event that reaches this point, using the application context.
        if (!dragProgressEnabled) {
            ToastUtils.show(App.getInstance().application, dragDisabledMessage);
            return false;
        }

        return super.onTouchEvent(event);
    }



    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
