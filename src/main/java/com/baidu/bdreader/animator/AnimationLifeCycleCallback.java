package com.baidu.bdreader.animator;

/**
 * Told when an animation of the reader has ended.
 */
public interface AnimationLifeCycleCallback {
    void onAnimationEnd();
}
