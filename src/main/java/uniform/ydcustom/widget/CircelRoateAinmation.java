package uniform.ydcustom.widget;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Animation that rotates the view one full turn around its center at a constant speed.
 * Once cancelled, it produces no further transformation.
 */
public class CircelRoateAinmation extends Animation {
    /**
     * Whether or not the animation has been cancelled.
     */
    private boolean cancelled = false;

    /**
     * The number of times the View rotates during the animation.
     */
    private int rotationCount = 1;

    /**
     * Coordinates of the rotation pivot point
     */
    private float pivotX, pivotY;

    /**
     * Half width and half height of the view, used to calculate the pivot coordinates
     * when initialized
     */
    private int halfWidth, halfHeight;

    private int duration;

    public CircelRoateAinmation(int duration) {
        super();
        this.duration = duration;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Cleared on every initialize, so an animation cancelled earlier can run again once
        // restarted.
        cancelled = false;
        halfWidth = width / 2;
        halfHeight = height / 2;
        // The pivot is the view's center in its own coordinates. Integer halving applies, so a
        // width of 101 gives 50.
        pivotX = (float) (halfWidth);
        pivotY = (float) (halfHeight);
        setDuration(duration);
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 360f * interpolatedTime * rotationCount;
        // Both are zero only when the view was under 2px on each side at initialize. Rotating
        // about the origin is then the same point.
        if (pivotX == 0 && pivotY == 0) {
            t.getMatrix().setRotate(degrees);
        } else {
            t.getMatrix().setRotate(degrees, pivotX, pivotY);
        }
    }

    @Override
    public void cancel() {
        // Long.MIN_VALUE leaves the start time unset. The flag then makes getTransformation report
        // that no frames remain.
        setStartTime(Long.MIN_VALUE);
        cancelled = true;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        return cancelled ? false : super.getTransformation(currentTime, outTransformation);
    }
}
