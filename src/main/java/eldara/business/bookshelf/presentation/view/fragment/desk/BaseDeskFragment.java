/*
 * Shared base for the desk list screens. It binds the common layout (list, pull-to-refresh
 * container, remind panel, login tip banner, sync banner and loading overlay) and turns banner
 * clicks into published events. It reacts to sync events by toggling the sync banner and the
 * isSyncing flag, which subclasses check before any edit. Subclasses supply reloadData,
 * onRemindRetry and onRemindDiscover, and reuse pageIndex, itemOffset, showLoading and finishLoad
 * for paging. Views are looked up in handleArguments, so the protected view fields hold nothing
 * before it runs; event subscriptions live from onAttach to onDetach.
 */
package eldara.business.bookshelf.presentation.view.fragment.desk;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.passport.PassportManager;
import component.thread.FunctionalThread;
import component.toolkit.utils.SPUtils;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseFragment;
import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.BookView;
import uniform.custom.widget.swiperefresh.OnLoadMoreListener;
import uniform.custom.widget.swiperefresh.OnRefreshListener;
import uniform.custom.widget.swiperefresh.SwipeToLoadLayout;

import eldara.business.bookshelf.R;
import eldara.business.bookshelf.presentation.view.weight.RemindLayout;

/**
 * 说明：书桌 数据加载基类
 */
