/*
 * A frame container that hosts a single IPagerNavigator. Setting a new navigator detaches the old
 * one, removes all child views and, if the new one is a View, adds it full-size and tells it that
 * it is attached.
 */
package uniform.ydcustom.widget.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import uniform.ydcustom.widget.magicindicator.abs.IPagerNavigator;

public class MagicIndicator extends FrameLayout {
    private IPagerNavigator navigator;
    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPagerNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(IPagerNavigator navigator) {
        // Setting the same navigator again changes nothing, so it is not detached and reattached.
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.onDetachFromMagicIndicator();
        }
        this.navigator = navigator;
        removeAllViews();
        // A navigator that is not a View is stored but is neither added nor told that it is
        // attached.
        if (this.navigator instanceof View) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) this.navigator, params);
            this.navigator.onAttachToMagicIndicator();
        }
    }

}
