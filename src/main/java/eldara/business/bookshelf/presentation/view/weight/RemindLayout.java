/*
 * Shows one of several prompt panels and reports button taps to an OnRemindOperateListener. The
 * panels cover network error, no data, no updates, nothing to delete, nothing selected and an
 * empty welcome shelf. It inflates layout_remind into itself. Each show method makes the overlay
 * visible, hides the root frame's children and then shows its own panel, and hideRemind hides the
 * whole overlay.
 */
package eldara.business.bookshelf.presentation.view.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import eldara.business.bookshelf.R;

/**
 * 提醒控件
 * <ul>
 *     <strong>主要是有以下用途:</strong>
 *     <li>无网络</li>
 *     <li>无数据</li>
 *     <li>无新书</li>
 *     <li>无删除书本</li>
 *     <li>开屏页面-->无购买书本</li>
 * </ul>
 *
 */
public class RemindLayout extends LinearLayout {

    /**
     * Parent frame whose direct children hideAllChildren hides before a panel is shown.
     */
    private FrameLayout rootLayout;
    private LinearLayout netErrorLayout;
    private LinearLayout noDataLayout;
    private LinearLayout noUpdateLayout;
    private LinearLayout noDeleteLayout;
    private LinearLayout noSelectLayout;
    private LinearLayout welcomeNoDataLayout;

    private TextView reloadButton;
    private TextView findMoreView;
    private TextView welcomeFindMoreView;

    /**
     * Optional; when it is null, the clicks still hide the overlay but report nothing.
     */
    private OnRemindOperateListener operateListener;

    public RemindLayout(Context context) {
        this(context, null);
    }

    public RemindLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemindLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true places the inflated layout inside this view, so bindViews can find the
        // panels. bindViews must run before bindClicks, which dereferences the views it finds.
        LayoutInflater.from(context).inflate(R.layout.layout_remind, this, true);

        bindViews();
        bindClicks();
        // Being clickable, the overlay consumes taps, so views beneath it don't receive them while
        // it is shown.
        setClickable(true);
    }

    private void bindViews(){
        rootLayout = (FrameLayout) findViewById(R.id.fl_remind_root);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_remind_no_data);
        netErrorLayout = (LinearLayout) findViewById(R.id.ll_remind_net_error);
        noUpdateLayout = (LinearLayout) findViewById(R.id.ll_remind_no_update);
        noDeleteLayout = (LinearLayout) findViewById(R.id.ll_remind_no_delete);
        noSelectLayout = (LinearLayout) findViewById(R.id.ll_remind_no_select);
        welcomeNoDataLayout = (LinearLayout) findViewById(R.id.ll_remind_welcome_no_data);

        reloadButton = (TextView) findViewById(R.id.btn_reload);
        findMoreView = (TextView) findViewById(R.id.tv_find_more);
        welcomeFindMoreView = (TextView) findViewById(R.id.tv_welcome_find_more);
    }

    private void bindClicks(){
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding before calling the listener lets the listener show a new panel that then
                // stays visible.
                hideRemind();
                if(operateListener != null){
                    operateListener.onReload();
                }
            }
        });

        findMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRemind();
                if(operateListener != null){
                    operateListener.onFindMore();
                }
            }
        });

        welcomeFindMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other handlers, this one doesn't hide the overlay, so the welcome
                // panel stays up after the tap.
                if(operateListener != null){
                    operateListener.onWelcomeFindMore();
                }
            }
        });

        // Tapping the whole no-delete or no-update panel counts as a reload.
        noDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRemind();
                if(operateListener != null){
                    operateListener.onReload();
                }
            }
        });

        noUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRemind();
                if(operateListener != null){
                    operateListener.onReload();
                }
            }
        });
    }

    public void showNetError(){
        setVisibility(View.VISIBLE);
        // Hiding every child before showing one means that successive show calls replace each
        // other rather than stack.
        hideAllChildren();
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    public void showNoData(){
        setVisibility(View.VISIBLE);
        hideAllChildren();
        noDataLayout.setVisibility(View.VISIBLE);
    }

    public void showNoUpdate(){
        setVisibility(View.VISIBLE);
        hideAllChildren();
        noUpdateLayout.setVisibility(View.VISIBLE);
    }

    public void showNoDelete(){
        setVisibility(View.VISIBLE);
        hideAllChildren();
        noDeleteLayout.setVisibility(View.VISIBLE);
    }

    public void showNoSelect() {
        setVisibility(View.VISIBLE);
        hideAllChildren();
        noSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The empty-shelf panel of the welcome carousel, with its "find good books" button.
     */
    public void showWelcomeNoData() {
        setVisibility(View.VISIBLE);
        hideAllChildren();
        welcomeNoDataLayout.setVisibility(View.VISIBLE);
    }

    private void hideAllChildren(){
        // Only direct children of rootLayout are changed; nested views keep their own visibility.
        int count = rootLayout.getChildCount();
        for(int i=0; i<count; i++){
            rootLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void hideRemind(){
        // Panel visibilities are left as they are, so making this view visible again without a
        // show call brings back the last panel.
        setVisibility(View.GONE);
    }

    public void setOnRemindOperateListener(OnRemindOperateListener listener){
        this.operateListener = listener;
    }

    /**
     * 无网络
     * 无数据
     * 无更新
     * 无删除
     */
    public interface OnRemindOperateListener {
        void onReload();
        void onFindMore();
        void onWelcomeFindMore();
    }
}
