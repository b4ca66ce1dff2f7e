/*
 * Shows a tip whose swipe icon slides 50 pixels left over 800 ms and repeats without end. The
 * animation starts as soon as the view is constructed and runs until release cancels it.
 */
package com.baidu.yuedupro.base.playwindow;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.yuedupro.R;

public class PlayWindowCloseTipView extends LinearLayout {
    private Context mContext;
    private ImageView mIvSwipe;
    private ObjectAnimator mAnimator;

    public PlayWindowCloseTipView(Context context) {
        this(context, null);
    }

    public PlayWindowCloseTipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PlayWindowCloseTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;

        // Inflates the layout as children of this LinearLayout, so the findViewById below searches
        // inside it.
        inflate(mContext, R.layout.layout_play_window_close_tip, this);

        mIvSwipe = (ImageView) findViewById(R.id.play_window_iv_swipe);

        initAnim();
    }

    void initAnim() {
        // The animation starts from the icon's current offset. With tx 0 it moves from 0 to -50,
        // then jumps back to 0 on each cycle because RESTART replays from the start.
        float tx = mIvSwipe.getTranslationX();
        mAnimator = ObjectAnimator.ofFloat(mIvSwipe, "translationX", new float[]{tx, tx - 50});
        mAnimator.setDuration(800);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mAnimator.start();
    }

    /**
     * Cancels the endless animation and drops it. A second call finds null and does nothing.
     */
    public void release() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
