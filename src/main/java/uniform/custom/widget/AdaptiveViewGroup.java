/*
 * Arranges children into rows of four equal-width cells, with horizontalSpacing between cells,
 * verticalSpacing between rows and at most maxLines rows. onMeasure measures each visible child
 * and groups the children into Line objects, tracking the running row width in lineWidth. onLayout
 * then has each Line remeasure its views to the exact cell width and place them. setButtons fills
 * the group with RadioButtons built from AdaptiveRadioButton items. Each button's id equals its
 * child index, which lets setChecked and the click listener map a view back to its item and keep
 * only one checked.
 */
package uniform.custom.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.R;
import uniform.custom.utils.DeviceUtil;

/**
 * Lays out its children in lines of four equally wide cells.
 */
public class AdaptiveViewGroup extends ViewGroup {

    /** The horizontal spacing. */
    private int horizontalSpacing = 16;

    /** The vertical spacing. */
    private int verticalSpacing = 16;

    /**
     * Starts true. The first layout pass with changed false is skipped; once any pass runs, every
     * later pass lays out.
     */
    boolean needsLayout = true;

    /**
     * The lines.
     */
    private final List<Line> lines = new ArrayList<>();

    /**
     * Row currently being filled; resetLines replaces it on every measure.
     */
    private Line currentLine = null;

    /**
     * Once this many rows are stored, remaining children go into no row and are not laid out.
     */
    private int maxLines = Integer.MAX_VALUE;

    private Context context;
    private int buttonCount = 0;
    private ArrayList<AdaptiveRadioButton> buttons;
    private OnRadioButtonCheckedListener checkedListener;

    public AdaptiveViewGroup(Context context) {
        super(context);
        this.context = context;
    }

