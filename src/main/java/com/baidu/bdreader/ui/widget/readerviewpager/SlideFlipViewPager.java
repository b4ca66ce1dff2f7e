/*
 * Shows a reader page between its previous and next page and turns pages by sliding: the current
 * page slides left to uncover the next page beneath it, or the previous page slides in from the
 * left over it. During a drag, touch moves change prevOffset or currentOffset directly, and
 * onLayout places the three pages at those offsets. On release a Timer task ticks every 5 ms and
 * posts to slideHandler, which steps the offset toward a page turn or back to rest and calls
 * moveToNextPage or moveToPrevPage when an edge is reached. gotoNextPage and gotoPrePage run the
 * same stepping through clickHandler with a fixed direction, and flipState and clickState mark
 * which of the two animations is running.
 */
package com.baidu.bdreader.ui.widget.readerviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.baidu.bdreader.ui.BDReaderRootViewBase;
import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.LogUtil;

import component.toolkit.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import reader.bdjson.manager.ReaderController;

import service.interfaces.ServiceTransfer;

public class SlideFlipViewPager extends ViewPagerBase {
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * Square of half the touch slop, compared against squared distances; e.g. a slop of 16 gives
     * 256 / 4 = 64, so a move farther than 8 px counts as a drag.
     */
    private int touchSlopSquared;
    /**
     * X of the previous DOWN or MOVE event; each MOVE takes its scroll step as the difference from
     * it.
     */
    private int lastTouchX;
    /**
     * True from ACTION_DOWN until the finger leaves the slop circle; an UP while it is still true
     * counts as a tap.
     */
    private boolean pressPending;
    private Handler gestureHandler;
    /**
     * Set once the long-press message fires; later MOVEs are ignored and the UP reports neither
     * tap nor fling.
     */
    private boolean longPressFired;
    private OnReaderGestureListener gestureListener;
    /**
     * Copy of the last ACTION_DOWN, used for slop checks and handed to onLongPress; the previous
     * copy is recycled on each new DOWN.
     */
    private MotionEvent downEvent;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;

    private Timer flipTimer;
    private MyTimerTask flipTask;
    private MyTimerTask clickTask;
    private int touchX, touchY;
    private boolean needsMeasure = true;
    private int pageWidth, pageHeight;
    /**
     * X of the right edge of whichever page is moving (pageWidth plus its offset); dispatchDraw
     * draws the shadow there, and the handlers end the animation when it reaches 0 or pageWidth.
     */
    private int scrollOffset;
    /**
     * Direction lock for a drag: moving toward the next page clears allowPrev and moving toward
     * the previous page clears allowNext; resetSlideFlags reopens both when the moving page is
     * back at rest.
     */
    private boolean allowNext = true;
    private boolean allowPrev = true;
    /**
     * Left edges of the pages: prevOffset runs from -pageWidth (hidden) to 0 (covering the
     * screen), currentOffset from 0 (at rest) to -pageWidth (pushed out), and nextOffset stays 0
     * beneath them.
     */
    private int prevOffset = 0;
    private int currentOffset = 0;
    private int nextOffset = 0;
    /**
     * 1 when no drag or fling animation runs, 0 while one does; slideHandler does nothing unless
     * it is 0.
     */
    private int flipState = 1;
    /**
     * Same as flipState, for the gotoNextPage and gotoPrePage animation driven by clickHandler.
     */
    private int clickState = 1;
    /**
     * Direction for clickHandler: -10 turns to the next page and 10 to the previous one; only its
     * sign is read.
     */
    private int clickVelocity = 0;
    /**
     * Horizontal velocity from the last MOVE; its sign decides whether slideHandler finishes the
     * turn or springs back, and magnitudes under 10 are zeroed on release.
     */
    private int velocityX;
    private int scrollDelta;
    /**
     * Step size in px for the timed animation and the limit between slow and fast drag moves; init
     * sets it to screen width / 32, e.g. 1080 / 32 = 33.
     */
    private int snapThreshold = 20;
    private boolean longPressEnabled = true;
    private boolean multiTouchEnabled = true;
    private boolean forbidSlide = false;
    private boolean forbidTouch;
    private boolean tapFlag = true;
    private int screenWidth;
    private int downX = 0, downY = 0;

