/*
 * Image view for ads. Every constructor stores a fixed marker string under the ad_bdreader_view
 * tag key. It runs its own touch handling but reports each touch event as not consumed.
 */
package eldara.business.ad.base;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import eldara.business.ad.R;

public class CustomAdImageView extends AppCompatImageView {

    public CustomAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag(R.id.ad_bdreader_view, "YueduAdImageView");
    }

    public CustomAdImageView(Context context) {
        super(context);
        setTag(R.id.ad_bdreader_view, "YueduAdImageView");
    }

    public CustomAdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTag(R.id.ad_bdreader_view, "YueduAdImageView");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The view's own touch handling still runs.
        onTouchEvent(event);
        // Returning false tells the parent the event was not consumed. On ACTION_DOWN the parent's
        // own onTouchEvent then gets the gesture, and the rest of that gesture is not dispatched
        // to this view.
        return false;
    }
}
