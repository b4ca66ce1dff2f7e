/*
 * Stacks a header view, the adapter's item views and a footer view in one vertical column, each
 * stretched to the inner width. setHeaderView, setFooterView and setVerticalSpacing only store
 * values, and setAdapter rebuilds the children from them, so it has to be called after them for a
 * new header or footer to appear. onMeasure and onLayout share the same spacing rule, which is
 * driven by hasHeader and the adapter count rather than by the children actually present.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import eldara.business.bookshop.presentation.view.adapter.BaseAdapter;

public class FlexLineView extends LinearLayout {

    private BaseAdapter adapter;
    private View headerView;
    private View footerView;
    private int verticalSpacing = 0;
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    public FlexLineView(Context context) {
        super(context);
    }

    public FlexLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * hasHeader becomes true even for a null view, which changes the spacing threshold in
     * onMeasure and onLayout although no header child is added.
     */
    public void setHeaderView(View headerView) {
        this.hasHeader = true;
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.hasFooter = true;
        this.footerView = footerView;
    }

    /**
     * A null or empty adapter removes the previous children and returns. A null
     * adapter also makes onMeasure and onLayout return early.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;

        if (null == this.adapter || 0 == this.adapter.getCount()) {
            removeAllViews();
            return;
        }

        int count = this.adapter.getCount();

        removeAllViews();

        // The header is added first and the footer last, so child indices line up with the spacing
        // threshold: header at 0, items after it, footer at the end. addViewInLayout does not
        // itself request a new layout pass.
        if (null != headerView) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addViewInLayout(headerView, -1, layoutParams);
        }

        for (int i = 0; i < count; i++) {
            addViewInLayout(this.adapter.getItemView(this, i), -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        if (null != footerView) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addViewInLayout(footerView, -1, layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that, with a null adapter, the LinearLayout's own
        // measurement stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (null == adapter) {
            return;
        }

        // Children are measured at exactly the width inside the padding, clamped at 0, and with
        // unlimited height, so each one reports its natural height.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);

        final int childCount = getChildCount();

        int height = 0, measuredHeight, childHeight = 0;

        // Children at indices below this count get spacing here. With a header and 3 items the
        // threshold is 3; without a header it is 2.
        int headerCount = hasHeader ? adapter.getCount() : adapter.getCount() - 1;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.measure(widthSpec, heightSpec);

            childHeight = Math.max(0, childView.getMeasuredHeight());

            // With a header, 3 items and a footer (5 children, threshold 3), spacing follows the
            // header and the first two items, and none follows the last item or the footer, so 5
            // children give 3 gaps.
            if(i >= headerCount) {
                height += childHeight ;
            } else {
                height += childHeight + verticalSpacing;
            }
        }
        measuredHeight = height;
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An exact height spec wins; otherwise the stacked height plus top and bottom padding is
        // used.
        if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(measuredWidth, measuredHeight + getPaddingTop() + getPaddingBottom());
        } else {
            setMeasuredDimension(measuredWidth, heightSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (null == adapter) {
            return;
        }

        int childCount = getChildCount();

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int childHeight = 0;

        int headerCount = hasHeader ? adapter.getCount() : adapter.getCount() -1;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child starts at the left padding and ends at the right padding.
            child.layout(left, top, getWidth() - getPaddingRight(), top + child.getMeasuredHeight());
            childHeight = Math.max(0, child.getMeasuredHeight());
            // Each child is invalidated after placement so it redraws at its new bounds.
            child.invalidate();
            left = getPaddingLeft();
            // The spacing rule here matches onMeasure: indices below headerCount add
            // verticalSpacing after themselves, and later ones do not.
            if(i < headerCount) {
                top += childHeight + verticalSpacing;
            } else {
                top += childHeight;
            }
        }
    }
}
