/*
 * Detects the soft keyboard showing and hiding from global layout passes. Each pass compares the
 * root view's height with the visible window frame. The constructor registers the listener, and
 * unregister removes it only on API 16 and above. keyboardVisible makes each state change notify
 * listeners once, and a show passes the measured height.
 */
package uniform.ydcustom.utils.manager;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的显示与隐藏
 */


public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

    private boolean keyboardVisible;
    private int keyboardHeight;

    /**
     * addListener keeps this list free of duplicates.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View rootView;

    public SoftKeyBroadManager(View contentView) {
        this(contentView, false);
    }

    /**
     * isKeyboardVisible sets the starting state, so a keyboard already open at creation is not
     * reported as newly shown.
     */
    public SoftKeyBroadManager(View contentView,boolean isKeyboardVisible) {
        this.rootView = contentView;
        this.keyboardVisible = isKeyboardVisible;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void unregister() {
        // Below JELLY_BEAN the listener is not removed and keeps firing.
        if (Build.VERSION_CODES.JELLY_BEAN <= android.os.Build.VERSION.SDK_INT) {
            if (rootView != null) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        //获取当前根视图在屏幕上显示的大小
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int height = rootView.getRootView().getHeight();
        // A root height of 1920 with a visible frame from 72 to 1100 gives 1920 - 1028 = 892,
        // which counts as shown and is reported as the height.
        int heightDifference = height - (r.bottom - r.top);

        Log.d("---",heightDifference + " :heightDiff");
        // The 500-pixel threshold is fixed; a difference of exactly 500 changes no state in either
        // direction.
        if (!keyboardVisible && heightDifference> 500) {
            keyboardVisible = true;
            notifyKeyboardShown(heightDifference);
        } else if (keyboardVisible && heightDifference< 500) {
            keyboardVisible = false;
            notifyKeyboardHidden();
        }
    }

    public void addListener(SoftKeyboardStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        // Listeners must not call addListener from inside the callback, because this loop iterates
        // the list directly.
        for (SoftKeyboardStateListener listener : listeners) {
            if (null != listener) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (SoftKeyboardStateListener listener : listeners) {
            if (null != listener) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface SoftKeyboardStateListener {
        public void onKeyboardShown(int keyboardHeight);
        public void onKeyboardHidden();

    }
}