    public SlideFlipViewPager(Context context) {
        super(context);
        init(context);
    }

    public SlideFlipViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    /**
     * When set, onTouchEvent still consumes every event but only reports taps and never moves
     * pages.
     */
    public void setForbitSlide(boolean forbid) {
        forbidSlide = forbid;
    }

    /**
     * Blocks sliding and also makes gotoNextPage and gotoPrePage return false.
     */
    public void setForbitTouch(boolean forbid) {
        forbidTouch = forbid;
        forbidSlide = forbid;
    }

    /**
     * Stops the timer and both tasks so no more ticks reach the handlers, drops focus held by this
     * view and detaches all pages.
     */
    public void release() {
        cancelTimer();
        if (flipTask != null) {
            flipTask.cancel();
            flipTask = null;
        }
        if (clickTask != null) {
            clickTask.cancel();
            clickTask = null;
        }

        if (this == findFocus()) {
            clearChildFocus(this);
        }

        removeAllViews();
    }

    public BDReaderRootViewBase getCurrentPage() {
        return currentPage;
    }

    public void setListener(OnReaderGestureListener listener) {
        gestureListener = listener;

    }

    /**
     * Reads the touch slop and fling limit, then creates the long-press handler, the first timer
     * and flip task, and snapThreshold.
     */
    private void init(Context context) {
        final int touchSlop;
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            maxFlingVelocity = 500;
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        touchSlopSquared = (touchSlop * touchSlop) / 4;
        gestureHandler = new GestureHandler();

        currentIndex = 10000;
        flipTimer = new Timer();
        flipTask = new MyTimerTask(slideHandler);

        screenWidth = DeviceUtils.getScreenWidth(context.getApplicationContext());
        snapThreshold = screenWidth / 32;
    }

    /**
     * Delivers the delayed long-press message on the thread that created the view; message 3 is
     * accepted and ignored, and any other value throws.
     */
    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // long press timeout after ACTION_DOWN
                    triggerLongPress();
                    break;

