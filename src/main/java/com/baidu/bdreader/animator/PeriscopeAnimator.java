/*
 * Holds an optional lifecycle callback, and its inner end listener passes an animator's end event
 * to the callback of the PeriscopeAnimator it references.
 */
package com.baidu.bdreader.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class PeriscopeAnimator {
    private AnimationLifeCycleCallback lifeCycleCallback;

    private class AnimEndListener extends AnimatorListenerAdapter {
        PeriscopeAnimator animator;

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The animator field must be set before the animation ends, and a null callback is
            // skipped.
            if (animator.lifeCycleCallback != null) {
                animator.lifeCycleCallback.onAnimationEnd();
            }
        }
    }

}
