/*
 * Replaces a dialog window's Window.Callback to classify touch gestures while keeping the dialog's
 * own behavior. The constructor reads the window's existing callback and installs this object in
 * its place, so the dialog's window must exist at construction. Each callback method forwards to
 * the previous callback and returns false or null when there is none. Only dispatchTouchEvent adds
 * work: it turns each ACTION_DOWN to ACTION_UP sequence into a swipe, long press or click, reports
 * it to the click listener as a LocalMotionEvent, and then passes the event on.
 */
package com.baidu.activityutil.listener;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.activityutil.entity.LocalMotionEvent;

public class LocalDialogWindowCallback implements Window.Callback {
    Dialog dialog;

    Window.Callback originalCallback;
    DialogClickInfoListener clickListener;

    private float downX = 0f;
    private float downY = 0f;
    /**
     * Distance a finger may drift and still count as a tap, taken from ViewConfiguration defaults.
     */
    private int touchSlop;

    /**
     * Base for the long-press threshold: a stationary press longer than twice this is a long
     * press.
     */
    private int tapTimeout;
    /**
     * downTime and startTime are set to the same moment on ACTION_DOWN; downTime drives the
     * long-press test and startTime the reported duration.
     */
    private long downTime;
    private long startTime;
    /**
     * Copy of the last ACTION_DOWN, handed to the click listener as the event that began a tap.
     */
    private MotionEvent downEvent;

    public LocalDialogWindowCallback(Dialog dialog) {
        this.dialog = dialog;
        touchSlop = ViewConfiguration.getTouchSlop();
        tapTimeout =  ViewConfiguration.getTapTimeout();
        // The previous callback must be read before setCallback replaces it; reading it afterwards
        // would make this object its own delegate.
        originalCallback = dialog.getWindow().getCallback();
        this.dialog.getWindow().setCallback(this);
    }

    /**
     * Gestures are still classified with no listener set, but nothing is reported.
     */
    public void setClickListener(DialogClickInfoListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches the previous callback; false when there is none.
        return originalCallback != null && originalCallback.dispatchKeyEvent(event);
    }

