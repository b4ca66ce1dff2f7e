/*
 * Shows a spinner made of two ImageViews stacked in this FrameLayout, with the inner one added
 * first and the outer one on top. Only the outer one is spun, by a CircelRoateAinmation. Both
 * views and the animation are created in the constructor. Sizing and the first start happen in
 * onAttachedToWindow, which reads this view's own layout params, so those must be set before
 * attach. The view starts GONE, and setImageResource fills only the outer view's background.
 */
package uniform.ydcustom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class LoadingCircleView extends FrameLayout {

    private ImageView outerView, innerView;
    private Context context;
    private CircelRoateAinmation rotateAnimation;
    private int duration = 1000;

    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        removeAllViews();
        addView(innerView);
        addView(outerView);
        setVisibility(View.GONE);
    }

    private void initViews() {
        outerView = new ImageView(context);
        innerView = new ImageView(context);
        rotateAnimation = new CircelRoateAinmation(duration);
    }

    /**
     * The lower, the faster  ex. 1000 ->1s, 500 ->.5s
     *
     * @param duration rotation duration in milliseconds
     */
    public void setSpeed(int duration) {
        this.duration = duration;
        // A new animation is built instead of changing the old one's duration, because
        // CircelRoateAinmation reapplies its constructor duration in initialize. It starts at
        // once, even before attach.
        rotateAnimation = new CircelRoateAinmation(duration);
        outerView.startAnimation(rotateAnimation);
    }

    public void setImageResource(int id) {
        setViewBitmap(outerView, id);
    }

    private void setViewBitmap(View view, int drawableID) {
        // The stream is closed in the finally block even when decoding throws, and a failure to
        // close is ignored.
        InputStream in = getResources().openRawResource(drawableID);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int height = getLayoutParams().height;
        int width = getLayoutParams().width;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        outerView.setLayoutParams(params);

        // The inner view is 70% of the outer size, truncated to int. A 100x100 layout gives an
        // outer view of 100x100 and an inner view of 70x70, both centered.
        params = new FrameLayout.LayoutParams((int) (width * 0.7), (int) (height * 0.7));
        params.gravity = Gravity.CENTER;
        innerView.setLayoutParams(params);
        outerView.startAnimation(rotateAnimation);
    }
}
