package com.baidu.activityutil.entity;

import android.view.MotionEvent;

/**
 * Gesture record; for swipes x and y hold start and end coordinates along the swipe axis.
 */
public class LocalMotionEvent {
    public float x;
    public float y;

    public int type; // 1 右滑  2 左滑  3 下滑  4 上滑  5 长按  6 点击
    public long timestamp;
    public long duration;
    public MotionEvent motionEvent;
}
