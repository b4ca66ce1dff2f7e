/*
 * Hosts three bottom tabs (bookshelf, bookshop, user center) as fragments in one container,
 * showing only the selected one, and decides whether a startup pop dialog appears. Once the
 * permission handler reports back, granted or denied, initMainViews builds the presenter, reuses
 * or creates the fragments, starts syncs and subscribes to events 103, 1, 114 and 115. Two
 * asynchronous update checks each await a two-party barrier. When both have arrived, the barrier
 * action either opens a forced update or asks the presenter to load a pop described by mWapData.
 * The presenter answers through showPop or showError; both clear mWapData, and showError may open
 * an update page.
 */
package com.baidu.yuedupro.main.presentation.view.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;
import business.interfaces.IUpdateManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.yuedupro.R;
import com.baidu.yuedupro.YueduProSdkInitHelp;
import com.baidu.eldara.data.model.PopModel;
import com.baidu.eldara.main.presentation.view.Injection;
import com.baidu.yuedupro.main.presentation.view.panel.MainView;
import com.baidu.yuedupro.main.presentation.view.presenter.MainPresenter;
import com.baidu.yuedupro.main.presentation.view.util.ApkCommentManager;
import com.baidu.yuedupro.main.presentation.view.util.WapDataDialog;
import com.baidu.yuedupro.main.presentation.view.util.WapDataUtil;
import com.baidu.yuedupro.splash.presentation.view.permissions.MainHandlerPermissions;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.thread.FunctionalThread;
import component.toolkit.utils.App;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.SPUtils;

import java.util.HashMap;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import reader.bdjson.manager.ReaderController;

import service.ctj.BdStatisticsService;
import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;
import service.net.exception.YdProException;
import service.usertask.presentation.manager.UserTaskManager;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.activitystack.ScreenManager;
import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.utils.permissions.BaseHandlerPermissions;
import uniform.custom.utils.permissions.INextHandler;
import uniform.custom.widget.CommonPaddingView;
import uniform.custom.widget.CustomDialog;
import uniform.custom.widget.CustomWarnDialog;
import uniform.custom.widget.listener.ONPaddingDialogListener;

import eldara.business.bookshelf.presentation.view.fragment.BookShelfFragment;
import eldara.business.bookshop.presentation.view.fragment.BookShopFragment;
import eldara.business.update.force.manager.ForceUpdateManager;
import eldara.business.update.normal.manager.LcUpdateManager;
import eldara.business.update.xpage.manager.XPageUpdateManager;
import eldara.business.usercenter.myinfo.presentation.view.fragment.UserCenterFragment;

/**
 * Registered with ARouter under this path; the generated injector fills mWapData and tab whenever
 * initViews or onNewIntent calls inject.
 */
