/*
 * A plain LinearLayout that FlexGridView uses as the cell wrapping each adapter item view. The
 * shorter constructors chain to the three-argument one, which also stores the context.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GridContainView extends LinearLayout {

    private String tag = "GridContainView";
    private Context context;

    public GridContainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public GridContainView(Context context) {
        this(context, null);
    }

    public GridContainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
