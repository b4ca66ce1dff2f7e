/*
 * Full-size overlay that either shows one of four state pages over content, loading with the
 * page-flip animation, network error, empty or new style, or hides itself. Each page is a ViewStub
 * inflated on first use and kept. setViewState hides every inflated page and stops the animation
 * before showing the chosen one. The empty and new-style states fall back to the network-error
 * state when no network is available. Clicks on the error page and the new-style button reach the
 * caller through PaddingViewListener. setNightMode recolours the parts already inflated, and
 * showLoading applies it again after inflating.
 */
package uniform.custom.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import component.toolkit.utils.NetworkUtils;

import uniform.custom.R;
import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.YdProToastUtils;

/**
 * 全屏支持loading,empty,error view
 */
public class CommonPaddingView extends FrameLayout implements View.OnClickListener {


    /**
     * Kept for resource lookups in applyTheme.
     */
    private Context context;

    /**
     * 当前显示的状态
     */
    private int viewState = 0;

    /**
     * 将要显示的控件
     */
    private ViewStub loadingStub, networkStub, emptyStub, newStyleStub;


    /**
     * 实际显示的控件
     */
    private View loadingView;
    private View networkView;
    private View emptyView;
    private View newStyleView;

    /**
     * Found when the new-style page is inflated; onClick compares against it.
     */
    private TextView newStyleButton;

    /**
     * May be null, in which case clicks are ignored.
     */
    private PaddingViewListener listener;

    /**
     * Its height is set through setViewFooterFillHeightPx, which needs LinearLayout params.
     */
    private View footerFillView;

    /**
     * 翻书view
     */
    private BookView bookView;
    /**
     * 夜间控制最外层布局
     */
    private ViewGroup contentLayout;

    /**
     * 跳动的点动画
     */
    private Animation pointAnim;

    private Animation pointAnimRevert;

    /**
     * 获取当前显示的view的状态
     *
     * @return 当前view的状态
     */
    public int getCurrentState() {
        // After a fallback from state 4 or 5 this returns 1, because the recursive setViewState
        // call overwrites the field.
        return viewState;
    }

    /**
     * Read by applyTheme, and applied again when the loading page is inflated later.
     */
    private boolean nightMode = false;

    public CommonPaddingView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CommonPaddingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonPaddingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is attached to this view, and with attachToRoot true the inflater returns this
     * view itself, so the lookups search the inflated children. A stub whose id is missing leaves
     * its field null, and that state then shows nothing.
     */
    private void init(Context context) {
        this.context = context;
        // This view's own background stays white; night mode recolours only contentLayout and the
        // inner parts.
        setBackgroundColor(Color.WHITE);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.custom_padding_view, this, true);
        contentLayout = (ViewGroup) inflate.findViewById(R.id.ll_custom_padding_view);
        footerFillView = inflate.findViewById(R.id.view_footer_fill);
        loadingStub = (ViewStub) inflate.findViewById(R.id.loading);
        networkStub = (ViewStub) inflate.findViewById(R.id.network_view);
        emptyStub = (ViewStub) inflate.findViewById(R.id.empty);
        newStyleStub = (ViewStub) inflate.findViewById(R.id.new_style);

        pointAnim = AnimationUtils.loadAnimation(this.context, R.anim.anim_loading_point);
        pointAnimRevert = AnimationUtils.loadAnimation(this.context, R.anim.anim_loading_point_revert);



    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 夜间模式切换支持
     *
     * @param isNight
     */
    public void setNightMode(boolean isNight) {
        this.nightMode = isNight;
        applyTheme();
    }

    /**
     * Recolours only parts already inflated: the loading panel, the outer layout and the BookView,
     * which picks up its new background on its next draw. Night mode uses color_555555 throughout;
     * day mode uses color_ffffff, or Color.WHITE for the BookView.
     */
    private void applyTheme() {
        if (loadingView != null && context != null) {
            // The cast requires ll_dialog in the loading layout to be a ViewGroup.
            View rl_dialog = loadingView.findViewById(R.id.ll_dialog);
            ViewGroup viewGroup = (ViewGroup) rl_dialog;
            viewGroup.setBackgroundColor(nightMode ? context.getResources().getColor(R.color.color_555555) : context.getResources().getColor(R.color.color_ffffff));
        }

        if (contentLayout != null && context != null) {
            contentLayout.setBackgroundColor(nightMode ? context.getResources().getColor(R.color.color_555555) : context.getResources().getColor(R.color.color_ffffff));
        }

        if (bookView != null && context != null) {

            if (nightMode) {
                bookView.setBgColor(context.getResources().getColor(R.color.color_555555));
            } else {
                bookView.setBgColor(Color.WHITE);
            }

        }

    }

