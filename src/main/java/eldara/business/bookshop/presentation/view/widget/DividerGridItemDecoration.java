/*
 * Spaces the cells of a grid-style RecyclerView and paints the gaps in one color. getItemOffsets
 * splits each column gap between the two neighbouring cells so every cell loses the same width,
 * and it leaves no bottom gap under the last row. onDraw paints a band under and to the right of
 * each visible child. Span count and last-row detection read the layout manager and handle
 * GridLayoutManager and StaggeredGridLayoutManager.
 */
package eldara.business.bookshop.presentation.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Paint paint;

    public DividerGridItemDecoration(int spacing, @ColorInt int color) {
        this.spacing = spacing;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int childCount = adapter.getItemCount();
        boolean isLastRaw = isLastRow(parent, position, spanCount, childCount);

        // With spacing 30 and 3 spans, rightSpacing is 20 and leftSpacing 10. Columns 0, 1 and 2
        // get left/right insets of 0/20, 10/10 and 20/0, which gives a gap of 30 between each pair
        // of neighbours and takes 20 px from every cell.
        int rightSpacing = (spanCount - 1) * spacing / spanCount;
        int leftSpacing = spacing - rightSpacing;

        int left = position % spanCount * leftSpacing; // item left
        int top = 0; // item top
        int right = rightSpacing - left; // item right
        int bottom = isLastRaw ? 0 : spacing; // item bottom

        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    /**
     * Draws for each attached child, not for each adapter item: first a band of spacing height
     * under the child across its width, then a band of spacing width to the right of the child,
     * running down to the bottom of the band beneath it.
     */
    private void drawDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }

            top = child.getTop();
            bottom = child.getBottom() + spacing;
            left = child.getRight() + params.rightMargin;
            right = left + spacing;
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private boolean isLastRow(RecyclerView parent, int position, int spanCount, int childCount) {
        boolean isLastRow = false;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            // Turns the item count into a row count by rounding up: 7 items in 3 spans give 3
            // rows, so position 6 (row 6/3+1 = 3) is in the last row.
            childCount = childCount % spanCount == 0 ? childCount / spanCount : (childCount / spanCount + 1);
            int rowNumber = (position / spanCount) + 1;
            isLastRow = childCount == rowNumber;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) lm).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Vertical staggered grids treat items past the last full row as the last row: 7
                // items in 3 spans leave 6, so only position 6 qualifies.
                childCount = childCount - childCount % spanCount;
                isLastRow = (position >= childCount);
            } else {
                // Horizontal staggered grids mark the position that ends each group of spanCount.
                isLastRow = ((position + 1) % spanCount == 0);
            }
        }
        return isLastRow;
    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 for any other layout manager.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
