/*
 * Draws a row of equal-width text tabs with a small bar along the bottom. All titles are drawn in
 * unselectColor first. The title at selectedIndex is then redrawn in selectColor. The bar is
 * centered in the cell at indicatorPosition and shifted by indicatorOffset cells. A tap picks a
 * cell on ACTION_UP and either passes it to the OnSelectedListener, leaving the caller to drive
 * setSelectPosition and setIndicatorPosition, or, with no listener, selects it directly. setData
 * replaces the titles and resets selection and bar.
 */
package uniform.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uniform.custom.R;

public class AiTingIndicator extends View {

    private Paint paint;
    private List<String> titles;
    private int selectColor, unselectColor;
    private float textSize;
    private int indicatorWidth, indicatorHeight, indicatorColor;
    private int viewWidth, viewHeight;
    private int itemWidth;
    /**
     * 当前选择的标签
     */
    private int selectedIndex = 0;
    /**
     * 根据手势和属性动画，传递过来的游标对应的标签下标位置
     */
    private int indicatorPosition = 0;
    /**
     * 根据手势和属性动画，传递过来的游标相对indicatorPosition的位移
     */
    private float indicatorOffset = 0;
    private OnSelectedListener selectedListener;

    public AiTingIndicator(Context context) {
        this(context, null);
    }

    public AiTingIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiTingIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Unset attributes default to 17sp text and a 13dp by 2dp bar.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AiTingIndicatorView, defStyleAttr, 0);
        selectColor = typedArray.getColor(R.styleable.AiTingIndicatorView_text_select_color, Color.parseColor("#292929"));
        unselectColor = typedArray.getColor(R.styleable.AiTingIndicatorView_text_un_select_color, Color.parseColor("#999999"));
        textSize = typedArray.getDimensionPixelSize(R.styleable.AiTingIndicatorView_text_size, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.AiTingIndicatorView_indicator_width, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.AiTingIndicatorView_indicator_height, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        indicatorColor = typedArray.getColor(R.styleable.AiTingIndicatorView_indicator_color, Color.parseColor("#292929"));
        typedArray.recycle();
        titles = new ArrayList<>();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no titles only white is drawn, and itemWidth keeps its previous value, which is
        // zero before the first real draw.
        if (titles.size() == 0) {
            canvas.drawColor(Color.WHITE);
            return;
        }

        viewWidth = getWidth();
        viewHeight = getHeight();
        // Integer division: a width of 1080 with 4 titles gives 270.
        itemWidth = viewWidth / titles.size();

        /**
         * 绘制未选中文字
         */
        paint.setColor(unselectColor);
        for (int i = 0; i < titles.size(); i++) {
            String text = titles.get(i);
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Each title is centered in its cell with its baseline 15dp above the bottom. Example:
            // a cell of 270 and text 100 wide at index 1 starts at x 355.
            canvas.drawText(text, itemWidth * i + (itemWidth - textBounds.width()) / 2, getHeight() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()), paint);
        }

        /**
         * 绘制游标选中的文字
         */
        paint.setColor(selectColor);
        // Drawn over the unselected copy; selectedIndex has to lie within titles.
        String text = titles.get(selectedIndex);
        Rect selectTextBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), selectTextBounds);
        canvas.drawText(text, itemWidth * selectedIndex + (itemWidth - selectTextBounds.width()) / 2, getHeight() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()), paint);

        /**
         * 绘制游标
         */
        Rect indicatorRect = new Rect(((int) (itemWidth * indicatorOffset) + itemWidth * indicatorPosition) + itemWidth / 2 - indicatorWidth / 2, viewHeight - indicatorHeight, (int) (itemWidth * indicatorOffset) + itemWidth * indicatorPosition + itemWidth / 2 + indicatorWidth / 2, viewHeight);
        // The bar center is itemWidth*(position+offset)+itemWidth/2. Example: 270, position 1,
        // offset 0.5 gives 135+270+135 = 540, and the bar sits flush with the bottom.
        paint.setColor(indicatorColor);
        canvas.drawRect(indicatorRect, paint);
    }

    public void setData(List<String> data) {
        if (data != null) {
            // Keeps the caller's list itself, so later changes to it appear on the next draw.
            this.titles = data;
            /**
             * 重置游标移动的各个变量
             */
            selectedIndex = 0;
            indicatorPosition = 0;
            indicatorOffset = 0;
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // itemWidth stays zero until a draw with titles, so taps before that are ignored.
                if (itemWidth == 0) {
                    break;
                }
                // Example: x 600 with cells of 270 gives 2. The min sends taps in the leftover
                // pixels from the integer division to the last tab.
                int currentIndex = Math.min((int) event.getX() / itemWidth, titles.size() - 1);
                if (currentIndex != selectedIndex) {
                    // With a listener, this view leaves its own state unchanged and the listener
                    // is expected to update it.
                    if (selectedListener != null) {
                        selectedListener.onSelected(currentIndex);
                    } else {
                        /**
                         * 若外部监听为空，则直接更新选择下标
                         */
                        selectedIndex = currentIndex;
                        indicatorPosition = currentIndex;
                        indicatorOffset = 0;
                        postInvalidate();
                    }
                }
                break;
        }

        // Consuming every event keeps ACTION_UP coming to this view.
        return true;
    }

    public interface OnSelectedListener {
        void onSelected(int currentSelect);
    }

    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * 由动画和手势传递过来的下标和游标位置
     *
     * @param indicatorPosition 游标下标，即所在tab的下标从0开始
     * @param indicatorOffset   游标相对indicatorPosition的位移
     */
    public void setIndicatorPosition(int indicatorPosition, float indicatorOffset) {
        // The offset is a fraction of a cell, so 0.5 puts the bar halfway toward the next tab.
        this.indicatorPosition = indicatorPosition;
        this.indicatorOffset = indicatorOffset;
        postInvalidate();
    }

    /**
     * 默认选中要绘制的item
     *
     * @param selectedIndex 选中的下标
     */
    public void setSelectPosition(int selectedIndex) {
        // Changes only which title is highlighted; the bar stays where it is.
        this.selectedIndex = selectedIndex;
        postInvalidate();
    }
}