@Route(path = "/root/page")
public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener, MainView, EventHandler, ONPaddingDialogListener {

    /**
     * Bottom-bar labels whose top drawable, selected state and scale animation are updated
     * together in switchTab.
     */
    private TextView bookshelfTab, bookshopTab, myselfTab;
    /**
     * These start null and are filled either from fragments the manager already holds under their
     * tags or by switchTab, which creates any that are still missing.
     */
    private BookShelfFragment bookShelfFragment;
    private BookShopFragment bookShopFragment;
    private UserCenterFragment userCenterFragment;
    /**
     * Index of the visible tab: 0 bookshelf, 1 bookshop, 2 user center. onClick, onResume and
     * onPause compare against it, so it must match the fragment switchTab last showed.
     */
    private int currentTab = 0;

    private MainPresenter presenter;
    /**
     * Overlay set to state 2 by showLoading and to state 3 by hideLoading; onBackPressed treats
     * state 2 as an open share loading to dismiss rather than offering exit.
     */
    private CommonPaddingView paddingView;

    /**
     * Set by the LC update callback and consumed by showError, which opens the LC page only when
     * no XPage update is pending and then clears both flags.
     */
    private boolean lcUpdatePending;
    /**
     * Assigned inside the barrier action, so it only holds a real answer after both update checks
     * have returned.
     */
    private boolean xPageUpdatePending;
    // 两个更新检查都返回后才执行
    private CyclicBarrier updateBarrier = new CyclicBarrier(2, new Runnable() {
        // Barrier action: with a party count of 2 it runs once both awaiting tasks have arrived,
        // on the thread of whichever task arrives second.
        @Override
        public void run() {
            xPageUpdatePending = XPageUpdateManager.getInstance().canUpdate();
            boolean forceRequired = ForceUpdateManager.getInstance().isUpdateRequired();

            // With no network connection neither the forced update nor the pop request happens.
            if (NetworkUtils.isNetworkConnected()) {
                //强制更新
                if (forceRequired) {
                    // A required forced update takes priority, and in that case no pop is
                    // requested.
                    ForceUpdateManager.getInstance().navigateToForceUpdate(MainActivity.this);
                }
                else {
                    try {
                        //wap数据注册
                        if (TextUtils.isEmpty(mWapData)) {
                            // The key carries the installed versionCode, so the APK comment is
                            // read at most once per version; for versionCode 120 the key is
                            // first_get_msg_app_120.
                            String firstGetKey = "first_get_msg_app_" + DeviceUtil.getPackageInfo(App.getInstance().app).versionCode;
                            if (SPUtils.getInstance("pro_sp_1").getBoolean(firstGetKey, true)) {
                                String commentText = ApkCommentManager.getInstance().getComment();
                                if (!TextUtils.isEmpty(commentText)) {
                                    // Reached only when the intent brought no wap_data; if the
                                    // comment parses, the parsed data's toString form becomes the
                                    // query string used below.
                                    WapDataUtil.ApkData data = WapDataUtil.parseApkData(commentText);
                                    if (data != null) {
                                        mWapData = data.toString();
                                    }
                                }
                                // The flag is cleared even when the comment is empty or
                                // unparseable, so a later launch of the same version does not
                                // retry.
                                SPUtils.getInstance("pro_sp_1").putBoolean(firstGetKey, false);
                            }
                        }

                        if (TextUtils.isEmpty(mWapData)) {
                            // This default ensures parseQuery always yields an "atype". Type 65
                            // is the pop that showPop logs as the bookshelf pop.
                            mWapData = "atype=65";
                        }

                        // params.get yields null for a missing key, so doc_id may be null. A
                        // missing or non-numeric atype makes Integer.parseInt throw, and the catch
                        // below only logs it, so no pop is loaded.
                        HashMap<String, String> params = WapDataUtil.parseQuery(mWapData);
                        // presenter is created in initMainViews and nulled in onDestroy, so a
                        // barrier firing after destruction skips loadPop.
                        if (presenter != null) {
                            presenter.loadPop(Integer.parseInt(params.get("atype")), params.get("doc_id"));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    });

    /**
     * Returning setupPermissions() means the permission request is issued as soon as this handler
     * is built.
     */
    @Override
    public BaseHandlerPermissions createHandlerPermissions() {
        return setupPermissions();
    }

    @Override
    protected PlayWindowConfig createPlayWindowConfig() {
        return new PlayWindowConfig().setWindowIndex(54);
    }

    @Override
    protected Object getLayout() {
        return R.layout.activity_main;
    }

    /**
     * Fills mWapData and tab from the launching intent; initMainViews reads tab and the barrier
     * action reads mWapData.
     */
    @Override
    protected void initViews(Intent intent) {

        //注入路由参数
        ARouter.getInstance().inject(this);

    }

    //wap数据
    @Autowired(name = "wap_data")
    public String mWapData;

    //跳转到哪个tab
    @Autowired
    public int tab;

    /**
     * 检查权限
     */
    public MainHandlerPermissions setupPermissions() {

        // Both the granted and the denied callback run initMainViews, so the main screen is built
        // either way.
        MainHandlerPermissions mainHandlerPermissions = new MainHandlerPermissions(this);

        mainHandlerPermissions.setNextHandler(new INextHandler() {
            @Override
            public void onPermissionGranted() {
                initMainViews();
            }

            @Override
            public void onPermissionDenied() {
                initMainViews();
            }
        });

        // The request is issued before the handler is returned; the rest of the screen setup
        // starts only from the callbacks above.
        mainHandlerPermissions.requestPermissions();
        return mainHandlerPermissions;
    }

    /**
     * Everything needing the views and presenter starts here, after the permission outcome, rather
     * than in initViews.
     */
    private void initMainViews() {
        // Runs the first-launch SDK init before any other setup below.
        checkFirstEnter();
        //初始化主画面
        presenter = new MainPresenter(this,
                Injection.provideUseCaseHandler(),
                Injection.providePopCase(),
                Injection.provideDeviceEnergySyncCase(),
                Injection.provideCheckNewUserCase());
        bookshelfTab = (TextView) findViewById(R.id.tv_bottomview_bookshelf);
        bookshopTab = (TextView) findViewById(R.id.tv_bottomview_bookshop);
        myselfTab = (TextView) findViewById(R.id.tv_bottomview_myself);
        paddingView = (CommonPaddingView) findViewById(R.id.common_padding_view);
        findViewById(R.id.ll_bottomview_bookshelf).setOnClickListener(this);
        findViewById(R.id.ll_bottomview_bookshop).setOnClickListener(this);
        findViewById(R.id.ll_bottomview_myself).setOnClickListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // fragment恢复
        BookShelfFragment bookShelf = (BookShelfFragment) fragmentManager.findFragmentByTag(
                "bookshelf");
        // Fragments the manager still holds under these tags are reused, so switchTab does not add
        // a second copy of each.
        if (bookShelf != null) {
            bookShelfFragment = bookShelf;
        }
        BookShopFragment bookShop = (BookShopFragment) fragmentManager.findFragmentByTag(
                "bookshop");
        if (bookShop != null) {
            bookShopFragment = bookShop;
        }
        UserCenterFragment userCenter = (UserCenterFragment) fragmentManager.findFragmentByTag(
                "userCenter");
        if (userCenter != null) {
            userCenterFragment = userCenter;
        }
        // Out-of-range values are ignored; tab 5 or -1 leaves currentTab at 0, so the bookshelf
        // shows.
        if (tab >= 0 && tab <= 2) {
            currentTab = tab;
        }
        switchTab(currentTab);
        // switchTab has already created userCenterFragment if it was missing, so this call depends
        // on switchTab running first. The fragment's share loading is shown by this activity.
        userCenterFragment.setPaddingDialogListener(this);

        // Paired with destroy(this) in releaseResources.
        BusinessTransfer.$().getFlowRemind().init(this);

        // 启动同步操作
        BusinessTransfer.$().getAction().synchronizedBookDesk(new IActionInterface.OnActionCallback() {
            // The result of this startup bookshelf sync is ignored, unlike the same call in
            // onEvent's type 1 branch.
            @Override
            public void onResult(boolean synSuccess) {
            }
        }, 0);
        //同步阅读进度
        BusinessTransfer.$().getAction().syncProgress();
        BusinessTransfer.$().getAction().mergeBook(null);

        // 注册事件监听器
        EventDispatcher.getInstance().subscribe(103, this);
        // Every type subscribed here is unsubscribed by the same number in onDestroy.
        EventDispatcher.getInstance().subscribe(1, this);
        EventDispatcher.getInstance().subscribe(114, this);
        EventDispatcher.getInstance().subscribe(115, this);

        // This callback and the force-update listener below are the barrier's two parties. Each
        // records its result, then awaits in a separate task so the calling thread is not blocked
        // while the other check is outstanding.
        BusinessTransfer.$().getUpdate().checkLcUpdate(new IUpdateManager.LcUpdateManagerCallBack() {
            @Override
            public void lcUpdateCallBack(boolean isUpdate) {

                // Stored before awaiting so that showError, which can only follow the pop request,
                // sees it.
                lcUpdatePending = isUpdate;

                FunctionalThread.start().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks this task until the force-update side also awaits; the second
                            // arrival runs the barrier action.
                            updateBarrier.await();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            }
        });

        //强制更新
        ForceUpdateManager.getInstance().requestUpdateInfo(new ForceUpdateManager.OnGetUpdateInfoListener() {
            @Override
            public void onUpdateInfoFetched() {
                FunctionalThread.start().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Until the LC callback's task also awaits, this task stays blocked
                            // and the barrier action does not run.
                            updateBarrier.await();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            }
        });

        //用户任务
        UserTaskManager.getInstance().requestTasks();


        //同步设备能量
        if (!SPUtils.getInstance("pro_sp_1").getBoolean("hasSynced", false)) {
            // Each presenter call runs only while its stored flag is false or absent.
            presenter.syncDeviceEnergy();
        }

        if (!SPUtils.getInstance("pro_sp_1").getBoolean("checkNewUser", false)) {
            presenter.checkNewUser();
        }


        // 当前为书店tab时显示书店
        if (bookShopFragment != null && currentTab == 1) {
            // During setup this repeats the bookshop's visible hint when it is the starting tab,
            // as onResume does on later resumes.
            bookShopFragment.setUserVisibleHint(true);
        }
    }

    /**
     * 切换Tab页的View状态
     */
    private void switchTab(int position) {
        // Updated before any views change, so later onClick checks compare against the new tab.
        currentTab = position;
        // One transaction adds any missing fragment, hides all three, then shows the chosen one,
        // so after commit only one fragment is visible.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (bookShelfFragment == null) {
            bookShelfFragment = new BookShelfFragment();
            ft.add(R.id.layout_root,
                    bookShelfFragment, "bookshelf");
        }
        ft.hide(bookShelfFragment);
        if (bookShopFragment == null) {
            // 书店
            bookShopFragment = new BookShopFragment();
            ft.add(R.id.layout_root,
                    bookShopFragment, "bookshop");
        }
        ft.hide(bookShopFragment);
        // The bookshop's visible hint is cleared on every switch and set again only in case 1.
        bookShopFragment.setUserVisibleHint(false);

        //个人中心
        if (userCenterFragment == null) {
            userCenterFragment = new UserCenterFragment();
            ft.add(R.id.layout_root,
                    userCenterFragment, "userCenter");
        }
        ft.hide(userCenterFragment);

        // Position 1, for example, sets the bookshop label light and the other two normal,
        // animates the bookshop label, shows bookShopFragment and sets its visible hint.
        switch (position) {
            case 0:
                ft.show(bookShelfFragment);
                bookshelfTab.clearAnimation();
                playTabAnimation(bookshelfTab);
                bookshelfTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_book_self_light), null, null);
                bookshopTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_book_shop_normal), null, null);
                myselfTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_mine_normal), null, null);
                break;

            case 1:
                bookshelfTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_book_self_normal), null, null);
                bookshopTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_book_shop_light), null, null);
                myselfTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_mine_normal), null, null);

                bookshopTab.clearAnimation();
                playTabAnimation(bookshopTab);

                ft.show(bookShopFragment);
                bookShopFragment.setUserVisibleHint(true);

                break;

            case 2:
                ft.show(userCenterFragment);
                myselfTab.clearAnimation();
                playTabAnimation(myselfTab);

                bookshelfTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_book_self_normal), null, null);
                bookshopTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_book_shop_normal), null, null);
                myselfTab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_mine_light), null, null);
                break;

            default:
                if (bookShelfFragment == null) {
                    bookShelfFragment = new BookShelfFragment();
                    ft.add(R.id.layout_root,
                            bookShelfFragment, "bookshelf");
                }
                else {
                    ft.show(bookShelfFragment);

                }
                break;
        }

        // For positions 0 to 2 exactly one label is selected; any other position leaves all three
        // unselected.
        bookshelfTab.setSelected(position == 0);
        bookshopTab.setSelected(position == 1);
        myselfTab.setSelected(position == 2);

        // Committing while allowing state loss means a switch triggered by an event or a late
        // callback after the state is saved does not throw, though that change may be lost on
        // restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 执行Tab栏的动画效果
     */
    private void playTabAnimation(View tabTextView) {
        // Shrinks the label from full size to 80% around its centre over 200 ms; with fillAfter
        // false it returns to full size when the animation ends.
        ScaleAnimation scaleXY = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleXY.setDuration(200);
        scaleXY.setFillAfter(false);
        scaleXY.setRepeatMode(Animation.RESTART);
        scaleXY.setRepeatMode(Animation.REVERSE);
        tabTextView.startAnimation(scaleXY);
    }

    @Override
    public void onClick(View v) {
        // Each tap is logged even on the current tab, but switchTab runs only for a different tab,
        // so no transaction or animation repeats.
        switch (v.getId()) {
            case R.id.ll_bottomview_bookshelf:
                CtjUtil.getInstance().postAct("main_tab_bookshelf_click");
                if (currentTab != 0) {
                    switchTab(0);
                }
                break;
            case R.id.ll_bottomview_bookshop:
                CtjUtil.getInstance().postAct("main_tab_bookshop_click");
                if (currentTab != 1) {
                    switchTab(1);
                }
                break;
            case R.id.ll_bottomview_myself:
                CtjUtil.getInstance().postAct("main_tab_my_click");
                if (currentTab != 2) {
                    switchTab(2);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the bookshop gets a visible hint tied to the lifecycle; onResume restores the hint
        // cleared here.
        if (bookShopFragment != null && currentTab == 1) {
            bookShopFragment.setUserVisibleHint(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bookShopFragment != null && currentTab == 1) {
            bookShopFragment.setUserVisibleHint(true);
        }


    }

    @Override
    public void onBackPressed() {
        // 分享界面显示中，自动进行隐藏
        if (paddingView != null && paddingView.getCurrentState() == 2) {
            if (userCenterFragment != null) {
                userCenterFragment.resetShareState();
            }
            hideLoading();
        }
        else {




            hideLoading();


            // A new exit dialog is built on each back press; confirming runs releaseResources, and
            // cancelling does nothing.
            final CustomWarnDialog dialog = CustomDialog.createWarnDialog(this);

            dialog.setTipText(getString(R.string.str_main_exit_tip))
                    .setCancelText(getString(R.string.str_main_exit_wait))
                    .setConfirmText(getString(R.string.str_main_exit_app))
                    .setOutsideCancelable(true)
                    .setBackCancelable(true)
                    .setOnDialogClickListener(new CustomWarnDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            releaseResources();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
            // isActive is inherited from the base activity; the dialog is shown only while the
            // activity is active and not finishing.
            if (isActive && !isFinishing()) {
                dialog.setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        //解注册事件监听器
        EventDispatcher.getInstance().unsubscribe(103, this);
        EventDispatcher.getInstance().unsubscribe(1, this);
        EventDispatcher.getInstance().unsubscribe(114, this);
        EventDispatcher.getInstance().unsubscribe(115, this);

        // Nulling presenter makes the barrier action and onNewIntent skip loadPop after
        // destruction.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onEvent(Event event) {
        // 跳转到书店tab
        if (103 == event.getType()) {
            // Event 103 switches to the bookshop even when it is already current, so the label
            // animation plays again.
            switchTab(1);

        }
        else if (1 == event.getType()) {
            // 释放听书资源
            BusinessTransfer.$().getVoiceController().release();
            // Event 100 is published after the voice controller is released and before the
            // bookshelf sync starts.
            EventDispatcher.getInstance().publish(new Event(100, null));
            // 同步书架
            BusinessTransfer.$().getAction().synchronizedBookDesk(new IActionInterface.OnActionCallback() {
                @Override
                public void onResult(final boolean synSuccess) {
                    // The follow-up runs through onMainThread; syncOldYd runs for both outcomes,
                    // then success publishes 101 and syncs progress, while failure publishes 113.
                    FunctionalThread.start().submit(new Runnable() {
                        public void run() {
                            BusinessTransfer.$().getAction().syncOldYd();

                            if (synSuccess) {
                                EventDispatcher.getInstance().publish(new Event(101, null));
                                BusinessTransfer.$().getAction().syncProgress();
                            }
                            else {
                                EventDispatcher.getInstance().publish(new Event(113, null));

                            }
                        }
                    }).onMainThread().execute();
                }
            }, 0);
            // mergeBook starts right after the sync request, without waiting for its callback.
            BusinessTransfer.$().getAction().mergeBook(null);

        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        //退出同步阅读进度
        BusinessTransfer.$().getAction().syncProgress();
        // 释放听书资源
        BusinessTransfer.$().getVoiceController().release();
        // 释放阅读资源
        ReaderController.getInstance().releaseHandler();
        // 释放统计服务
        BdStatisticsService.getInstance().release();
        // The progress sync and the reader, voice and stats releases run before popAllActivity
        // closes the stack; the flow-remind destroy and CtjUtil release follow it.
        ScreenManager.getInstance().popAllActivity();

        BusinessTransfer.$().getFlowRemind().destroy(this);

        CtjUtil.getInstance().release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before inject because the injector reads getIntent(); otherwise the
        // previous intent's extras would be read again.
        setIntent(intent);
        ARouter.getInstance().inject(this);
        // The same "atype=65" default as the barrier path. Here too a parse failure is caught.
        if (TextUtils.isEmpty(mWapData)) {
            mWapData = "atype=65";
        }

        // This path skips the network check, the forced-update check and the APK comment lookup
        // that the barrier action performs.
        HashMap<String, String> params = WapDataUtil.parseQuery(mWapData);
        if (presenter != null) {
            try {
                presenter.loadPop(Integer.parseInt(params.get("atype")), params.get("doc_id"));
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showPop(final PopModel model) {
        // An attached bookshelf is refreshed before the dialog opens.
        if (bookShelfFragment != null && bookShelfFragment.isAdded()) {
            bookShelfFragment.refresh();
        }
        // The whole pop area is one click target whose action depends on model.getType(): 1 and 65
        // route to the button router, 2 loads share data in the user center, and other types do
        // nothing on click.
        WapDataDialog dialog = WapDataDialog.create(this)
                .setOutsideCancelable(false).setOutsideCancelable(true)
                .setLayout(R.layout.dialog_pop)
                .putText(R.id.tv_pop_title, model.getTitle())
                .putText(R.id.tv_pop_content, model.getSubTitle())
                .putText(R.id.tv_pop_confirm, model.getButtonText())
                .putImage(R.id.iv_pop_bg, model.getBackImg())
                .putImage(R.id.iv_pop_img, model.getBookImg())
                .putClickListener(R.id.ll_pop_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model.getType() == 1) {

                            CtjUtil.getInstance().postAct("dialog_send_book");

                            ((IRouter) ServiceTransfer.$().getImplClass("router")).route(MainActivity.this, model.getButtonRouter());
                        }
                        else if (model.getType() == 2) {

                            CtjUtil.getInstance().postAct("dialog_send_time");

                            if (userCenterFragment != null && userCenterFragment.isAdded()) {
                                // Share data is loaded only into a user center fragment that is
                                // currently added.
                                userCenterFragment.loadShareData();
                            }
                        }
                        else if (model.getType() == 65) {

                            CtjUtil.getInstance().postAct("bookshelf_pop_click");

                            ((IRouter) ServiceTransfer.$().getImplClass("router")).route(MainActivity.this, model.getButtonRouter());
                        }
                    }
                });
        dialog.show();

        if (model.getType() == 65) {

            CtjUtil.getInstance().postAct("bookshelf_pop_show");
        }
        // With mWapData cleared, a later pop request falls back to the atype=65 default unless new
        // wap_data arrives.
        mWapData = "";
    }

    @Override
    public void showError(Exception e) {
        // Cleared on error as in showPop, so a failed request's data is not reused; exceptions
        // other than YdProException get no further handling.
        mWapData = "";

        if (e instanceof YdProException) {
            // Only a code-0 error with exactly this message leads to an update page. XPage takes
            // precedence over LC, and both flags are cleared so a page opens at most once per pair
            // of checks.
            if (((YdProException) e).code == 0 && "\u65e0\u6307\u7eb9\u5339\u914d".equals(e.getMessage())) {
                if (xPageUpdatePending) {
                    XPageUpdateManager.getInstance().showUpdatePage(this);
                }
                else if (lcUpdatePending) {
                    LcUpdateManager.getInstance().openUpdatePage(this);
                }
                xPageUpdatePending = false;
                lcUpdatePending = false;
            }
            else {
                // Code 2 also refreshes an attached bookshelf before the message is shown as a
                // toast.
                if (((YdProException) e).code == 2) {
                    if (bookShelfFragment != null && bookShelfFragment.isAdded()) {
                        bookShelfFragment.refresh();
                    }
                }
                YdProToastUtils.showToast(e.getMessage());
            }
        }
    }

    @Override
    public void showLoading() {
        if (paddingView != null) {
            paddingView.setViewState(2);
        }
    }

    @Override
    public void hideLoading() {
        if (paddingView != null) {
            paddingView.setViewState(3);
        }
    }

    private void checkFirstEnter() {
        // The flag is written false before initSdk runs, so the init happens only on the first
        // launch recorded in "app_config", even if initSdk throws.
        if (SPUtils.getInstance("app_config").getBoolean("first_enter_app", true)) {
            SPUtils.getInstance("app_config").putBoolean("first_enter_app", false);
            YueduProSdkInitHelp.getInstance().initSdk();
        }
    }
}