    public AdaptiveViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            refresh();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            refresh();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            refresh();
        }
    }

    private void refresh() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content size inside padding, which is what the four cells share.
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        resetLines();
        measureChildren(getChildCount(), sizeWidth, sizeHeight, modeWidth, modeHeight);

        // Stores the trailing partial row. The contains check stops a duplicate when startNewLine
        // already stored it after hitting maxLines.
        if (currentLine != null && currentLine.getViewCount() > 0
                && !lines.contains(currentLine)) {
            lines.add(currentLine);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;

        int linesCount = lines.size();
        int totalLinesHeight = 0;

        for (int i = 0; i < linesCount; i++) {
            totalLinesHeight += lines.get(i).height;
        }

        // Example: two rows of 40 px with spacing 16 and no padding give 96 before resolveSize.
        height = totalLinesHeight + verticalSpacing * Math.max(0, linesCount - 1) + getPaddingTop()
                + getPaddingBottom();
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private void measureChildren(int childCount, int parentWidth, int parentHeight, int modeWidth, int modeHeight) {
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            // Do not measure gone views
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // EXACTLY is downgraded to AT_MOST so children measure to their content, with the
            // parent size only as a cap.
            final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth,
                    modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth);
            final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    parentHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                            : modeHeight);

            child.measure(widthMeasureSpec, heightMeasureSpec);

            if (currentLine == null) {
                currentLine = new Line();
            }

            int divider = horizontalSpacing * (3);
            // Three gaps sit between four cells. Example: content width 400 with spacing 16 gives
            // (400-48)/4 = 88.
            int realLineWidth = (parentWidth - divider) / 4;
            // With 400/88/16, after the fourth cell lineWidth is 4*88+3*16 = 400, which still
            // fits. Adding the trailing spacing makes 416, so the row closes.
            lineWidth += realLineWidth;
            if (lineWidth <= parentWidth) {
                currentLine.addView(child);
                lineWidth += horizontalSpacing;
                if (lineWidth >= parentWidth) {
                    if (!startNewLine()) {
                        break;
                    }
                }
            } else {// a new line
                // Reached only when a single cell width overflows. An empty row still takes the
                // child and closes, so no child waits forever.
                if (currentLine.getViewCount() == 0) {
                    // The view does not fit onto the line, but the line is empty, so add it anyway
                    currentLine.addView(child);
                    if (!startNewLine()) {
                        break;
                    }
                } else {
                    if (!startNewLine()) {
                        break;
                    }
                    currentLine.addView(child);
                    // The child starts the new row, so its cell and one spacing are counted there.
                    lineWidth += realLineWidth + horizontalSpacing;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, final int l, int t, int r, int b) {
        if (needsLayout && !changed) {
            return;
        }
        needsLayout = false;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int linesCount = lines.size();
        for (int i = 0; i < linesCount; i++) {
            Line line = lines.get(i);
            // Rows stack downward from the top padding, each followed by verticalSpacing.
            line.layoutViews(left, top, i == linesCount - 1);
            top += line.height + verticalSpacing;
        }
    }

    /**
     * Rows are rebuilt from scratch on every measure.
     */
    private void resetLines() {
        lines.clear();
        currentLine = new Line();
        lineWidth = 0;
    }

    /**
     * Stores the current row. It returns false once maxLines rows exist, leaving currentLine
     * pointing at the stored row.
     */
    private boolean startNewLine() {
        lines.add(currentLine);
        if (lines.size() < maxLines) {
            currentLine = new Line();
            lineWidth = 0;
            return true;
        }
        return false;
    }

    /** Stores all the views for a line and is able to layout them */
    class Line {

        /**
         * The line's height.
         */
        int height = 0;

        /**
         * The line's width.
         */
        int width = 0;

        /**
         * The line's views.
         */
        List<View> views = new ArrayList<>();

        /**
         * Add a view
         * 
         * @param view
         *            The view
         */
        public void addView(View view) {
            views.add(view);
            // The sum of widths is kept but not used for placement. The row height is the tallest
            // child's height.
            width += view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            height = height < measuredHeight ? measuredHeight : height;
        }

        /**
         * Gets the view count.
         * 
         * @return The view count
         */
        public int getViewCount() {
            return views.size();
        }

        /**
         * Layout the views
         * 
         * @param left
         *            The left offset to start the layout
         * @param top
         *            The top offset to start the layout
         * @param isLastLine
         *            Is this the last line?
         */
        public void layoutViews(int left, int top, boolean isLastLine) {
            int verticalCenteringOffset;
            int viewCount = getViewCount();
            int divider = horizontalSpacing * 3;
            // Same cell formula as in measureChildren, recomputed from this group's measured width
            // minus padding.
            int realLineWidth = (AdaptiveViewGroup.this.getMeasuredWidth() - AdaptiveViewGroup.this.getPaddingLeft() - AdaptiveViewGroup.this.getPaddingRight() - divider) / 4;

            for (int i = 0; i < viewCount; i++) {
                View view = views.get(i);
                int measuredHeight = view.getMeasuredHeight();
                // Centers shorter children in the row and rounds half up. Example: row 40, child
                // 35 gives 2.5+0.5, so 3.
                verticalCenteringOffset = (int) (((double) (height - measuredHeight) / 2) + 0.5);
                if (verticalCenteringOffset < 0) {
                    verticalCenteringOffset = 0;
                }
                // The width is forced to the cell, and the child is remeasured at exactly that
                // width with its own measured height.
                view.getLayoutParams().width = realLineWidth;
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(realLineWidth, MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

                view.measure(widthMeasureSpec,heightMeasureSpec);
                view.layout(left, top + verticalCenteringOffset, left
                        + realLineWidth, top + verticalCenteringOffset
                        + measuredHeight);
                left += realLineWidth + horizontalSpacing;
            }
        }
    }

    /**
     * Running row width shared by measureChildren, resetLines and startNewLine.
     */
    private int lineWidth = 0;

    public void setButtons(ArrayList<AdaptiveRadioButton> adaptiveRadioButtons) {
        // Replaces all children. Ids 0..n-1 match child indices, which setChecked relies on.
        removeAllViews();
        this.buttons = adaptiveRadioButtons;
        buttonCount = buttons.size();

        for (int i = 0; i < buttonCount; i++) {
            final RadioButton button = new RadioButton(context);
            button.setId(i);
            // An empty drawable replaces the radio circle, leaving only the background selector
            // and the text.
            button.setButtonDrawable(new BitmapDrawable());
            DeviceUtil.dp2px(9.0F);
            int dp8 = DeviceUtil.dp2px(8.0F);

            button.setPadding(0, dp8, 0, dp8);
            button.setBackgroundResource(R.drawable.average_radio_button_selector);
            button.setTextColor(context.getResources().getColorStateList(R.color.adaptive_radio_button_text_color_selector));
            button.setText(adaptiveRadioButtons.get(i).text);
            button.setChecked(false);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks this button and unchecks the rest, then reports the matching item;
                    // the size check keeps get in bounds.
                    setChecked(view.getId());
                    if (checkedListener != null && buttons != null && buttons.size() > view.getId()) {
                        checkedListener.onChecked(buttons.get(view.getId()));
                    }
                }
            });
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(button);
        }
    }

    /**
     * An id outside 0..buttonCount-1 unchecks every button. Each child is cast to RadioButton,
     * which holds as long as setButtons filled the group.
     */
    public void setChecked(int id) {
        for (int i = 0; i < buttonCount; i++) {
            RadioButton childAt = (RadioButton) getChildAt(i);
            if (i == id) {
                childAt.setChecked(true);
            } else {
                childAt.setChecked(false);
            }
        }
    }

    public void setOnRadioButtonCheckedListener(OnRadioButtonCheckedListener listener) {
        this.checkedListener = listener;
    }

    public interface OnRadioButtonCheckedListener{
        void onChecked(AdaptiveRadioButton button);
    }

    public static class AdaptiveRadioButton{
        public String text;
    }

}