    @TargetApi(11)
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return originalCallback != null && originalCallback.dispatchKeyShortcutEvent(event);
    }

    private MotionEvent copyEvent(MotionEvent event) {
        // obtain returns a new event with the same values, so the copy outlives the dispatched
        // event.
        return MotionEvent.obtain(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downEvent = copyEvent(event);
        }

        // getAction is compared without masking, so secondary-pointer downs and ups, and
        // ACTION_CANCEL, take the default branch and classify nothing.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP: {
                // A slide needs movement beyond touchSlop on either axis. For example, down at
                // (100, 200) and up at (105, 300) with a slop of 8 gives dx 5 and dy 100, so it is
                // a slide.
                boolean isSlide = Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop;
                if (isSlide) {
                    // The larger axis decides, and equal movement counts as horizontal because the
                    // test is strict. The example above is vertical and downward, so it is type 3.
                    if (Math.abs(event.getX() - downX) < Math.abs(event.getY() - downY)) {
                        if (event.getY() - downY > 0) {
                            if (clickListener != null) {
                                LocalMotionEvent localMotionEvent = new LocalMotionEvent();
                                // For vertical swipes, x holds the start Y and y the end Y rather
                                // than one point's coordinates.
                                localMotionEvent.x = downY;
                                localMotionEvent.y = event.getY();
                                localMotionEvent.type = 3;
                                localMotionEvent.timestamp = System.currentTimeMillis();
                                // Duration runs from ACTION_DOWN to the moment the event is built.
                                localMotionEvent.duration = System.currentTimeMillis() - startTime;
                                clickListener.onClickInfo(localMotionEvent);
                            }

                        } else {
                            if (clickListener != null) {
                                LocalMotionEvent localMotionEvent = new LocalMotionEvent();
                                localMotionEvent.x = downY;
                                localMotionEvent.y = event.getY();
                                localMotionEvent.type = 4;
                                localMotionEvent.timestamp = System.currentTimeMillis();
                                localMotionEvent.duration = System.currentTimeMillis() - startTime;
                                clickListener.onClickInfo(localMotionEvent);
                            }

                        }
                    } else {
                        if (event.getX() - downX > 0) {
                            if (clickListener != null) {
                                LocalMotionEvent localMotionEvent = new LocalMotionEvent();
                                // Horizontal swipes likewise store the start X in x and the end X
                                // in y; positive dx is type 1, otherwise type 2.
                                localMotionEvent.x = downX;
                                localMotionEvent.y = event.getX();
                                localMotionEvent.type = 1;
                                localMotionEvent.timestamp = System.currentTimeMillis();
                                localMotionEvent.duration = System.currentTimeMillis() - startTime;
                                clickListener.onClickInfo(localMotionEvent);
                            }

                        } else {
                            if (clickListener != null) {
                                LocalMotionEvent localMotionEvent = new LocalMotionEvent();
                                localMotionEvent.x = downX;
                                localMotionEvent.y = event.getX();
                                localMotionEvent.type = 2;
                                localMotionEvent.timestamp = System.currentTimeMillis();
                                localMotionEvent.duration = System.currentTimeMillis() - startTime;
                                clickListener.onClickInfo(localMotionEvent);
                            }

                        }
                    }

                } else {
                    // Elapsed time beyond twice tapTimeout is a long press, reported as type 5
                    // without coordinates. Anything shorter is a click, type 6, carrying the up
                    // position and the copied down event.
                    if (Math.abs(System.currentTimeMillis() - downTime) > tapTimeout * 2) {
                        // long press
                        if (clickListener != null) {
                            LocalMotionEvent longPressEvent = new LocalMotionEvent();
                            longPressEvent.type = 5;
                            longPressEvent.timestamp = System.currentTimeMillis();
                            longPressEvent.duration = System.currentTimeMillis() - startTime;
                            clickListener.onClickInfo(longPressEvent);
                        }
                    } else {
                        // click
                        if (clickListener != null) {
                            LocalMotionEvent clickEvent = new LocalMotionEvent();
                            clickEvent.type = 6;
                            clickEvent.x = event.getX();
                            clickEvent.y = event.getY();
                            clickEvent.timestamp = System.currentTimeMillis();
                            clickEvent.duration = System.currentTimeMillis() - startTime;
                            clickEvent.motionEvent = downEvent;
                            clickListener.onClickInfo(clickEvent);
                        }
                    }
                }

                break;
            }
            default:
                break;
        }
        // The gesture is only observed here; the previous callback still receives and decides on
        // every touch event.
        return originalCallback != null && originalCallback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return originalCallback != null && originalCallback.dispatchTrackballEvent(event);
    }

    @TargetApi(12)
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return originalCallback != null && originalCallback.dispatchGenericMotionEvent(event);
    }

    @TargetApi(4)
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return originalCallback!= null && originalCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return originalCallback != null ? originalCallback.onCreatePanelView(featureId) : null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return originalCallback != null && originalCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return originalCallback != null && originalCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return originalCallback != null && originalCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return originalCallback != null && originalCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (originalCallback != null) {
            originalCallback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        // Writes a fixed marker line to standard output before forwarding.
        System.out.println("WindowCallbacks");
        if (originalCallback != null) {
            originalCallback.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (originalCallback != null) {
            originalCallback.onWindowFocusChanged(hasFocus);
        }
    }

    @TargetApi(5)
    @Override
    public void onAttachedToWindow() {
        if (originalCallback != null) {
            originalCallback.onAttachedToWindow();
        }
    }

    @TargetApi(5)
    @Override
    public void onDetachedFromWindow() {
        if (originalCallback != null) {
            originalCallback.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (originalCallback != null) {
            originalCallback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return originalCallback != null && originalCallback.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return originalCallback != null && originalCallback.onSearchRequested(searchEvent);
    }

    @TargetApi(11)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return originalCallback != null ? originalCallback.onWindowStartingActionMode(callback) : null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return originalCallback != null ? originalCallback.onWindowStartingActionMode(callback, type) : null;
    }

    @TargetApi(11)
    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (originalCallback != null) {
            originalCallback.onActionModeStarted(mode);
        }
    }

    @TargetApi(11)
    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (originalCallback != null) {
            originalCallback.onActionModeFinished(mode);
        }
    }
}