public abstract class BaseDeskFragment extends BaseFragment implements EventHandler, OnLoadMoreListener,
        OnRefreshListener {
    private static final String TAG = BaseDeskFragment.class.getSimpleName();
    /**
     * Static, so closing the login tip (event 104) carries over to every desk fragment created
     * later in the same process; nothing in this class sets it back to true.
     */
    public static boolean loginTipVisible = true;
    /*列表主体部分*/
    protected RecyclerView recyclerView;
    /*提示信息*/
    protected RemindLayout remindLayout;
    protected RelativeLayout loginLayout;
    protected ImageView loginClose;
    protected RelativeLayout syncLayout;
    protected ImageView syncClose;
    protected TextView syncDesc;
    protected TextView retrySync;
    /*下拉刷新 上拉加载*/
    protected SwipeToLoadLayout swipeToLoadLayout;
    /*dialog*/
    private LinearLayout dialogLayout;
    private TextView descView;

    /**
     * 本人offline请求pageIndex
     */
    protected int pageIndex = 0;
    /**
     * 正在同步书桌
     */
    protected boolean isSyncing = false;
    /**
     * Number of rows already shown, used by subclasses as the start offset of the next request; it
     * is reset to 0 whenever a reload from the top is wanted.
     */
    protected int itemOffset = 0;
    /**
     * Animated indicator inside dialogLayout; showLoading starts it and hideLoading stops it
     * together with the overlay's visibility.
     */
    private BookView loadingView;

    @Override
    protected int getLayoutId() {
        // Every view looked up in handleArguments comes from this layout, so all subclasses share
        // the same screen structure.
        return R.layout.fragment_desk_tab_container;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Subclasses call super.handleArguments before their own setup because they use
        // recyclerView, swipeToLoadLayout and remindLayout right after it returns.
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        loginClose = (ImageView) rootView.findViewById(R.id.iv_login_close);
        syncLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sync);
        syncClose = (ImageView) rootView.findViewById(R.id.iv_sync_close);
        syncDesc = (TextView) rootView.findViewById(R.id.tv_sync_desc);
        retrySync = (TextView) rootView.findViewById(R.id.tv_retry_sync);
        remindLayout = (RemindLayout) rootView.findViewById(R.id.rl_remind_container);
        dialogLayout = (LinearLayout) rootView.findViewById(R.id.ll_dialog);
        loadingView = (BookView) rootView.findViewById(R.id.bv_loading);
        /*列表主体部分*/
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        /*竖向列表*/
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        /*下拉刷新 上拉加载*/
        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.stl_desk_refresh);
        // This fragment is both listeners; the base onRefresh and onLoadMore are empty, so what a
        // pull does is decided by the subclass overrides.
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        /*没有数据的情况下显示进去*/
        remindLayout.setVisibility(View.GONE);
        // The remind panel's reload and discover buttons are forwarded to the abstract hooks;
        // onWelcomeFindMore does nothing here.
        remindLayout.setOnRemindOperateListener(new RemindLayout.OnRemindOperateListener() {
            @Override
            public void onReload() {
                BaseDeskFragment.this.onRemindRetry();
            }

            @Override
            public void onFindMore() {
                BaseDeskFragment.this.onRemindDiscover();
            }

            @Override
            public void onWelcomeFindMore() {

            }
        });

        // A logged-in user never sees the login tip; a logged-out user sees it unless it was
        // closed earlier in this process.
        if (PassportManager.getInstance().isLogin()) {
            loginLayout.setVisibility(View.GONE);
        } else {
            if (loginTipVisible) {
                loginLayout.setVisibility(View.VISIBLE);
            } else {
                loginLayout.setVisibility(View.GONE);
            }
        }

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms under the same TAG key are dropped before the tap is logged
                // and login is started through the passport service.
                if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                    CtjUtil.getInstance().postAct("bookshelf_all_desk_login_tip_click");
                    ((IPassport) ServiceTransfer.$().getImplClass("passport")).login();
                }
            }
        });

        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                    // Closing only publishes 104; the banner is hidden and loginTipVisible cleared
                    // when onEvent receives it.
                    EventDispatcher.getInstance().publish(new Event(104, null));
                }
            }
        });

        syncClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                    // Publishes 112, which onEvent answers by hiding the sync banner.
                    EventDispatcher.getInstance().publish(new Event(112, null));
                }
            }
        });

        retrySync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a sync runs, retry only shows a toast; otherwise event 1 is published, and
                // onEvent answers type 1 by hiding the login tip.
                if (isSyncing) {
                    YdProToastUtils.showToast("正在同步中...");
                } else {
                    if (!WidgetsUtil.isFastClickKey(500, TAG)) {
                        EventDispatcher.getInstance().publish(new Event(1, null));
                    }
                }
            }
        });

        // A non-empty tip text stored in the common config replaces the layout's default text; an
        // empty or missing value keeps the default.
        String loginTip = SPUtils.getInstance("eldara_common_config").getString("user_center_login_tip");
        if (!TextUtils.isEmpty(loginTip)) {
            descView.setText(loginTip);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Types 106, 107 and 108 are not handled in this class's onEvent; they are subscribed here
        // for the subclass overrides, which call super first.
        EventDispatcher.getInstance().subscribe(104, this);
        EventDispatcher.getInstance().subscribe(1, this);
        EventDispatcher.getInstance().subscribe(106, this);
        EventDispatcher.getInstance().subscribe(107, this);
        EventDispatcher.getInstance().subscribe(108, this);
        EventDispatcher.getInstance().subscribe(100, this);
        EventDispatcher.getInstance().subscribe(101, this);
        EventDispatcher.getInstance().subscribe(112, this);
        EventDispatcher.getInstance().subscribe(113, this);
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach type by type so no handler stays registered on the shared dispatcher
        // after detach.
        EventDispatcher.getInstance().unsubscribe(104, this);
        EventDispatcher.getInstance().unsubscribe(1, this);
        EventDispatcher.getInstance().unsubscribe(106, this);
        EventDispatcher.getInstance().unsubscribe(107, this);
        EventDispatcher.getInstance().unsubscribe(108, this);
        EventDispatcher.getInstance().unsubscribe(100, this);
        EventDispatcher.getInstance().unsubscribe(101, this);
        EventDispatcher.getInstance().unsubscribe(112, this);
        EventDispatcher.getInstance().unsubscribe(113, this);
        super.onDetach();
    }

    @Override
    public void onEvent(Event event) {
        if (104 == event.getType()) {
            loginLayout.setVisibility(View.GONE);
            loginTipVisible = false;
        } else if (1 == event.getType()) {
            loginLayout.setVisibility(View.GONE);
        } else if (101 == event.getType()) {
            // On sync success the text changes at once; after 500 ms on the UI thread paging is
            // reset to the first page, the list is reloaded, isSyncing is cleared and both the
            // remind panel and sync banner are hidden.
            syncDesc.setText("同步成功");
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    // Skips the work if the fragment was removed during the 500 ms delay.
                    if (isAdded()) {
                        pageIndex = 0;
                        itemOffset = 0;
                        reloadData();
                        isSyncing = false;
                        remindLayout.hideRemind();
                        syncLayout.setVisibility(View.GONE);
                    }
                }
            }).onUi().delay(500);
        } else if (100 == event.getType()) {
            // Sync start is posted to the UI thread; it sets isSyncing, which blocks edits,
            // refresh and retry in the subclasses until a 101 or 113 arrives.
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    isSyncing = true;
                    syncLayout.setVisibility(View.VISIBLE);
                    syncDesc.setText("正在同步中...");
                    retrySync.setVisibility(View.GONE);
                }
            }).onUi().start();
        } else if (112 == event.getType()) {
            syncLayout.setVisibility(View.GONE);
        } else if (113 == event.getType()) {
            // On failure the banner stays visible with the retry button shown, and isSyncing is
            // cleared so retry publishes instead of toasting.
            isSyncing = false;
            syncDesc.setText("同步失败");
            retrySync.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Default no-ops; both subclasses override these and call super first.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Called from the remind panel's reload button.
     */
    public abstract void onRemindRetry();

    public abstract void onRemindDiscover();

    /**
     * Called by the sync-success handler after pageIndex and itemOffset were set to 0, so
     * implementations should load from those fields.
     */
    public abstract void reloadData();

    /**
     * 完成加载
     */
    protected void finishLoad() {
        // Ends both the refresh and the load-more spinner whichever one started the load, then
        // hides the overlay.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        hideLoading();
    }

    /**
     * 显示dialog
     */
    protected void showLoading() {
        dialogLayout.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    /**
     * 隐藏dialog
     */
    protected void hideLoading() {
        dialogLayout.setVisibility(View.GONE);
        loadingView.stop();
    }
}
