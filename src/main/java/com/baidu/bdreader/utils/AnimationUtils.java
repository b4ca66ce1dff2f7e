package com.baidu.bdreader.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades views in and out.
 */
public class AnimationUtils {

    private static final long DURATION = 200;

    public static void fadeIn(View view) {
        animateToVisibility(view, View.VISIBLE);
    }

    public static void fadeOut(View view) {
        animateToVisibility(view, View.GONE);
    }

    /**
     * Fades the view to the given visibility; a view already there is left alone.
     */
    public static void animateToVisibility(View view, int visibility) {
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        boolean show = visibility == View.VISIBLE;
        Animation animation = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
        animation.setDuration(DURATION);
        view.clearAnimation();
        view.setVisibility(visibility);
        view.startAnimation(animation);
    }
}
