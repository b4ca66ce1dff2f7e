/*
 * Lays out adapter-supplied item views row by row, in a fixed number of equal-width columns,
 * inside a RelativeLayout. setAdapter rebuilds the children and wraps each item view in a
 * GridContainView. onMeasure sizes the children and sums the row heights, and onLayout places them
 * left to right, starting a new row after every columns-th child. The column count and both
 * spacings come from the FullGridView styleable attributes at construction. width and itemWidth
 * are recomputed in onLayout from the actual width.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import eldara.business.bookshop.R;
import eldara.business.bookshop.presentation.view.adapter.BaseAdapter;

public class FlexGridView extends RelativeLayout {

    /**
     * Used when numColumns is absent. Every width and row calculation divides by this value or
     * takes a modulus by it, so it must stay above zero.
     */
    private int columns = 3;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int width, itemWidth;

    private Context context;
    private BaseAdapter adapter;

    public FlexGridView(Context context) {
        this(context, null);
    }

    public FlexGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public int getColumns() {
        return columns;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        //从attr中获取view的属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FullGridView, defStyle, 0);

        // Only attributes that are actually set in the XML or style appear in the index list, so
        // unset ones keep the field defaults.
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.FullGridView_numColumns) {
                columns = a.getInteger(attr, 1);
            } else if (attr == R.styleable.FullGridView_horizontalSpacing) {
                horizontalSpacing = a.getDimensionPixelOffset(attr, 0);
            } else if (attr == R.styleable.FullGridView_verticalSpacing) {
                verticalSpacing = a.getDimensionPixelOffset(attr, 0);
            }
        }

        a.recycle();

        // At construction width is still 0, so this value is only provisional; onLayout overwrites
        // both width and itemWidth.
        itemWidth = (width - getPaddingRight() - getPaddingLeft() - horizontalSpacing * (columns - 1)) / columns;
    }

    public void setAdapter(BaseAdapter adapter) {
        populateItems(adapter);
    }

    /**
     * The old children are removed and the adapter stored before the empty check, so a null or
     * empty adapter leaves the grid with no children. Each item view is wrapped in its own
     * GridContainView and appended, so child order follows adapter order, which onLayout relies on
     * for row and column positions.
     */
    private void populateItems(BaseAdapter adapter) {

        removeAllViews();
        this.adapter = adapter;

        if (null == this.adapter || 0 == this.adapter.getCount()) {
            return;
        }

        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            GridContainView gridContainView = new GridContainView(context);
            gridContainView.addView(adapter.getItemView(this, i));
            addView(gridContainView, -1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
        final int childCount = getChildCount();
        // Padding is subtracted here, as in onLayout. With 1000 px, padding 20 on each side, 3 columns
        // and spacing 20: (1000 - 40 - 40) / 3 = 306.
        int itemWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (columns - 1)) / columns;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            layoutParams.width = itemWidth;
            childView.setLayoutParams(layoutParams);
            childView.measure(widthSpec, heightSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        int measuredHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childHeight = 0;

        // Sums one height per row: the tallest child in the row, plus verticalSpacing after every
        // row except the last. With 5 children in 3 columns, row heights of 100 and 80 and spacing
        // 10, index 2 adds 110 and index 4, being last, adds 80, so height is 190.
        for (int i = 0; i < childCount; i++) {
            childHeight = childHeight < getChildAt(i).getMeasuredHeight() ? getChildAt(i).getMeasuredHeight() : childHeight;
            if (i == childCount - 1) {
                height += childHeight;
            } else if (i % columns == columns - 1) {
                height += childHeight + verticalSpacing;
                childHeight = 0;
            }
        }
        measuredHeight = height;
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        // An exact height spec wins; otherwise the summed rows plus top and bottom padding become
        // the height.
        if (heightMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(measuredWidth, measuredHeight + getPaddingTop() + getPaddingBottom());
        } else {
            setMeasuredDimension(measuredWidth, heightSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();
        width = getWidth();
        // Same formula as in onMeasure, but using the laid-out width.
        itemWidth = (width - getPaddingRight() - getPaddingLeft() - horizontalSpacing * (columns - 1)) / columns;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + itemWidth, top + child.getMeasuredHeight());
            rowHeight = rowHeight < child.getMeasuredHeight() ? child.getMeasuredHeight() : rowHeight;
            // Index columns-1 of each row ends it: the cursor returns to the left padding and
            // drops by the tallest child in the row plus verticalSpacing. With left padding 20,
            // itemWidth 306 and spacing 20, the lefts in a row are 20, 346 and 672.
            if (i % columns == columns - 1) {
                left = getPaddingLeft();
                top += rowHeight + verticalSpacing;
                rowHeight = 0;
            } else {
                left += itemWidth + horizontalSpacing;
            }
        }
    }
}
