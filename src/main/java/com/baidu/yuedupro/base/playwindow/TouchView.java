/*
 * Horizontal drag container. dispatchTouchEvent moves the view sideways with the finger by laying
 * it out again. On release it reports the total offset to the OnMoveListener, then snaps back to
 * the bounds recorded on ACTION_DOWN. onInterceptTouchEvent takes the gesture from children once
 * horizontal travel passes the touch slop.
 */
package com.baidu.yuedupro.base.playwindow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class TouchView extends LinearLayout implements View.OnDragListener {

    private static final String TAG = "TouchView";
    private float mDownX;
    private int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private float mCurrentX;
    private float mCurrentY;
    private float mStartTop;
    private float mStartRight;
    private float mStartBottom;
    private float mStartLeft;

    private OnMoveListener mOnMoveListener;

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        mOnMoveListener = onMoveListener;
    }

    public interface OnMoveListener {
        void onMove(int x, int y);
    }

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // System touch slop in pixels; horizontal travel beyond it turns a tap on a child into a
        // drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnDragListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on MOVE or UP past the slop sends later events to onTouchEvent and
        // cancels the child's gesture, so a sideways drag does not also click a child.
        float diffX = ev.getRawX() - mDownX;
        int abs = (int) Math.abs(diffX);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (abs > mTouchSlop) {
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (abs > mTouchSlop) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Consuming every event keeps the drag sequence coming to this view even over empty areas.
        return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the view itself moves, which would shift
            // view-local coordinates.
            mStartX = ev.getRawX();
            mStartY = ev.getRawY();
            mStartTop = getTop();
            mStartBottom = getBottom();
            mStartLeft = getLeft();
            mStartRight = getRight();
        } else if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            mCurrentY = ev.getRawY();
            mCurrentX = ev.getRawX();
            int left = getLeft();
            int top = getTop();
            int bottom = getBottom();//没用到
            float xMargin = mCurrentX - mStartX;
            float yMargin = mCurrentY - mStartY;
            // Only the horizontal delta is applied, and the top stays fixed. Start X and Y are
            // reset on every move so the delta is incremental, e.g. moves at raw x 200 then 190
            // shift the view 10 px left.
            int toolLeft = (int) (left + xMargin);
            mStartY = mCurrentY;
            mStartX = mCurrentX;
            layout(toolLeft, top, getWidth() + toolLeft,
                    top + getHeight());
        } else if (MotionEvent.ACTION_UP == ev.getAction()
                || MotionEvent.ACTION_CANCEL == ev.getAction()) {
            // Offset from the down position, e.g. a left edge of 0 dragged to -130 reports x =
            // -130. The view is then laid back at its start bounds.
            int left = (int) (getLeft() - mStartLeft);
            int top = (int) (getTop() - mStartTop);
            if (mOnMoveListener != null) {
                mOnMoveListener.onMove(left, top);
            }
            layout((int) mStartLeft, (int) mStartTop, (int) mStartRight,
                    (int) mStartBottom);
        }

        // While the view sits right of its start by more than the slop minus 10 px, the parent is
        // asked not to intercept; otherwise it may intercept again.
        int left = (int) (getLeft() - mStartLeft);
        ViewParent parent = getParent();
        if (left > mTouchSlop - 10) {
            parent.requestDisallowInterceptTouchEvent(true);
        } else {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