                case 3:
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    };

    /**
     * Consumes every event. A DOWN arms a long press 200 ms later; a MOVE past the slop cancels it
     * and drags a page; an UP either reports a tap or starts the timed animation that finishes or
     * undoes the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        // With sliding forbidden only taps are detected: an UP that lands within the slop distance
        // of its DOWN calls onSingleTapUp.
        if (forbidSlide) {

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = touchX;
                    downY = touchY;
                    break;
                case MotionEvent.ACTION_UP:
                    if ((touchX - downX) * (touchX - downX) + (touchY - downY) * (touchY - downY) >= touchSlopSquared) {
                        tapFlag = false;
                    }
                    if (null != gestureListener && tapFlag) {
                        gestureListener.onSingleTapUp(event);
                    }
                    tapFlag = true;
                    break;
            }
            return true;
        }

        // Created lazily because UP and CANCEL recycle and drop the tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                if (downEvent != null) {
                    downEvent.recycle();
                }
                // Copied because the framework reuses the event passed in once dispatch returns.
                downEvent = MotionEvent.obtain(event);
                pressPending = true;
                longPressFired = false;
                if (longPressEnabled) {
                    gestureHandler.removeMessages(2);
                    // getDownTime is in uptime milliseconds, the clock sendEmptyMessageAtTime
                    // uses, so the message fires 200 ms after the touch went down unless MOVE, UP
                    // or CANCEL removes it.
                    gestureHandler.sendEmptyMessageAtTime(2, downEvent.getDownTime() + 200L);
                }
                if (null != gestureListener) {
                    gestureListener.onDown(event);
                }

                lastTouchX = (int) event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                if (null != gestureListener) {
                    gestureListener.onMove(event);
                }
                // No page moves after a long press, while two or more fingers are down, or while a
                // click animation runs.
                if (longPressFired || (multiTouchEnabled && event.getPointerCount() > 1)
                        || clickState == 0) {
                    return true;
                }
                // Until the finger leaves the slop circle the gesture may still be a tap or long
                // press; once it leaves, both are cancelled for the rest of the gesture.
                if (pressPending) {
                    int delatX = touchX - (int) downEvent.getX();
                    int deltaY = touchY - (int) downEvent.getY();
                    if (delatX * delatX + deltaY * deltaY > touchSlopSquared) {
                        pressPending = false;
                        gestureHandler.removeMessages(3);
                        gestureHandler.removeMessages(2);
                    } else {
                        return true;
                    }
                }
                // Cancels any running flip or click tick so this drag takes over the offsets.
                stopFlipTimers(false);
                scrollDelta = (int) event.getX() - lastTouchX;
                velocityTracker.computeCurrentVelocity(maxFlingVelocity);
                velocityX = (int) velocityTracker.getXVelocity();
                // The next-page branch runs for a leftward step unless next is locked out, or
                // whenever the previous direction is locked out; a zero step with no lock yet
                // moves nothing.
                if ((scrollDelta <= 0 && allowNext) || !allowPrev) {
                    if ((scrollDelta < 0 || !allowPrev) && allowNext) {
                        // slide animation to next page
                        allowPrev = false;
                        // canScrollNext asks the next page; if it refuses, the lock is lifted and
                        // this move is dropped.
                        if (!canScrollNext()) {
                            resetSlideFlags();
                            return true;
                        }
                        // On the last page the drag is ignored and flipState stays idle.
                        if (currentIndex >= pageAdapter.getPageCount() - 1) {
                            flipState = 1;
                            resetSlideFlags();
                        } else {
                            // Slow steps (not faster leftward than snapThreshold), including
                            // rightward ones once locked, are limited near rest: within 4 px the
                            // step is -1, within 8 px it is -2, and up to 24 px it is capped at
                            // (offset - 8) / 8 - 2. For example, at currentOffset -16 the cap is
                            // -24 / 8 - 2 = -5, so a step of -20 becomes -5. Faster steps are
                            // halved while within 8 px of rest.
                            if (scrollDelta >= -snapThreshold) {
                                if (currentOffset >= -4) {
                                    scrollDelta = -1;
                                } else if (currentOffset >= -8) {
                                    scrollDelta = -2;
                                } else if (currentOffset >= -24) {
                                    int maxMoveBack = (currentOffset - 8) / 8 - 2;
                                    scrollDelta = scrollDelta > maxMoveBack ? scrollDelta : maxMoveBack;
                                }
                            } else {
                                if (currentOffset >= -8) {
                                    scrollDelta /= 2;
                                }
                            }
                            currentOffset += scrollDelta;
                            // Clamped to the page width; moving back past 0 lifts the direction
                            // lock, so the next move may pick either way.
                            if (currentOffset < -pageWidth) {
                                currentOffset = -pageWidth;
                            } else if (currentOffset > 0) {
                                currentOffset = 0;
                                resetSlideFlags();
                            }
                            // scrollOffset becomes the current page's right edge, and flipState 0
                            // marks a drag so that UP starts slideHandler.
                            scrollOffset = pageWidth + currentOffset;
                            flipState = 0;
                        }
                    }

                } else {
                    // slide animation to last page
                    allowNext = false;
                    if (!canScrollPrev()) {
                        resetSlideFlags();
                        return true;
                    }
                    // At the first loaded index, the adapter's preload count, there is no previous
                    // page to bring in.
                    if (currentIndex == pageAdapter.getPreloadCount()) {
                        flipState = 1;
                        resetSlideFlags();
                    } else {
                        // Mirror of the next-page limits, measured from -pageWidth: fast rightward
                        // steps are halved within 8 px of the start, and slower ones become +1,
                        // +2, or at most (prevOffset + pageWidth + 8) / 8 + 2 within 24 px; e.g.
                        // 16 px in gives 24 / 8 + 2 = 5.
                        if (scrollDelta > snapThreshold) {
                            if (prevOffset <= -pageWidth + 8) {
                                scrollDelta /= 2;
                            }
                        } else {
                            if (prevOffset <= -pageWidth + 4) {
                                scrollDelta = 1;
                            } else if (prevOffset <= -pageWidth + 8) {
                                scrollDelta = 2;
                            } else if (prevOffset <= -pageWidth + 24) {
                                int maxMoveBack = (prevOffset + pageWidth + 8) / 8 + 2;
                                scrollDelta = scrollDelta < maxMoveBack ? scrollDelta : maxMoveBack;
                            }
                        }
                        prevOffset += scrollDelta;
                        // Kept in [-pageWidth, 0]; sliding back past -pageWidth lifts the
                        // direction lock.
                        if (prevOffset > 0) {
                            prevOffset = 0;
                        } else if (prevOffset < -pageWidth) {
                            prevOffset = -pageWidth;
                            resetSlideFlags();
                        }
                        scrollOffset = pageWidth + prevOffset;
                        flipState = 0;
                    }
                }

                // lastTouchX is kept for the next step, and requestLayout makes onLayout place the
                // pages at the new offsets.
                lastTouchX = (int) event.getX();
                requestLayout();
                break;

            case MotionEvent.ACTION_UP:
                // The tracker is released here; velocityX keeps the value from the last MOVE.
                velocityTracker.recycle();
                velocityTracker = null;

                gestureHandler.removeMessages(2);
                if (null != gestureListener) {
                    gestureListener.onUp(event);
                }
                // After a long press nothing else happens; a tap is reported only when no drag or
                // click animation is marked as running.
                if (longPressFired) {
                    gestureHandler.removeMessages(3);
                    longPressFired = false;
                } else if (pressPending) {
                    // Not a long press - so it is a short press
                    if (null != gestureListener) {
                        if (clickState != 0 && flipState != 0) {
                            gestureListener.onSingleTapUp(event);
                        }
                    }
                } else if (!longPressFired) {
                    // A speed under 10 counts as no fling, so slideHandler springs the page back.
                    if (Math.abs(velocityX) < 10) {
                        velocityX = 0;
                    }
                    // A TimerTask can be scheduled only once, and stopFlipTimers has just nulled
                    // flipTask, so a fresh task and timer are made; the task posts to slideHandler
                    // every 5 ms, starting at once.
                    stopFlipTimers(false);

                    if (flipTask == null)
                        flipTask = new MyTimerTask(slideHandler);
                    cancelTimer();
                    flipTimer = new Timer();
                    flipTimer.schedule(flipTask, 0, 5);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only stops tracking; the offsets stay where the drag left
                // them.
                resetTracking();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer went down
                if (multiTouchEnabled) {
                    // A second finger cancels the long press and restarts velocity tracking.
                    resetTracking();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, velocity is tracked afresh from the remaining
                // finger.
                if (multiTouchEnabled && event.getPointerCount() == 2) {
                    velocityTracker.recycle();
                    velocityTracker = VelocityTracker.obtain();
                }
                break;
        }

        return true;
    }

    /**
     * Cancels pending long-press messages and releases the tracker; the next event obtains a new
     * one.
     */
    private void resetTracking() {
        gestureHandler.removeMessages(2);
        gestureHandler.removeMessages(3);
        velocityTracker.recycle();
        velocityTracker = null;
        if (longPressFired) {
            longPressFired = false;

        }
    }

    /**
     * Runs from GestureHandler after 200 ms of holding inside the slop, passing the saved DOWN
     * event to the listener.
     */
    private void triggerLongPress() {
        gestureHandler.removeMessages(3);
        longPressFired = true;
        if (null != gestureListener) {
            gestureListener.onLongPress(downEvent);
        }
    }

    /**
     * Draws a shadow over the pages, starting at the moving page's right edge and fading over 28
     * px to colour 0, which is fully transparent; the clamped gradient leaves the rest of the rect
     * transparent. Skipped within 4 px of either end, where no page is visibly moving.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollOffset <= 4 || scrollOffset >= pageWidth - 4) {
            return;
        }

        RectF rect = new RectF(scrollOffset, 0.0F, pageWidth, pageHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Shader shader = new LinearGradient(scrollOffset, 0.0F, scrollOffset + 28, 0.0F, 1140850688, 0,
                Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    /**
     * Offsets are set only on the first measure with a new width: the previous page is hidden at
     * -width and the current and next pages sit at 0. needsMeasure is false after that, so later
     * size changes keep the first pageWidth, while pageHeight follows every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        pageHeight = getMeasuredHeight();
        if (needsMeasure && pageWidth != width) {
            pageWidth = width;
            prevOffset = -width;
            currentOffset = 0;
            nextOffset = 0;
            needsMeasure = false;
        }
    }

    /**
     * Does nothing until an adapter has created the pages. Each page spans pageWidth and moves
     * only horizontally; given the child order set in refreshPages, prev is drawn above current
     * and next beneath it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pageAdapter == null) {
            return;
        }
        prevPage.layout(prevOffset, 0, prevOffset + pageWidth, pageHeight);
        currentPage.layout(currentOffset, 0, currentOffset + pageWidth, pageHeight);
        nextPage.layout(nextOffset, 0, nextOffset + pageWidth, pageHeight);
        invalidate();
    }

    /**
     * One animation tick that moves a page left by snapThreshold, clamped at -pageWidth. Type 2
     * withdraws the visible previous page. Type 3 pushes the current page out, slowing to 4, 2 and
     * 1 px within 2 * snapThreshold, 8 and 4 px of the end; e.g. with width 1080 and threshold 33,
     * -1000 steps to -1033, then by 4 px since -1033 <= -1014.
     */
    private void animateSlide(int type) {
        scrollDelta = -snapThreshold;
        switch (type) {
            case 2:
                // move the previous page back off screen
                if (prevOffset <= -2 * pageWidth + 4) {
                    scrollDelta = -1;
                } else if (prevOffset <= -2 * pageWidth + 8) {
                    scrollDelta = -2;
                } else if (prevOffset <= -2 * pageWidth + 2 * snapThreshold) {
                    scrollDelta = -4;
                }
                prevOffset += scrollDelta;
                if (prevOffset < -pageWidth) {
                    prevOffset = -pageWidth;
                }
                scrollOffset = pageWidth + prevOffset;
                break;

            case 3:
                // move the current page out to the left
                if (currentOffset <= -pageWidth + 4) {
                    scrollDelta = -1;
                } else if (currentOffset <= -pageWidth + 8) {
                    scrollDelta = -2;
                } else if (currentOffset <= -pageWidth + 2 * snapThreshold) {
                    scrollDelta = -4;
                }
                currentOffset += scrollDelta;
                if (currentOffset < -pageWidth) {
                    currentOffset = -pageWidth;
                }
                scrollOffset = pageWidth + currentOffset;
                break;
        }
    }

    /**
     * One animation tick that moves a page right by snapThreshold, clamped at 0. Type 2 brings the
     * previous page in, slowing to 4, 2 and 1 px within 2 * snapThreshold, 8 and 4 px of 0; type 3
     * returns the current page to rest. scrollOffset follows the moved page.
     */
    private void animateSlideBack(int type) {
        scrollDelta = snapThreshold;
        switch (type) {
            case 2:
                // bring the previous page in
                if (prevOffset >= -4) {
                    scrollDelta = 1;
                } else if (prevOffset >= -8) {
                    scrollDelta = 2;
                } else if (prevOffset >= -2 * snapThreshold) {
                    scrollDelta = 4;
                }
                prevOffset += scrollDelta;
                if (prevOffset > 0) {
                    prevOffset = 0;
                }
                scrollOffset = pageWidth + prevOffset;
                break;

            case 3:
                // move the current page back into place
                if (currentOffset >= pageWidth - 4) {
                    scrollDelta = 1;
                } else if (currentOffset >= pageWidth - 8) {
                    scrollDelta = 2;
                } else if (currentOffset >= pageWidth - 2 * snapThreshold) {
                    scrollDelta = 4;
                }
                currentOffset += scrollDelta;
                if (currentOffset > 0) {
                    currentOffset = 0;
                }
                scrollOffset = pageWidth + currentOffset;
                break;
        }
    }

    /**
     * Runs once per timer tick on the looper of the thread that built this view. A negative
     * velocity finishes a turn to the next page, unless on the last page or the previous page is
     * showing, in which case that page is withdrawn. A positive velocity finishes a turn to the
     * previous page, unless on the first page or the current page is displaced, in which case it
     * is returned. A zero velocity takes both withdraw paths.
     */
    Handler slideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (flipState != 0) {
                return;
            }
            if (velocityX <= 0) {
                if (velocityX >= 0 || currentIndex >= pageAdapter.getPageCount() - 1 || prevOffset > -pageWidth) {
                    if (prevOffset > -pageWidth) {
                        animateSlide(2);
                    }
                } else {
                    // finish slide to next page automatically
                    animateSlide(3);
                    // moveToNextPage resets currentOffset to 0 while scrollOffset stays 0 from
                    // this tick, so the end check below fires in this same tick; the turn is
                    // recorded with the book id when a book is loaded.
                    if (currentOffset == -pageWidth) {
                        moveToNextPage();
                        if (ReaderController.getInstance().getBookEntity() != null) {
                            ServiceTransfer.$().getCtj()
                                    .addAct("reader_right_to_left_slide",
                                            new Object[]{"place_id",
                                                    ReaderController.getInstance().getBookEntity().pmBookId});
                        }
                    }
                }
            }

            if (velocityX >= 0) {
                if (velocityX <= 0 || currentIndex <= 0 || currentOffset != 0) {
                    if (currentOffset < 0) {
                        animateSlideBack(3);
                    }
                } else {
                    // finish slide to last page automatically
                    animateSlideBack(2);
                    // moveToPrevPage resets prevOffset to -pageWidth while scrollOffset stays
                    // pageWidth, so the animation also ends in this tick.
                    if (prevOffset == 0) {
                        moveToPrevPage();
                        if (ReaderController.getInstance().getBookEntity() != null) {
                            ServiceTransfer.$().getCtj()
                                    .addAct("reader_left_to_right_slide",
                                            new Object[]{"place_id",
                                                    ReaderController.getInstance().getBookEntity().pmBookId});
                        }
                    }
                }
            }
            // The moving page has reached either end, so the animation is over: the lock is
            // lifted, flipState goes idle, the task is cancelled and the listener is told.
            if (scrollOffset == 0 || scrollOffset == pageWidth) {
                resetSlideFlags();
                flipState = 1;
                stopFlipTimers(false);
                LogUtils.e("miaoping", "miaoping handleMessage mStateClicked = " + clickState
                        + " mState = " + flipState);
                notifyStateReset();
            }

            requestLayout();
        }
    };

    /**
     * Tick handler for gotoNextPage and gotoPrePage; it steps like slideHandler but uses the fixed
     * clickVelocity and only ever completes the turn, never springing back.
     */
    Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (clickState != 0) {
                return;
            }
            if (clickVelocity < 0 && currentIndex < pageAdapter.getPageCount() - 1) {
                // finish slide to next page automatically
                animateSlide(3);
                if (currentOffset == -pageWidth) {
                    moveToNextPage();
                    if (ReaderController.getInstance().getBookEntity() != null) {
                        ServiceTransfer.$().getCtj()
                                .addAct("reader_next_page_click",
                                        new Object[]{"place_id",
                                                ReaderController.getInstance().getBookEntity().pmBookId});
                    }
                }
            }
            if (clickVelocity > 0 && currentIndex > 0) {
                // finish slide to last page automatically
                animateSlideBack(2);
                if (prevOffset == 0) {
                    moveToPrevPage();
                    if (ReaderController.getInstance().getBookEntity() != null) {
                        ServiceTransfer.$().getCtj()
                                .addAct("reader_last_page_click",
                                        new Object[]{"place_id",
                                                ReaderController.getInstance().getBookEntity().pmBookId});
                    }
                }
            }
            if (scrollOffset == 0 || scrollOffset == pageWidth) {
                resetSlideFlags();
                clickState = 1;
                stopFlipTimers(false);
                LogUtils.e("miaoping", "miaoping handleMessage mStateClicked = " + clickState
                        + " mState = " + flipState);
                notifyStateReset();
            }
            requestLayout();
        }
    };

    /**
     * The index is lowered before the base class rotates the pages, so the page it rebinds gets
     * the new currentIndex - 1. The old previous page, now current, already lies at 0; the
     * rotated-in previous page must start hidden, hence prevOffset is set to -pageWidth.
     */
    @Override
    public void moveToPrevPage() {
        currentIndex--;
        super.moveToPrevPage();
        prevOffset = -pageWidth;
    }

    /**
     * Raised before the rotation so the rebound page gets the new currentIndex + 1. The old next
     * page, which sat at 0, becomes current, so currentOffset returns to 0.
     */
    @Override
    public void moveToNextPage() {
        currentIndex++;
        super.moveToNextPage();
        currentOffset = 0;
    }

    @Override
    public void notifyStateReset() {
        super.notifyStateReset();
    }

    /**
     * Cancels both tick tasks and nulls them so the next start builds fresh ones; the Timer itself
     * stays alive without tasks. With force, settleScroll first jumps the running animation to its
     * end, and the drag's velocity takes precedence over the click's.
     */
    public void stopFlipTimers(boolean force) {
        if (force) {
            if (flipState == 0) {
                settleScroll(velocityX);
            } else if (clickState == 0) {
                settleScroll(clickVelocity);
            }
        }
        if (flipTask != null) {
            flipTask.cancel();
            flipTask = null;
        }
        if (clickTask != null) {
            clickTask.cancel();
            clickTask = null;
        }
    }

    /**
     * Jumps the offsets to where the animation for this velocity would end, without swapping
     * pages. A non-positive velocity hides a visible previous page; if none is showing, a negative
     * one pushes the current page fully out unless on the last page. A positive velocity returns a
     * displaced current page, or else brings the previous page fully in unless on the first.
     */
    private void settleScroll(int velocity) {
        if (velocity <= 0) {
            if (prevOffset > -pageWidth) {
                prevOffset = -pageWidth;
                scrollOffset = pageWidth + prevOffset;
            } else if (velocity < 0 && currentIndex < pageAdapter.getPageCount() - 1) {
                currentOffset = -pageWidth;
                scrollOffset = pageWidth + currentOffset;
            }
        } else {
            if (currentOffset < 0) {
                currentOffset = 0;
                scrollOffset = pageWidth + currentOffset;
            } else if (velocity > 0 && currentIndex > 0) {
                prevOffset = 0;
                scrollOffset = pageWidth + prevOffset;
            }

        }
        requestLayout();
    }

    private void resetSlideFlags() {
        allowNext = true;
        allowPrev = true;
    }

    /**
     * Stops the Timer thread and drops it; a cancelled Timer cannot schedule again, so callers
     * create a new one.
     */
    private void cancelTimer() {
        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer.purge();
            flipTimer = null;
        }
    }

    /**
     * Jumps to an index. Any animation is settled first; if refresh is true, all three pages
     * are then rebound around the new index.
     */
    public void setCurrentItem(int index, boolean refresh) {

        allowNext = true;
        LogUtils.e("miaoping", "setCurrentItem index is " + index);

        // Set before stopFlipTimers(true), so settleScroll checks the first and last page against
        // the new index.
        currentIndex = index;

        stopFlipTimers(true);
        notifyStateReset();
        if (refresh) {
            // super.setCurrentItem only reports onPageSwitched; refreshPages then rebinds the
            // three pages around the new index.
            super.setCurrentItem();
            refreshPages();
        }
    }

    /**
     * Starts the animated turn to the previous page. It returns false, with nothing started, when
     * there is no adapter, at the first loaded index, when touch is forbidden, or when the
     * previous page refuses. It returns true even if scheduling fails.
     */
    public boolean gotoPrePage() {
        if (pageAdapter == null || currentIndex <= pageAdapter.getPreloadCount()) {
            return false;
        }
        if (forbidTouch) {
            return false;
        }
        if (!canScrollPrev()) {
            return false;
        }

        // A positive clickVelocity with clickState 0 makes each clickHandler tick slide the
        // previous page in.
        clickVelocity = 10;
        clickState = 0;
        LogUtils.e("miaoping", "miaoping gotoPrePage mStateClicked = " + clickState);
        clickTask = null;
        if (clickTask == null)
            clickTask = new MyTimerTask(clickHandler);
        // Any running timer is cancelled and replaced, because a cancelled Timer throws on
        // schedule.
        cancelTimer();
        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer = null;
        }
        flipTimer = new Timer();
        // If scheduling throws, stopFlipTimers(true) settles the turn at once without animation.
        try {
            flipTimer.schedule(clickTask, 0, 5);
        } catch (Exception e) {
            LogUtil.error("SlideFlipViewPager", e.getMessage());
            stopFlipTimers(true);
            notifyStateReset();
        }
        return true;

    }

    /**
     * Mirror of gotoPrePage for the next page: it refuses on the last page, sets clickVelocity to
     * -10 and ticks clickHandler every 5 ms.
     */
    public boolean gotoNextPage() {
        if (pageAdapter == null || currentIndex >= pageAdapter.getPageCount() - 1) {
            return false;
        }
        if (forbidTouch) {
            return false;
        }
        if (!canScrollNext()) {
            return false;
        }
        clickVelocity = -10;
        clickState = 0;
        LogUtils.e("miaoping", "miaoping gotoNextPage mStateClicked = " + clickState);
        clickTask = null;
        clickTask = new MyTimerTask(clickHandler);
        cancelTimer();
        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer = null;
        }
        flipTimer = new Timer();
        try {
            flipTimer.schedule(clickTask, 0, 5);
        } catch (Exception e) {
            LogUtil.error("SlideFlipViewPager", e.getMessage());
            stopFlipTimers(true);
            notifyStateReset();

        }
        return true;
    }

    /**
     * True only when neither a drag or fling animation nor a click animation is running.
     */
    public boolean isIdle() {
        return clickState == 1 && flipState == 1;
    }

    /**
     * The adjacent page decides through handleTouch whether a drag toward it may start; a false
     * result makes onTouchEvent drop the move and lift the direction lock.
     */
    private boolean canScrollPrev() {
        return prevPage.handleTouch(false);
    }

    private boolean canScrollNext() {
        return nextPage.handleTouch(true);
    }

    /**
     * onDown, onMove and onUp mirror the touch events, onLongPress gets the saved DOWN event, and
     * onSingleTapUp comes on an UP that stayed within the slop; its boolean result is not read.
     */
    public interface OnReaderGestureListener {
        void onDown(MotionEvent event);

        void onMove(MotionEvent event);

        void onUp(MotionEvent event);

        void onLongPress(MotionEvent event);

        boolean onSingleTapUp(MotionEvent event);
    }

    /**
     * Runs on the Timer thread and only posts an empty message, so offset changes and layout
     * happen on the handler's thread; the handler is held weakly, so a pending task does not keep
     * it reachable.
     */
    class MyTimerTask extends TimerTask {
        WeakReference<Handler> handlerRef;

        public MyTimerTask(Handler handler) {
            handlerRef = new WeakReference<Handler>(handler);
        }

        @Override
        public void run() {
            Handler handler = handlerRef.get();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage());
            }
        }

    }
}
