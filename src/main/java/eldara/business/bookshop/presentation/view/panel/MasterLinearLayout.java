/*
 * A ScrollView that holds one vertical LinearLayout, made during construction, and lets callers
 * append rows to it and hear about vertical scrolling. Every constructor funnels into the
 * three-argument one, which calls initView, so the inner layout exists before addContentView is
 * used. Callers add children through addContentView rather than addView, since a ScrollView
 * accepts only a single direct child.
 */
package eldara.business.bookshop.presentation.view.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 内含纵向LinearLayout的ScrollView
 */
public class MasterLinearLayout extends ScrollView {


    private Context context;
    private LinearLayout contentLayout;

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    private OnScrollListener scrollListener;

    public MasterLinearLayout(Context context) {
        this(context, null);
    }

    public MasterLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public MasterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void initView(Context context) {
        this.context = context;
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Matches the scroll view's width but wraps its height, so content taller than the screen
        // can scroll.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(contentLayout, params);
    }

    /**
     * 定制View时添加内容
     *
     * @param view 添加的子视图
     */
    public void addContentView(View view) {
        this.contentLayout.addView(view);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new vertical offset t is forwarded; the horizontal values are dropped.
            scrollListener.onScrolled(t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public interface OnScrollListener {
        void onScrolled(int dis);
    }
}