    /**
     * 设置当前显示的状态
     *
     * @param state 1 网络错误，2 加载中，3 隐藏，4 无数据，5 新样式页面
     */
    public void setViewState(int state) {
        // hideAllStates runs first, so any state change stops the animation, and state 2 restarts
        // it. A value outside 1..5 leaves every page hidden and this view's visibility unchanged.
        // A page becomes visible only if its stub was found.
        this.viewState = state;
        hideAllStates();
        switch (viewState) {
            case 1: // 网络错误
                showNetworkError();
                if (networkView != null) {
                    setVisibility(VISIBLE);
                    networkView.setVisibility(VISIBLE);
                }
                break;
            case 2: // 加载中
                showLoading();
                if (loadingView != null) {
                    setVisibility(VISIBLE);
                    loadingView.setVisibility(VISIBLE);
                    startBookAnimation();
                }
                break;
            case 3: // 隐藏
                setVisibility(GONE);
                break;
            case 4: // 无数据
                // When offline, the call recurses with 1, which runs hideAllStates again and shows
                // the error page; viewState ends as 1.
                if (!NetworkUtils.isNetworkAvailable()) {
                    setViewState(1);
                } else {
                    showEmpty();
                    if (emptyView != null) {
                        setVisibility(VISIBLE);
                        emptyView.setVisibility(VISIBLE);
                    }

                }
                break;
            case 5: // 新样式页面
                if (!NetworkUtils.isNetworkAvailable()) {
                    setViewState(1);
                } else {
                    showNewStyle();
                    if (newStyleView != null) {
                        setVisibility(VISIBLE);
                        newStyleView.setVisibility(VISIBLE);
                    }

                }
                break;
        }
    }

    /**
     * Leaves this view's own visibility alone; stubs not yet inflated need no hiding.
     */
    private void hideAllStates() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (networkView != null) {
            networkView.setVisibility(GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        if (newStyleView != null) {
            newStyleView.setVisibility(GONE);
        }


        stopBookAnimation();


    }


    /**
     * 隐藏
     */
    public void hide() {
        // Unlike setViewState(3), this leaves viewState and the pages' visibility unchanged, so
        // getCurrentState still returns the last state.
        setVisibility(GONE);
        stopBookAnimation();
    }


    /**
     * A tap on the error page while offline shows a toast instead of calling the listener. With no
     * listener set, even the toast is skipped.
     */
    @Override
    public void onClick(View v) {
        if (v == newStyleButton) {
            if (listener != null) {
                listener.onNewStyleBtnClicked(v);
            }

        } else if (v == networkView) {
            if (listener != null) {
                if (!NetworkUtils.isNetworkAvailable()) {

                    YdProToastUtils.showToast("当前无网络，请稍后再试");

                } else {
                    listener.onDisableNetViewClicked(v);
                }

            }
        }
    }

    /**
     * Does nothing until the loading page has been inflated, since bookView comes from it.
     */
    private void startBookAnimation() {
        if (bookView != null) {
            bookView.start();
        }
    }

    private void stopBookAnimation() {
        if (bookView != null) {
            bookView.stop();
        }
    }

    /**
     * 显示LOADING
     */

    private void showLoading() {
        // A ViewStub can be inflated only once, so the result is kept and checked. applyTheme runs
        // on every call, so a night mode chosen earlier reaches a newly inflated loading page.
        if (loadingView == null && loadingStub != null) {
            loadingView = loadingStub.inflate();
            bookView = (BookView) loadingView.findViewById(R.id.bv_loading);
        }
        applyTheme();
    }

    /**
     * 显示网络错误页面
     */
    private void showNetworkError() {
        // The whole error page is the click target; its listener is set once, at inflation.
        if (networkView == null && networkStub != null) {
            networkView = networkStub.inflate();
            networkView.setOnClickListener(this);
        }
    }


    /**
     * 显示无数据页面
     */
    private void showEmpty() {
        if (emptyView == null && emptyStub != null) {
            emptyView = emptyStub.inflate();
        }
    }

    /**
     * 显示新样式页面
     */
    private void showNewStyle() {
        // Requires tv_new_style_button to exist in the new-style layout.
        if (newStyleView == null && newStyleStub != null) {
            newStyleView = newStyleStub.inflate();
            newStyleButton = (TextView) newStyleView.findViewById(R.id.tv_new_style_button);
            newStyleButton.setOnClickListener(this);
        }
    }


    /**
     * Callbacks for taps on the error page (only while online) and on the new-style button.
     */
    public interface PaddingViewListener {

        /**
         * 当网络断开时候，点击事件
         */
        void onDisableNetViewClicked(View view);

        /**
         * 新样式按钮点击事件
         *
         * @param v
         */
        void onNewStyleBtnClicked(View v);




    }

    /**
     * 设置相应监听事件
     *
     * @param listener
     */
    public CommonPaddingView setPaddingViewListener(PaddingViewListener listener) {
        // Returns this so calls can be chained.
        this.listener = listener;
        return this;
    }


    /**
     * 设置底部填充布局的高度（dp）
     *
     * @param dp
     */
    public void setViewFooterFillHeightDp(float dp) {
        // Converts with DeviceUtil.dp2px, then passes the result to the pixel setter.
        setViewFooterFillHeightPx(DeviceUtil.dp2px(dp));
    }


    /**
     * 设置底部填充布局的高度（px）
     *
     * @param px
     */
    public void setViewFooterFillHeightPx(float px) {
        // The cast requires the footer's parent in custom_padding_view to be a LinearLayout. The
        // float is truncated, so 656.9 px becomes 656.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerFillView.getLayoutParams();
        layoutParams.height = (int) px;
        footerFillView.setLayoutParams(layoutParams);
    }






}
