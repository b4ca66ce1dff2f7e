/*
 * Base RelativeLayout for ad containers. Subclasses report a finished load through notifyLoaded or
 * notifyFailed, which hand the matching LoadListener callback to FunctionalThread's main-thread
 * route instead of calling it inline. refresh is an empty hook that AdManager.resetAdView calls.
 */
package eldara.business.ad.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import component.thread.FunctionalThread;

import eldara.business.ad.listener.LoadListener;

/**
 * 广告容器
 */
public abstract class AbsWarpAdView extends RelativeLayout {

    /**
     * Only ever replaced by a non-null value, so a listener, once set, cannot be cleared; the
     * posted runnables read it when they run.
     */
    private LoadListener listener;
    protected Context context;

    public AbsWarpAdView(Context context) {
        // Delegates with null attributes, so the two-argument constructor stores the context.
        this(context, null);
    }

    public AbsWarpAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AbsWarpAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setLoadListener(LoadListener listener) {
        // A null argument is ignored and the previous listener stays registered.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Does nothing when no listener was registered.
     */
    protected void notifyLoaded() {
        if (listener != null) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            }).onMainThread().execute();
        }
    }

    protected void notifyFailed() {
        if (listener != null) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    listener.onFail();
                }
            }).onMainThread().execute();
        }
    }

    /**
     * Empty by default; subclasses override it to adjust their content when AdManager.resetAdView
     * is called.
     */
    public void refresh() {

    }
}
