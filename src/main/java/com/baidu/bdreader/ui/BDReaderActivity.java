/*
 * Runs a paginated book reader screen. The host sets listeners through the static setters and
 * launches it with openBook. onCreate prepares a fullscreen portrait window and defers initReader,
 * which reads the intent extras, binds views and starts a free-space check and InitAsyncTask. That
 * task creates the LayoutManager, registers eventHandler for its integer event codes, attaches the
 * pager adapter and opens the book through openLayoutBook. From then on the layout manager drives
 * the screen through eventHandler: jumps and scrolls, the loading overlay, missing-file prompts
 * and screen ranges. Reading position sits in static fields shared with other classes, and finish
 * runs releaseResources to reset them and drop the listeners.
 */
package com.baidu.bdreader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;
import business.interfaces.IFlowRemind;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.bdreader.BDReaderApplication;
import com.baidu.bdreader.appkeyconstant.Constantkey;
import com.baidu.bdreader.bottomad.BottomAdShadowManager;
import com.baidu.bdreader.brightness.BDReaderBrightnessManager;
import com.baidu.bdreader.charge.ChapterHelper;
import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.charge.model.DictFileInfoModel;
import com.baidu.bdreader.event.EventHandler;
import com.baidu.bdreader.eyeprotect.BDReaderEyeProtectManager;
import com.baidu.bdreader.eyeprotect.BDReaderEyeProtectView;
import com.baidu.bdreader.guide.BDReaderGuidePage;
import com.baidu.bdreader.helper.BDReaderPreferenceHelper;
import com.baidu.bdreader.helper.ReaderConfigHelper;
import com.baidu.bdreader.manager.BDReaderADManager;
import com.baidu.bdreader.manager.BDReaderEnergyToastManager;
import com.baidu.bdreader.manager.BDReaderFixCenter;
import com.baidu.bdreader.manager.LayoutBitmapFactory;
import com.baidu.bdreader.manager.LayoutManager;
import com.baidu.bdreader.manager.ListenBookManager;
import com.baidu.bdreader.manager.PhoneStateManager;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.LayoutEventType;
import com.baidu.bdreader.model.PhoneStateModel;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.model.WKLayoutStyle;
import com.baidu.bdreader.note.share.ShareImageManager;
import com.baidu.bdreader.theme.BDBookTheme;
import com.baidu.bdreader.theme.BDBookThemeConstants;
import com.baidu.bdreader.theme.BDBookThemeManager;
import com.baidu.bdreader.ui.base.widget.AnnotationCardView;
import com.baidu.bdreader.ui.listener.IBDReaderFontDownloadListener;
import com.baidu.bdreader.ui.listener.IReaderEventListener;
import com.baidu.bdreader.ui.listener.IReaderFontEventListener;
import com.baidu.bdreader.ui.listener.IReaderGoToBuyPageListener;
import com.baidu.bdreader.ui.listener.IReaderGoToEnginePageListener;
import com.baidu.bdreader.ui.listener.IReaderGoToRecommandPageListener;
import com.baidu.bdreader.ui.listener.IReaderHistroyEventListener;
import com.baidu.bdreader.ui.listener.IReaderMenuEventListener;
import com.baidu.bdreader.ui.listener.IReaderNoteListener;
import com.baidu.bdreader.ui.listener.ReaderListener;
import com.baidu.bdreader.ui.listener.IResourceListener;
import com.baidu.bdreader.ui.listener.IShareEventListener;
import com.baidu.bdreader.ui.widget.PullToRefreshBDReaderViewPager;
import com.baidu.bdreader.ui.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.bdreader.ui.widget.readerviewpager.BDReaderPagerAdapter;
import com.baidu.bdreader.ui.widget.readerviewpager.BDReaderViewPagerHelper;
import com.baidu.bdreader.ui.widget.readerviewpager.SlideFlipViewPager;
import com.baidu.bdreader.utils.AsyncTaskEx;
import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.FileUtil;
import com.baidu.bdreader.utils.FontUtil;
import com.baidu.bdreader.utils.LogUtil;
import com.baidu.bdreader.utils.TimerUtil;
import com.tencent.tauth.Tencent;

import component.thread.FunctionalThread;
import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.SPUtils;
import component.toolkit.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import reader.bdjson.manager.ReadAdController;
import reader.bdjson.manager.ReaderController;
import reader.catalog.CatalogModel;
import reader.helper.BookEntityHelper;
import reader.recbook.BookRecPageManager;

import service.interfaces.ServiceTransfer;
import service.share.ShareWrapper;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activitystack.ScreenManager;
import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.BookView;
import uniform.interfaces.ComponentTransfer;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;

import eldara.business.reader.R;

/**
 * The catalog side menu calls back into getChapters and onChapterSelected, and FontUtil reports
 * finished font downloads to onDownloadFinished. Both are wired in InitAsyncTask.onPostExecute,
 * bindMenuListeners and setMenu.
 */
@Route(path = "/reader/page")
public class BDReaderActivity extends Activity implements BDReaderMenuInterface.IBookMarkCatalogListener, IBDReaderFontDownloadListener {
    /**
     * The screen the reader treats as current. It is static, so other classes read it without an
     * activity reference. goToScreen and events 10030 and 10031 write it, and releaseResources
     * puts it back to 0.
     */
    public static int currentScreenIndex = 0;
    /**
     * Written by setScreenRange from event 10300 and reset to 0 in releaseResources. It holds the
     * start index passed with that event.
     */
    public static int readyStartIndex = 0;
    /**
     * Holds the count passed to setScreenRange rather than a last index. Event 10030 overwrites it
     * with targetScreenIndex when a jump is pending.
     */
    public static int readyEndIndex = 0;
    /**
     * Set from the value under key 10060 in event 10010, or from the progress argument of
     * restoreBookmark. It is later copied into readyEndIndex before jumpToScreen.
     */
    public static int targetScreenIndex = 0;
    /**
     * This field and the next are written only by setPreviewRange, from event 10400.
     */
    public static int previewStartIndex = 0;
    public static int previewEndIndex = 0;
    /**
     * Set from BookEntityHelper.indexOfFirstPage while reading extras, for fileType 0 or 3 only.
     * releaseResources resets it to 0.
     */
    public static int bookCount = 0;

    /**
     * Static, so it outlives the activity. The host sets it through setDictFileInfos, and nothing
     * in this class clears it.
     */
    public static ArrayList<DictFileInfoModel> dictFileInfos = null;
    private static IReaderEventListener readerEventListener;
    private static IReaderHistroyEventListener historyEventListener;
    private static IReaderFontEventListener fontEventListener;
    private static IShareEventListener shareEventListener;
    /**
     * Stays -1 until readIntentExtras reads it, with no default passed for the "bookType" extra.
     * buildTitleStyleJson picks the book title style for 1 and the novel title style for 2.
     */
    public static int bookType = -1;

    /**
     * Filled in onCreate, and only while holeScreenEnabled is set. setMenu passes it to the menu
     * as top padding.
     */
    public static int statusBarHeight;
    public static boolean holeScreenEnabled;
    /**
     * buildLayoutStyle uses it only when it has exactly two entries. It converts entry 1 with
     * DeviceUtils.toPixels into the top status height of the layout style.
     */
    public static int[] holeScreenPaddings;

    /**
     * True between onStart and onStop of the latest instance. Other classes can read it to tell
     * whether the reader is on screen.
     */
    public static boolean started = false;

    /**
     * Read from the "fileType" extra, 0 by default. openLayoutBook treats 0 as an epub file when
     * it asks for chapter level flags.
     */
    private static int fileType = 0;
    private static boolean pageReady = true;
    /**
     * Static flag set through setBackNavigating. It changes what the back key does while the menu
     * is open, and onKeyUp clears it after use.
     */
    private static boolean backNavigating = false;
    /**
     * Debounce flags for the volume keys. A page turn in onKeyDown clears the flag, and onKeyUp
     * sets it again 50 ms after release, so a held key turns one page.
     */
    private static boolean volumeUpEnabled = true;
    private static boolean volumeDownEnabled = true;
    private static IResourceListener resourceListener;
    private static BDReaderMenuInterface.IBookMarkCatalogListener bookMarkCatalogListener;
    private static OnReadContentListener readContentListener;

    private static IReaderMenuEventListener menuEventListener;

    private static IReaderGoToBuyPageListener goToBuyPageListener;
    private static IReaderGoToRecommandPageListener goToRecommandPageListener;
    private static IReaderGoToEnginePageListener goToEnginePageListener;

    private static BDReaderCommonViewInterface commonViewInterface;

    private View emptyView;
    private View decorView;
    /**
     * Counts key downs not yet matched by a key up. onKeyUp ignores releases whose press went
     * elsewhere, for example to a previous screen.
     */
    private int keyPressCount = 0;
    private BDReaderMenuInterface.IBDReaderMenu menu;
    private RelativeLayout bottomAdContainer;
    private boolean adLoaded;
    private boolean guideRequired;
    private TimerUtil layoutTimer;
    private AnnotationCardView noticeCardView;
    private BDReaderViewPagerHelper viewPagerHelper;
    private PhoneStateManager phoneStateManager;
    private LayoutManager layoutManager;
    private PullToRefreshBDReaderViewPager pullRefreshPager;
    private ListenBookManager listenBookManager;
    public SlideFlipViewPager viewPager;
    private RelativeLayout readerContainer;
    private RelativeLayout progressBarLayout;
    private TextView progressText;
    private BookView loadingView;
    private BDReaderPagerAdapter pagerAdapter;
    /**
     * Loaded from preferences in startReaderServices. When false, every key except back goes to
     * the platform's default handling, which includes system volume.
     */
    private boolean volumePageTurn = true;
    /**
     * Bound to the main looper, so runnables posted here touch views on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private RelativeLayout menuContainer;
    public ChapterHelper chapterHelper;
    public WKBook book;
    private BDReaderGuidePage guidePage;

    private int layoutType = 0;
    private int layoutState = 0;
    private String titleStyleJson = "";

    private BDReaderEyeProtectView eyeProtectView;

    private WKBookmark lastBookmark;
    private WKBookmark gotoBookmark;
    private boolean paused = false;

    /**
     * Set once a layout pass reports a screen count, through event 10010 or restoreBookmark.
     * Events 10020, 10160 and 10300 are ignored after that, and event 10121 is handled only after
     * it.
     */
    private boolean fullPagingCompleted = false;

    public boolean bottomAdEnabled;
    private int readingMode = 0;

    /**
     * Set by event 10010 so that the next event 10030 calls jumpToScreen instead of
     * scrollToScreen. restoreBookmark clears it.
     */
    private boolean pendingPageJump = false;

    private PlayWindowConfig playWindowConfig = new PlayWindowConfig();

    /**
     * This field and batteryLevel cache the latest broadcast values, so a pager adapter created
     * later in InitAsyncTask starts with them instead of waiting for the next broadcast.
     */
    private long currentTimeMillis = System.currentTimeMillis();
    private float batteryLevel = 0.0f;

    /**
     * Converts an event value through its string form. For example, Integer 7 becomes "7" and then
     * 7. null, Boolean true ("true") or "12.5" all end up as 0, because the parse exception is
     * swallowed.
     */
    private static int toInt(Object object) {
        int toint = 0;
        if (object != null) {
            try {
                toint = Integer.valueOf("" + object);
            } catch (Exception e) {
            }
        }
        return toint;
    }

    /**
     * 设置词典文件信息
     */
    public static void setDictFileInfos(ArrayList<DictFileInfoModel> infos) {
        dictFileInfos = infos;
    }

    /**
     * 获取词典文件信息
     */
    public static ArrayList<DictFileInfoModel> getDictFileInfos() {
        return dictFileInfos;
    }

    /**
     * 打开一本书籍
     */
    public static void openBook(Context context, WKBook book, Bundle data) {
        // A null context only logs and returns. Extras from data go in first, so a "wkbook_data"
        // key inside data is replaced by the book argument.
        if (context == null) {
            LogUtil.logDebug("BDReaderActivity", "openBook, context is null, return");
            return;
        }
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra("wkbook_data", book);
        intent.setClass(context, BDReaderActivity.class);
        context.startActivity(intent);
    }


    /**
     * These static listeners outlive any activity instance. releaseResources nulls the reader
     * event, resource, read content and common view listeners, and clearListeners nulls history,
     * font, buy, recommend, engine and share. The menu and note listeners are not cleared here.
     */
    public static void setReaderEventListener(IReaderEventListener iReaderEventListener) {
        readerEventListener = iReaderEventListener;
    }

    public static void setFontEventListener(IReaderFontEventListener fontEventListener) {
        BDReaderActivity.fontEventListener = fontEventListener;
    }

    public static IReaderGoToBuyPageListener getGoToBuyPageListener() {
        return goToBuyPageListener;
    }

    public static void setGoToBuyPageListener(IReaderGoToBuyPageListener goToBuyPageListener) {
        BDReaderActivity.goToBuyPageListener = goToBuyPageListener;
    }

    public static IReaderGoToRecommandPageListener getGoToRecommandPageListener() {
        return goToRecommandPageListener;
    }

    public static void setGoToRecommandPageListener(IReaderGoToRecommandPageListener goToRecommandPageListener) {
        BDReaderActivity.goToRecommandPageListener = goToRecommandPageListener;
    }

    public static void setReadContentListener(OnReadContentListener onReadContentListener) {
        BDReaderActivity.readContentListener = onReadContentListener;
    }

    public static void setCommonViewInterface(BDReaderCommonViewInterface onCommonViewInterface) {
        BDReaderActivity.commonViewInterface = onCommonViewInterface;
    }

    public static IResourceListener getResourceListener() {
        return BDReaderActivity.resourceListener;
    }

    public static void setResourceListener(IResourceListener listener) {
        BDReaderActivity.resourceListener = listener;
    }

    public static void setMenuEventListener(IReaderMenuEventListener listener) {
        BDReaderActivity.menuEventListener = listener;
    }

    public static IReaderEventListener getReaderEventListener() {
        return readerEventListener;
    }

    public static void setHistoryEventListener(IReaderHistroyEventListener listener) {
        BDReaderActivity.historyEventListener = listener;
    }

    public static void setShareEventListener(IShareEventListener listener) {
        BDReaderActivity.shareEventListener = listener;
    }


    public static IReaderGoToEnginePageListener getGoToEnginePageListener() {
        return goToEnginePageListener;
    }

    public static void setGoToEnginePageListener(IReaderGoToEnginePageListener listener) {
        BDReaderActivity.goToEnginePageListener = listener;
    }

    /**
     * One shared instance. getReaderListener hands it out only while a resource or engine-page
     * listener is set.
     */
    private static final ReaderListener readerListener = new ReaderListener();
    private static IReaderNoteListener noteListener;

    /**
     * The listener the reader's views and layout manager report to; null while neither the resource
     * listener nor the go-to-engine-page listener is set.
     */
    public static ReaderListener getReaderListener() {
        return resourceListener == null && goToEnginePageListener == null ? null : readerListener;
    }

    /**
     * Told when a note mark is tapped; null when none is set.
     */
    public static IReaderNoteListener getNoteListener() {
        return noteListener;
    }

    /**
     * Discards both arguments, so calls to it only mark places where an error is swallowed.
     */
    private static void logIgnored(String tag, Object msg) {

    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Router injection and the activity-stack push run before super.onCreate. requestWindowFeature
     * has to come before setContentView, as the platform requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        ScreenManager.getInstance().pushActivity(this);
        // Measured here because setMenu later passes this height to the menu as padding.
        if (holeScreenEnabled) {
            statusBarHeight = getStatusBarHeight(this);
        }
        LogUtil.logVerbose("BDReaderActivity", "findbug onCreate");
        super.onCreate(savedInstanceState);
        setGuideRequired();
        overridePendingTransition(R.anim.bdreader_slide_in_right, R.anim.bdreader_none);
        //隐藏系统状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.bdreader_activity);
        decorView = getWindow().getDecorView();
        // Cleared on each creation, so state left by an earlier reader instance does not count as
        // initialized.
        BDReaderState.initialized = false;

        // initReader runs after the decor view's queue and then the main handler's queue, once the
        // views are attached. buildLayoutStyle still falls back to the full screen height while
        // the container reports a height of 0.
        if (decorView != null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initReader();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Repaginates with no target bookmark. restoreBookmark then falls back to the history
     * listener's bookmark.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadBook(true);
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name and returns 0 when the
     * identifier is not found.
     */
    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void setGuideRequired() {
        guideRequired = true;
    }

    /**
     * readIntentExtras must come before bindViews, because bindViews reads book.canReadWhole. If
     * starting either task throws, the activity finishes.
     */
    public void initReader() {
        readIntentExtras();
        bindViews();
        LogUtil.logVerbose("BDReaderActivity", "findbug onCreate:initViews");
        initialPageLoad();
        applyBackgroundColor();
        DeviceUtils.setImmersiveWindow(getWindow());
        resetPageState();
        try {
            new CheckSdAsyncTask().execute();
            LogUtil.logVerbose("BDReaderActivity", "findbug onCreate:CheckSdAsyncTask");
            new InitAsyncTask().execute();
            LogUtil.logVerbose("BDReaderActivity", "findbug onCreate:InitAsyncTask");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Registers a new ListenBookManager each call. Playback starts only when both book and
     * gotoBookmark are set and the voice controller is not already playing this same book.
     */
    public void resumeListenBook() {
        listenBookManager = new ListenBookManager(this);
        listenBookManager.registerListener();
        if (book != null && gotoBookmark != null) {
            boolean playing = BusinessTransfer.$().getVoiceController().isPlaying();
            String bookId = BusinessTransfer.$().getVoiceController().getBookId();
            if (playing && book.getmBookId().equals(bookId)) {
                return;
            } else {
                //取阅读类型
                BusinessTransfer.$().getAction().getReadType(book.getmBookId(), new IActionInterface.OnGetReadTypeCallback() {
                    @Override
                    public void onReadType(int readType) {
                        // Playback starts only for read type 3. When a data-flow reminder is
                        // needed it waits for the user to agree, and disagreeing does nothing.
                        if (readType == 3) {
                            if (BusinessTransfer.$().getFlowRemind().isNeedFlowRemind()) {
                                BusinessTransfer.$().getFlowRemind().showFlowRemind(BDReaderActivity.this, new IFlowRemind.FlowRemindCallBack() {
                                    @Override
                                    public void onClickAgree() {
                                        BusinessTransfer.$().getVoiceController().play(book.getmBookId(), gotoBookmark.format());
                                    }

                                    @Override
                                    public void onClickDisagree() {

                                    }
                                });
                            } else {
                                BusinessTransfer.$().getVoiceController().play(book.getmBookId(), gotoBookmark.format());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Re-arms the one-time bottom ad attempt made by hideProgressBar.
     */
    public void resetPageState() {
        pageReady = true;
        bottomAdEnabled = true;
    }

    /**
     * Negative indices are ignored. The pager moves only when a layout manager exists, after the
     * manager has been asked for that screen, and without animation.
     */
    protected void goToScreen(int screenIndex, int progress) {
        if (screenIndex >= 0) {
            currentScreenIndex = screenIndex;
            if (layoutManager != null) {
                layoutManager.requestToScreen(currentScreenIndex);
                if (viewPager != null) {
                    viewPager.setCurrentItem(currentScreenIndex, false);
                }
            }
        }
    }

    /**
     * setIntent has to come first, since readIntentExtras reads getIntent. The book is reopened at
     * the new gotoBookmark with the layout retry counter reset.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
        reopenBook(true, gotoBookmark);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        ComponentTransfer.getInstance().getStatisticsApi().onResume(this);
        // Deferred the same way as initReader in onCreate, so services start after pending view
        // work on the UI thread.
        if (decorView != null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startReaderServices();
                        }
                    });
                }
            });
        }
    }

    /**
     * Only flips the visibility of eye-protect children already in the content frame. The view
     * itself is added by attachEyeProtectView when the window attaches.
     */
    private void updateEyeProtectView() {
        if (BDReaderState.eyeProtectEnabled) {
            if (eyeProtectView != null) {
                showEyeProtectViews((FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content));
            }
        } else {
            if (eyeProtectView != null) {
                hideEyeProtectViews((FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content));
            }
        }
    }

    /**
     * Runs on each resume. A fresh PhoneStateManager is registered each time and unregistered in
     * onPause, so broadcasts stop while the screen is paused.
     */
    public void startReaderServices() {
        if (readerEventListener != null) {
            readerEventListener.onActivityCreated(BDReaderActivity.this);
        }

        // A bottom ad interval of 0 from the controller is replaced by 5 before it goes to the ad
        // manager.
        int adInter = ReadAdController.getInstance().getBottomInterval();
        if (adInter == 0) {
            adInter = 5;
        }
        BDReaderADManager.getInstance().setAdInterval(adInter);

        // Subscribes to minute ticks and battery changes. Both go through phoneStateListener to
        // the page footers.
        phoneStateManager = new PhoneStateManager(BDReaderActivity.this);
        if (phoneStateManager != null) {
            phoneStateManager.addAction(Intent.ACTION_TIME_TICK);
            phoneStateManager.addAction(Intent.ACTION_BATTERY_CHANGED);

            phoneStateManager.addListener(phoneStateListener);
        }
        if (phoneStateManager != null) {
            phoneStateManager.register();
        }
        loadVolumeKeySetting();
        BDReaderState.eyeProtectEnabled = BDReaderEyeProtectManager.getInstance().isEyeProtectMode(this);
        updateEyeProtectView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Progress is saved on each pause, so the history listener holds a position even if the
        // process is killed afterwards.
        saveReadingProgress();
        if (readerEventListener != null) {
            readerEventListener.onActivityResumed(BDReaderActivity.this);
        }
        if (phoneStateManager != null) {
            phoneStateManager.unregister();
        }
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    /**
     * Every finish path, including back, menu and pull-down, runs releaseResources before the
     * platform finish.
     */
    @Override
    public void finish() {
        releaseResources();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pager is released after super.onDestroy. An IllegalArgumentException from release is
        // printed and ignored, and the play window is still removed.
        try {
            if (viewPager != null) {
                viewPager.release();
                viewPager = null;
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        BusinessTransfer.$().getPlayWindow().removePlayWindow(this);
        ScreenManager.getInstance().popActivity(this);
    }

    /**
     * Tears down the reader so a later instance starts clean. Static page indices go back to 0,
     * and listeners and the book are dropped.
     */
    public void releaseResources() {
        if (listenBookManager != null) {
            listenBookManager.unregisterListener();
            listenBookManager = null;
        }

        BDReaderEnergyToastManager.getInstance().reset();
        BookRecPageManager.getInstance().clearCache();

        // The menu is hidden before the reference is dropped, so its container does not stay
        // visible.
        if (null != menu && null != menuContainer) {
            if (menu.isMenuShowing()) {
                menu.hideMenu();
                menuContainer.setVisibility(View.GONE);
            }
        }
        menu = null;

        releaseBottomAd();
        overridePendingTransition(R.anim.bdreader_none, R.anim.bdreader_slide_out_right);
        if (readerEventListener != null) {
            readerEventListener.onActivityDestroyed(BDReaderActivity.this);
        }

        // Progress is saved and onBookFinish sent before the layout manager is cancelled and
        // nulled, because saveReadingProgress reads bookmarks from it. An exception from
        // onBookFinish is swallowed.
        if (layoutManager != null) {
            if (readerEventListener != null) {
                saveReadingProgress();
                try {
                    readerEventListener.onBookFinish();
                } catch (Exception e) {
                    logIgnored("BDReaderActivity", "onBookFinish error");
                }
            }
            layoutManager.removeEventHandler();
            layoutManager.cancel();
            LayoutBitmapFactory.recycleBitmaps();
            layoutManager = null;
        }
        // Reset because these fields are static and would otherwise carry into the next reader
        // instance.
        readyStartIndex = 0;
        readyEndIndex = 0;
        currentScreenIndex = 0;
        if (menuContainer != null) {
            menuContainer.removeAllViews();
        }
        pagerAdapter = null;

        if (commonViewInterface != null) {
            commonViewInterface = null;
        }
        if (guidePage != null) {
            guidePage.release(readerContainer);
        }
        bookMarkCatalogListener = null;
        resourceListener = null;
        readContentListener = null;
        readerEventListener = null;
        ShareImageManager.getInstance().release();
        viewPagerListener = null;
        eventHandler = null;
        layoutManager = null;
        BDReaderState.playWindowShowing = false;
        FontUtil.reset();
        clearListeners();
        book = null;
        BDReaderActivity.bookCount = 0;
    }

    /**
     * The social SDK gets every result first. Requests 1001 and 19 go to the reader listener even
     * with null data. Other codes reach the share listener only with non-null data and a non-zero
     * request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, ShareWrapper.getInstance().getUiListener());
        if (requestCode == 1001) {
            if (readerEventListener != null) {
                readerEventListener.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 19) {
            if (readerEventListener != null) {
                readerEventListener.onActivityResult(requestCode, resultCode, data);
            }
        } else if (data != null) {
            //接收分享回调事件
            if (requestCode != 0 && shareEventListener != null) {
                shareEventListener.onShareResult(requestCode, resultCode, data);
            }
        }
    }



    /**
     * Binds the views that later methods dereference without checks: progressBarLayout,
     * loadingView, readerContainer and pullRefreshPager. It must run before setMenu, the progress
     * methods and applyNightMode.
     */
    private void bindViews() {
        emptyView = findViewById(R.id.empty_view);
        noticeCardView = (AnnotationCardView) findViewById(R.id.bdreader_reader_notice_card);

        readerContainer = (RelativeLayout) findViewById(R.id.bdreader_reader);
        progressBarLayout = ((RelativeLayout) findViewById(R.id.bdreader_progressbar));
        progressText = (TextView) findViewById(R.id.bdreader_progressbar_text);
        loadingView = (BookView) findViewById(R.id.bdreader_bv_loading);
        // The loading animation background follows the "read_night_mode" flag in the "pro_sp_1"
        // preferences, separately from BDReaderBrightnessManager's night mode used a few lines
        // below.
        boolean nightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
        if (nightMode) {
            loadingView.setBgColor(Color.parseColor("#1a1d24"));
        } else {
            loadingView.setBgColor(Color.WHITE);
        }
        progressBarLayout.setOnClickListener(progressClickListener);

        pullRefreshPager = (PullToRefreshBDReaderViewPager) findViewById(R.id.bdreader_pager);
        pullRefreshPager.setHeaderText(getString(R.string.bdreader_pull_header));
        pullRefreshPager.setFooterText(getString(R.string.bdreader_pull_footer));
        pullRefreshPager.setOnRefreshListener(refreshListener);
        // The pull at the end of the pager is enabled only when book.canReadWhole is 1.
        if (book != null && 1 == book.canReadWhole) {
            pullRefreshPager.setNeedEndPull(true);
        }
        // The page pager is the refreshable view inside the pull-to-refresh wrapper, so both share
        // one touch path.
        viewPager = pullRefreshPager.getRefreshableView();
        readerContainer.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())));
        viewPager.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())));
        menuContainer = (RelativeLayout) findViewById(R.id.bdreader_menu_container);
        boolean isNightMode = BDReaderBrightnessManager.isNightMode(getApplicationContext());
        pullRefreshPager.setNightModel(isNightMode);

        findBottomAdContainer();
    }

    /**
     * Both colours come from ReaderConfigHelper on each call, so a changed theme colour shows on
     * the next refresh.
     */
    public void applyBackgroundColor() {
        if (viewPager == null || readerContainer == null) {
            return;
        }
        viewPager.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())));
        readerContainer.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())));
    }

    /**
     * Shows the bookmark's chapter title on the loading overlay, then opens. It returns false when
     * no layout manager exists yet, in which case nothing is opened.
     */
    public boolean reopenBook(boolean resetLayoutRetry, WKBookmark bookmark) {
        if (resetLayoutRetry && layoutManager != null) {
            layoutManager.resetRetry();
        }
        LogUtils.e("miaoping", "miaoping reopen");
        showChapterProgressBar(false, ChargeManeger.getInstance().getChapterOfBookmark(bookmark));
        return openLayoutBook(bookmark);
    }

    /**
     * A null bookmark makes restoreBookmark fall back to the history listener's bookmark.
     */
    private boolean reloadBook(boolean resetLayoutRetry) {
        return reopenBook(resetLayoutRetry, null);
    }

    public void reinitLayout() {
        if (layoutManager != null) {
            layoutManager.reInitLayoutmanager(book, book.mFiles, 0, 0, null);
        }
    }

    /**
     * Everything sits in one try block. An exception, for example from a missing book entity or a
     * null book in revertBookmark, sets gotoBookmark to null but keeps the fields already
     * assigned.
     */
    private void readIntentExtras() {
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (extras != null) {
            try {

                // chapterHelper is taken from the shared ReaderController before the book itself.
                // ChargeManeger.bind later needs it.
                ReaderController controller = ReaderController.getInstance();
                BookEntity entity = controller.getBookEntity();
                chapterHelper = ((CatalogModel) entity.pmCatalogModel).mChapterHelper;
                book = (WKBook) extras.getSerializable("wkbook_data");
                fileType = extras.getInt("fileType", 0);
                bookType = extras.getInt("bookType");
                layoutType = extras.getInt("layoutType", 0);
                layoutState = extras.getInt("layoutState", 0);
                if (book != null && (fileType == 0 || fileType == 3)) {
                    bookCount = BookEntityHelper.indexOfFirstPage();
                }
                gotoBookmark = (WKBookmark) extras.getSerializable("gotoPage");
                // The bookmark from "gotoPage" is converted with the book's canReadWhole flag.
                // onChapterSelected does the same conversion, but with the last argument true
                // instead of false.
                gotoBookmark = BookEntityHelper.revertBookmark(book.canReadWhole, gotoBookmark, false);
            } catch (Exception e) {
                gotoBookmark = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the bookmark so restoreBookmark, on event 10080, jumps there. It also clears the
     * pager adapter's pending and paused ad flags before a new layout starts.
     */
    private boolean openLayoutBook(WKBookmark bookmark) {
        lastBookmark = bookmark;
        if (pagerAdapter != null) {
            pagerAdapter.setPendingAd(false);
            pagerAdapter.setAdPaused(false);
        }

        // The timer started here is stopped in restoreBookmark or onLayoutComplete.
        layoutTimer = new TimerUtil("bingo");
        layoutTimer.start();

        if (layoutManager == null) {
            logIgnored("BDReaderActivity", "mLayoutManager is null.");
            return false;
        } else {
            boolean isEpubFile = fileType == 0;

            // Loaded before the open call because buildLayoutStyle, evaluated as an argument to
            // it, embeds titleStyleJson in the layout style.
            titleStyleJson = loadTitleStyleJson();
            // buildLayoutStyle returns null when no theme is available, and that null is passed on
            // as the style. The file count is passed both as an array length and as the size of
            // the chapter level flags.
            layoutManager.open(book, book.mUri, buildLayoutStyle(), BDBookThemeManager.getCommonStylePath(),
                    BDBookThemeManager.getGeneralStylePath(), book.mFiles, book.mFiles.length,
                    ChargeManeger.getInstance().getChapterLevel1Flags(book.mFiles.length, isEpubFile), titleStyleJson,
                    readingMode, BDBookThemeManager.getFallbackStyleDir(), book.mProbation, book.mEndFileIndex, book.mEndParaIndex);
        }
        return true;
    }

    /**
     * Checks the static currentScreenIndex, not the pager's current item.
     */
    public boolean isCoverPage() {
        if (layoutManager != null) {
            return layoutManager.coverPageScreen(currentScreenIndex);
        } else {
            return false;
        }
    }

    public boolean isCopyrightPage() {
        return layoutManager != null && layoutManager.copyrightScreen(currentScreenIndex);
    }

    public boolean isFrontMatterPage() {
        return layoutManager != null && (layoutManager.copyrightScreen(currentScreenIndex)
                || layoutManager.titlePageScreen(currentScreenIndex)
                || layoutManager.coverPageScreen(currentScreenIndex));
    }

    public boolean isRecommandPage() {
        return layoutManager != null && (layoutManager.isRecommandJson(currentScreenIndex));
    }

    public boolean hasAdditionJson() {
        return layoutManager != null && (layoutManager.isAdditionJson(currentScreenIndex));
    }

    /**
     * Reports the position to the history listener in one of two ways, and does nothing when
     * neither branch applies.
     */
    public void saveReadingProgress() {
        if (isFrontMatterPage()) {
            if (book != null) {
                float percent = ChargeManeger.getInstance().getReadProgress(currentScreenIndex);
                if (percent > 100f)
                    percent = 100f;
                String bookid = book.getmBookId();
                // On front matter the bookmark is built from this array: index length-2 gives "1"
                // and index length-1 gives "1", so the bookmark points at 1, 1 with offset 0 for
                // the book's URI.
                String[] split = {"1", "1", "1"};
                WKBookmark lastBookmark = new WKBookmark(WKBook.mPreUri + bookid, Integer.valueOf(split[split.length - 2]), Integer.valueOf(split[split.length - 1]), 0);
                if (historyEventListener != null) {
                    historyEventListener.onHistoryProgressChanged(this, lastBookmark, percent);
                }
            }
        } else if (layoutManager != null) {
            // The recommendation check uses the static index, but the bookmark below uses the
            // pager's current item.
            boolean recom = layoutManager.recommandPageScreen(currentScreenIndex);
            if (readerEventListener != null) {
                if (layoutManager != null && viewPager != null) {
                    // This branch requires readerEventListener even though it reports to
                    // historyEventListener. The progress percent is capped at 100 in both
                    // branches.
                    int currentScreenIndex = viewPager.getCurrentItem();
                    // A recommendation screen has no text of its own, so the bookmark comes from
                    // the screen before it. For example, item 120 gives bookmark and percent for
                    // screen 119.
                    if (recom) {
                        currentScreenIndex -= 1;
                    }
                    WKBookmark bookmark = layoutManager.bookmarkFrom(currentScreenIndex, false);
                    bookmark = BookEntityHelper.adjustBookmark(bookmark);
                    float percent = ChargeManeger.getInstance().getReadProgress(currentScreenIndex);
                    if (percent > 100f)
                        percent = 100f;
                    LogUtil.logVerbose("BDReaderActivity", "percent:" + percent);
                    if (historyEventListener != null) {
                        historyEventListener.onHistoryProgressChanged(this, bookmark, percent);
                    }
                }
            }
        }
    }

    /**
     * Handles event 10080. The target is lastBookmark, or the history bookmark when lastBookmark
     * is null.
     */
    private void restoreBookmark(int progress) {
        WKBookmark bookmark = lastBookmark == null ? (historyEventListener == null ? null : historyEventListener.findHistoryBookmark(this, book.mUri)) : lastBookmark;
        int screenIndex = layoutManager.requestToBookmark(bookmark);
        fullPagingCompleted = false;
        pendingPageJump = false;
        // A positive progress value means paging has finished. Only then does it mark full paging
        // complete, jump without animation, stop the layout timer and record the target. Zero or
        // less leaves both flags false.
        if (progress > 0) {
            fullPagingCompleted = true;
            jumpToScreen(screenIndex, progress, false);
            layoutTimer.stop();
            targetScreenIndex = progress;
        }
        // Fonts are refreshed whether or not a jump happened.
        if (fontEventListener != null) {
            fontEventListener.refreshFonts();
        }
    }

    /**
     * Walks only the attached pager children. Children that getRootViewAt does not return as
     * BDReaderRootView, such as ad pages, are skipped.
     */
    private void updateTheme() {
        int count = viewPager == null ? 0 : viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            BDReaderRootView rootView = getRootViewAt(i);
            if (rootView == null) {
                continue;
            }
            rootView.updateTheme();
        }
    }

    /**
     * Tapping the loading overlay toggles the menu, so the reader stays usable while a layout is
     * loading.
     */
    private View.OnClickListener progressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (menu == null || menuContainer == null) {
                return;
            }
            if (menu.isMenuShowing()) {
                menu.hideMenu();
                menuContainer.setVisibility(View.GONE);
            } else {
                menu.attachHeaderLayout(menuContainer);
            }
        }
    };

    private void updateFooterViews() {
        int count = viewPager == null ? 0 : viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            BDReaderRootView rootView = getRootViewAt(i);
            if (rootView == null) {
                continue;
            }
            rootView.updateFooter();
        }
    }

    /**
     * The pager helper reports reaching the last page, and the position is saved at that point.
     */
    private BDReaderViewPagerHelper.IViewPagerListener viewPagerListener = new BDReaderViewPagerHelper.IViewPagerListener() {

        @Override
        public void onLastPage() {
            saveReadingProgress();
        }
    };

    /**
     * Only the scroll path does work. jumpToScreen passes false, so there the call only checks the
     * layout manager.
     */
    public void setReadingProgress(int screenIndex, boolean isScroll) {
        LogUtils.e("miaoping", "miaoping setReadingProgressCurrent");

        if (layoutManager == null) {
            return;
        }
        if (isScroll) {
            // A false result shows the overlay with that page's chapter title. A true result with
            // the screen's ldf data not ready leads to the missing-file handling below.
            boolean bRecommandPage = layoutManager.setCurrentScreen(screenIndex, fullPagingCompleted);

            // When the engine reports its lock as ready, touches and flip timers are stopped until
            // hideProgressBar unlocks them.
            boolean specialReady = layoutManager.getEngineLockReady();
            if (specialReady) {
                lockTouch();
            }

            boolean isAvailable = layoutManager.ldfReady(screenIndex);
            if (!bRecommandPage) {
                showChapterProgressBar(false, ChargeManeger.getInstance().getChapterOfPage(screenIndex));
            } else if (!isAvailable) {
                // The file to fetch depends on the turn direction. If it is missing locally, the
                // tappable empty view appears. Otherwise a plain loading overlay waits for it.
                boolean next = layoutManager.isTurnToNext(screenIndex);
                int fileIndex = layoutManager.getPartialNextFileIndex(next);
                boolean fileAvailable = layoutManager.isSpecialFileExists(fileIndex);
                if (!fileAvailable) {
                    LogUtils.e("miaoping", "miaoping showEmptyView ");
                    showEmptyView(fileIndex, next);
                } else {
                    showProgressBarWithBookmark(false, null);
                }
            }
        }
    }

    /**
     * Forwards the page view a pager page reports, with its screen index, to the reader listener.
     */
    public void setCurrentPageListener(int screenIndex, View view) {
        if (readerEventListener != null) {
            readerEventListener.onViewAction(screenIndex, view);
        }
    }

    /**
     * Discards its argument. Event 10020, event 10010 and initialPageLoad call it, with no effect.
     */
    private void ignoreProgress(int progress) {}

    private void initialPageLoad() {
        ignoreProgress(100);
    }

    /**
     * Handed to the LayoutManager constructor in InitAsyncTask, so page content and chapter
     * readiness come from the host app.
     */
    public interface OnReadContentListener {

        public String getPageContent(int index, String[] rects, boolean translate) throws Exception;

        public boolean isChapterLoaded(int startBookmarkId, String endBookmarkId);
    }

    public interface OnEpubContentListener {

    }

    /**
     * The bottom ad is attempted here once, until resetPageState re-arms it. The guide page is
     * requested with animation only if the overlay was visible just before it was hidden.
     */
    public void hideProgressBar() {
        LogUtils.e("miaoping", "miaoping hideProgressBar");
        if (bottomAdEnabled) {
            showBottomAdIfNeeded();
        }
        boolean show = false;
        if (progressBarLayout.getVisibility() == View.VISIBLE) {
            show = true;
        }
        if (null != progressBarLayout) {
            loadingView.stop();
            progressBarLayout.setVisibility(View.GONE);
            // The container's click listener is removed and touch input unlocked, undoing
            // lockTouch from setReadingProgress.
            readerContainer.setOnClickListener(null);
        }
        unlockTouch();
        showGuidePage(show);
    }

    public void showGuidePage(boolean withAminimation) {
        // The guide is shown only when a common view interface is set, its key has not been stored
        // yet, and the animation flag is true.
        if (BDReaderActivity.commonViewInterface != null && !BDReaderActivity.commonViewInterface.hasMessage(Constantkey.guideShowKey) && withAminimation == true) {
            guideRequired = true;
            // Shown 800 ms later. The guide page is built once per activity, and tapping it hides
            // it and stores the key, so it does not appear again.
            readerContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (guidePage == null) {
                        guidePage = new BDReaderGuidePage(BDReaderActivity.this);
                        guidePage.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (guidePage != null) {
                                    guidePage.hide(readerContainer);
                                }
                                if (BDReaderActivity.commonViewInterface != null) {
                                    BDReaderActivity.commonViewInterface.showMessage(Constantkey.guideShowKey, true);
                                }
                            }
                        });
                    }
                    if (guidePage != null) {
                        guidePage.show(readerContainer);
                    }
                }
            }, 800);
        }
    }

    /**
     * Shows the loading overlay with a free-text label. A null text hides the label instead of
     * leaving it empty.
     */
    public void showProgressBar(String text) {
        LogUtils.e("miaoping", "miaoping showProgressBar3");
        if (null != progressBarLayout) {
            progressBarLayout.bringToFront();
            // The menu container is raised after the overlay, so an open menu stays above the
            // loading screen.
            if (null != menuContainer) {
                menuContainer.bringToFront();
            }
            progressBarLayout.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())));
            progressBarLayout.setVisibility(View.VISIBLE);
            boolean nightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
            if (nightMode) {
                loadingView.setBgColor(Color.parseColor("#1a1d24"));
            } else {
                loadingView.setBgColor(Color.WHITE);
            }
            loadingView.start();

            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                if (text != null) {
                    progressText.setText(text);
                } else {
                    progressText.setText("");
                    progressText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * @param flag     未使用
     * @param bookmark 用其内容作为进度提示文字
     */
    private void showProgressBarWithBookmark(boolean flag, WKBookmark bookmark) {
        // Same overlay as showProgressBar, but the label is the bookmark's content. A null
        // bookmark or empty content hides the label.
        LogUtils.e("miaoping", "miaoping showProgressBar2");
        if (null != progressBarLayout) {
            progressBarLayout.bringToFront();
            if (null != menu) {
                menuContainer.bringToFront();
            }
            boolean nightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
            if (nightMode) {
                loadingView.setBgColor(Color.parseColor("#1a1d24"));
            } else {
                loadingView.setBgColor(Color.WHITE);
            }
            progressBarLayout.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())));
            progressBarLayout.setVisibility(View.VISIBLE);
            loadingView.start();

            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                if (null != bookmark && !TextUtils.isEmpty(bookmark.getContent())) {
                    progressText.setText(bookmark.getContent());
                } else {
                    progressText.setText("");
                    progressText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The click listener is replaced on each call, so the latest file index and direction win. A
     * fast repeat tap, or a tap while the overlay is already up, is ignored.
     */
    private void showEmptyView(final int fileIndex, final boolean pageMode) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.bringToFront();
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WidgetsUtil.isFastClick()) {
                        return;
                    }
                    if (isProgressBarShowing()) {
                        return;
                    }
                    showProgressBar("文件下载中...");
                    // The direction flag picks the dialog type passed to onFileLacking: 2 for true
                    // and 0 for false.
                    if (pageMode) {
                        onFileLacking(fileIndex, 2);
                    } else {
                        onFileLacking(fileIndex, 0);
                    }
                }
            });
        }
    }

    /**
     * Only hides the empty view. Its click listener stays until the next showEmptyView replaces
     * it.
     */
    private void hideEmptyView() {
        if (emptyView != null) {
            LogUtils.e("miaoping", "miaoping hideEmptyView");
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Same overlay again, labelled with the chapter's title. A null chapter or empty title hides
     * the label.
     */
    private void showChapterProgressBar(boolean empty, ChapterInfoModel chapterInfoModel) {
        LogUtils.e("miaoping", "miaoping showProgressBar1");
        if (null != progressBarLayout) {
            progressBarLayout.bringToFront();
            if (null != menu) {
                menuContainer.bringToFront();
            }

            boolean nightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
            if (nightMode) {
                loadingView.setBgColor(Color.parseColor("#1a1d24"));
            } else {
                loadingView.setBgColor(Color.WHITE);
            }
            loadingView.start();
            progressBarLayout.setBackgroundColor(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())));
            progressBarLayout.setVisibility(View.VISIBLE);
            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                if (null != chapterInfoModel && !TextUtils.isEmpty(chapterInfoModel.title)) {
                    progressText.setText(chapterInfoModel.title);
                } else {
                    progressText.setText("");
                    progressText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Broadcasts go to visible root views right away and to the adapter for pages built later. The
     * cached fields cover an adapter that does not exist yet.
     */
    private PhoneStateManager.OnPhoneStateChangedListener phoneStateListener = new PhoneStateManager.OnPhoneStateChangedListener() {
        @Override
        public void onPhoneStateChanged(String action, PhoneStateModel model) {
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                currentTimeMillis = model.getTimeValue();
                updateTime(currentTimeMillis);
                if (pagerAdapter != null) {
                    pagerAdapter.setStartTime(currentTimeMillis);
                }
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                batteryLevel = model.getBatteryValue();
                updateBattery(batteryLevel);
                if (pagerAdapter != null) {
                    pagerAdapter.setBatteryLevel(batteryLevel);
                }
            }
        }
    };

    /**
     * Back is not consumed here and returns false, because onKeyUp handles it. The counter is
     * incremented before any early return, so onKeyUp can match this press.
     */
    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        boolean ret = false;
        keyPressCount++;
        if (viewPager == null) {
            return ret;
        }
        // With volume page turning turned off, every non-back key goes to the platform.
        if (!volumePageTurn && keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The menu key toggles the menu. The volume keys are consumed whether or not they turn a
        // page.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // A page turns only when the flag is set, no notice card is shown and the pager is
            // idle. Otherwise an open notice card is closed instead.
            if (volumeDownEnabled && (noticeCardView == null || !noticeCardView.isShown()) && viewPager.isIdle()) {
                volumeDownEnabled = false;
                viewPager.gotoNextPage();
            } else {
                if (noticeCardView != null && noticeCardView.isShown()) {
                    noticeCardView.hide();
                }
            }
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volumeUpEnabled && (noticeCardView == null || !noticeCardView.isShown()) && viewPager.isIdle()) {
                volumeUpEnabled = false;
                viewPager.gotoPrePage();
            } else {
                if (noticeCardView != null && noticeCardView.isShown()) {
                    noticeCardView.hide();
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * A release without a counted press is consumed and does nothing, so a back key pressed on
     * another screen does not close this one.
     */
    @Override
    public boolean onKeyUp(int keyCode,
                           KeyEvent event) {
        boolean ret = true;
        if (keyPressCount > 0) {
            keyPressCount--;
        } else {
            return ret;
        }
        if (viewPager == null) {
            return false;
        }
        if (!volumePageTurn && keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        // The flag is set again 50 ms after release, so the next press can turn a page. Repeats of
        // a held key find it cleared.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeDownEnabled = true;
                }
            }, 50);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeUpEnabled = true;
                }
            }, 50);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && paused == false) {
            // Back is ignored while paused. With the menu open, it either stops the reader, when
            // backNavigating is set, or just hides the menu. The flag is cleared either way.
            if (menu != null && menu.isMenuShowing()) {
                if (isBackNavigating()) {
                    if (readerEventListener != null) {
                        readerEventListener.onReaderStop();
                    }
                } else {
                    menu.hideMenu();
                    menuContainer.setVisibility(View.GONE);
                }
                setBackNavigating(false);
            } else if (noticeCardView.isShown()) {
                noticeCardView.hide();
            } else {
                // With no menu and no notice card, back hides the overlay and then either tells
                // the reader listener or finishes.
                hideProgressBar();
                if (readerEventListener != null) {
                    readerEventListener.onReaderResume();
                } else {
                    finish();
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean isBackNavigating() {
        return backNavigating;
    }

    public void setBackNavigating(boolean backNavigating) {
        BDReaderActivity.backNavigating = backNavigating;
    }

    /**
     * pageCount is not read. Negative screen indices skip the pager move, but progress and footers
     * still refresh and the reader listener is told.
     */
    public void jumpToScreen(int screenIndex, int pageCount, boolean animate) {
        if (pagerAdapter != null) {
            // Marks an ad as pending on the adapter before the pager moves.
            pagerAdapter.setPendingAd(true);
        }
        if (screenIndex >= 0) {
            setReadingProgress(screenIndex, false);
            viewPager.setCurrentItem(screenIndex, animate);
        }
        // Only animated jumps redraw the root views here. Non-animated jumps rely on the pager's
        // own page creation.
        if (animate) {
            refreshRootViews(animate);
        }
        // Loading state is shown while full paging has not completed.
        applyReaderState(!fullPagingCompleted);
        refreshReaderReminders();
        updateFooterViews();
        if (readerEventListener != null) {
            readerEventListener.onScreenJumped(this, book.mUri);
        }
    }

    /**
     * Forwards the end of a page change to the layout manager, and pauses the listen-book manager
     * if one exists.
     */
    public void finishPageChange() {
        if (layoutManager != null) {
            layoutManager.finishPageChange();
        }
        if (listenBookManager != null) {
            listenBookManager.onActivityPause();
        }
    }

    /**
     * The uri is not used. Each root view receives the same params table and decides on its own
     * whether it applies.
     */
    private void dispatchRootViewEvent(String uri, Hashtable<Object, Object> params) {
        if (viewPager != null) {
            int childCount = viewPager.getChildCount();
            BDReaderRootView rootView = null;
            for (int i = 0; i < childCount; i++) {
                rootView = getRootViewAt(i);
                if (rootView != null) {
                    rootView.handleEvent(params);
                }
            }
        }
    }

    /**
     * Stops the timer started in openLayoutBook. Progress and footers refresh only once the pager
     * adapter exists.
     */
    public void onLayoutComplete(LayoutEventType eventType) {

        layoutTimer.stop();
        if (pagerAdapter != null) {
            applyReaderState(!fullPagingCompleted);
            updateFooterViews();
        }

    }

    /**
     * Overlays the current page's chapter title while layout runs, only once the adapter exists.
     */
    public void onLayoutLoading(LayoutEventType eventType) {
        if (pagerAdapter != null) {
            LogUtils.e("miaoping", "miaoping onLoading");
            showChapterProgressBar(true, ChargeManeger.getInstance().getChapterOfPage(currentScreenIndex));
            applyReaderState(!fullPagingCompleted);
        }

    }

    /**
     * Returns false only when the current screen's root view could not flip, meaning it has no
     * page ready yet. A null pager counts as success.
     */
    public boolean refreshRootViews(boolean isSearchMode) {
        applyBackgroundColor();

        if (viewPager == null) {
            return true;
        }
        BDReaderRootView rootView = null;
        int childCount = viewPager.getChildCount();
        boolean flipRequested = true;
        // Walks children from last to first. A child more than 3 screens from the current one, for
        // example 14 while the current is 10, gives |10-14| = 4, hides the overlay and returns
        // true at once.
        for (int i = childCount - 1; i >= 0; i--) {
            rootView = getRootViewAt(i);
            if (rootView != null) {
                //子页面的对应的screen的index
                if (Math.abs(currentScreenIndex - rootView.getScreenIndex()) > 3) {
                    LogUtil.logVerbose("BDReaderActivity", "requestLayout error index");
                    hideProgressBar();
                    return true;
                }
            }
            if (rootView != null) {
                // A successful flip means the page is drawn, so the overlay is hidden and the
                // footer updated. Backgrounds are refreshed whether the flip worked or not.
                if (rootView.flipPage(isSearchMode)) {
                    hideProgressBar();
                    rootView.updateFooter();
                } else if (rootView.getScreenIndex() == currentScreenIndex) {
                    LogUtil.logVerbose("BDReaderActivity", "requestLayout error too fast");
                    flipRequested = false;
                }
                rootView.updateBackground();
            }
        }
        return flipRequested;
    }

    /**
     * The first argument becomes the adapter's preload count and the second its page count. The
     * same two values go into the static ready fields.
     */
    protected void setScreenRange(int startIndex, int count) {
        if (pagerAdapter != null) {
            pagerAdapter.setPreloadCount(startIndex);
            pagerAdapter.setPageCount(count);
        }
        readyStartIndex = startIndex;
        readyEndIndex = count;
    }

    protected void setPreviewRange(int firstIndex, int lastIndex) {
        previewStartIndex = firstIndex;
        previewEndIndex = lastIndex;
    }

    /**
     * Without a layout manager the real screen index is returned as it is.
     */
    public int getViewGroupScreenIndex(int realScreenIndex) {
        if (layoutManager != null) {
            return layoutManager.getViewGroupScreenIndexFromRealScreen(realScreenIndex);
        }
        return realScreenIndex;
    }

    /**
     * Does nothing when the container is not bound yet. Without refresh, only the container colour
     * changes.
     */
    public void setBackgroundColorAndRefresh(int color, boolean refresh) {
        if (readerContainer != null) {
            readerContainer.setBackgroundColor(color);
            if (refresh) {
                refreshRootViews(true);
                updateTheme();
            }
        }
    }

    /**
     * Animated move followed by a redraw of the root views. The static index is set by the caller,
     * as events 10030 and 10031 do.
     */
    public void scrollToScreen(int screenIndex) {
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(screenIndex, true);
        refreshRootViews(true);
    }

    /**
     * Also updates the global night-mode state as a side effect, so it must not run when that
     * state should stay as it is.
     */
    private WKLayoutStyle buildLayoutStyle() {
        BDReaderState.nightMode = BDReaderState.isNightMode = BDReaderBrightnessManager.isNightMode(getApplicationContext());

        setBackgroundColorAndRefresh(Color.parseColor(ReaderConfigHelper.getBgColor(getApplicationContext())), false);

        BDBookTheme theme = BDBookThemeManager.getInstance(this).getTheme(this);
        int screenWidth = DeviceUtils.getScreenWidth(this);
        int screenHeight = DeviceUtils.getScreenHeight(this);

        // Uses the measured container height once layout has run. Before that, the full screen
        // height is used.
        if (readerContainer != null && readerContainer.getHeight() > 0) {
            screenHeight = DeviceUtils.getContentHeight(this, readerContainer.getHeight());
        }
        // -1 when the book or its file list is missing, otherwise the number of files.
        int screenReconstruct = -1;
        if (book != null && book.mFiles != null) {
            screenReconstruct = book.mFiles.length;
        }
        if (theme == null) {
            return null;
        }

        // The bottom margin is the ad height when an ad shows at the current screen, otherwise 70.
        boolean isCurrentShown = ReadAdController.getInstance().isAdShownAt(currentScreenIndex, hasAdditionJson());

        final int headerHeight = 70;
        final int footerHeight = 70;
        int bottomHeight = isCurrentShown ? (int) DeviceUtils.toPixels(BDReaderApplication.getInstance().getApplicationContext(), (int) getResources().getDimension(R.dimen.bdreader_bottom_ad_height)) : footerHeight;

        // Example: a screen 1080 wide and 1920 high, without an ad, gives 1920 - 70 - 70 = 1780 of
        // content height and 1080 - 24 - 24 = 1032 of content width.
        int contentHeight = screenHeight - headerHeight - bottomHeight;
        int topStatusHeight = 0;
        if (holeScreenEnabled && holeScreenPaddings != null && holeScreenPaddings.length == 2) {
            topStatusHeight = (int) DeviceUtils.toPixels(getApplicationContext(), holeScreenPaddings[1]);
        }

        int PaddingLeft = 24;
        int PaddingRight = 24;

        WKLayoutStyle layoutStyle = new WKLayoutStyle(screenWidth, screenHeight,
                screenWidth - PaddingLeft - PaddingRight, contentHeight,
                PaddingLeft, headerHeight, ScreenUtils.getDensity(), topStatusHeight, 0, 0, 0,
                theme.getLineSpacing(), theme.getParagraphSpacing(), theme.getKerning(),
                theme.getFontFamily(), theme.getFontScale(), theme.getBackgroundColor(), screenReconstruct, isCurrentShown, titleStyleJson);
        return layoutStyle;
    }

    /**
     * Receives the layout manager's events, registered by code in InitAsyncTask. obj is cast to a
     * Hashtable keyed by integer codes, and toInt turns missing or non-numeric entries into 0.
     */
    private EventHandler eventHandler = new EventHandler() {
        @Override
        public void onEvent(int what, Object obj) {
            Hashtable<Object, Object> hashtable = (Hashtable<Object, Object>) obj;
            switch (what) {
                case 10020:
                    if (!fullPagingCompleted) {
                        ignoreProgress(toInt(hashtable.get(10060)));
                    }
                    break;
                // A non-negative screen marks paging complete and arms the pending jump. When
                // asked to relayout, it waits for the layout thread and then lays out at that real
                // screen index.
                case 10010: {
                    int screen = toInt(hashtable.get(10020));
                    boolean relayout = (Boolean) hashtable.get(10440);
                    if (screen >= 0 && layoutManager != null) {
                        fullPagingCompleted = true;
                        pendingPageJump = true;
                        targetScreenIndex = toInt(hashtable.get(10060));
                        ignoreProgress(targetScreenIndex);
                        layoutManager.setFullPagingCompletedState(fullPagingCompleted);
                        if (relayout) {
                            layoutManager.waitLayoutThreadCanRuning();
                            layoutManager.requestToLayoutWithRealScreenIndex(screen, false);
                        }
                    }
                    break;
                }
                // Moves the static index first. A pending jump becomes jumpToScreen with the
                // target count, and otherwise the pager scrolls. The full paging thread is then
                // started from the UI thread.
                case 10030:
                    currentScreenIndex = toInt(hashtable.get(10020));

                    if (pendingPageJump) {
                        pendingPageJump = false;
                        readyEndIndex = targetScreenIndex;
                        boolean isSearchMode = (Boolean) hashtable.get(10440);
                        jumpToScreen(currentScreenIndex, readyEndIndex, isSearchMode);
                    } else {
                        scrollToScreen(currentScreenIndex);
                    }

                    if (layoutManager != null) {
                        layoutManager.startFullPagingThreadFromUI();
                    }
                    break;
                // Moves to the given screen with an animated scroll and no jump bookkeeping.
                case 10031:
                    currentScreenIndex = toInt(hashtable.get(10020));
                    scrollToScreen(currentScreenIndex);
                    break;
                case 10070:
                    onLayoutLoading(LayoutEventType.TYPE_LAYOUTING);
                    break;
                case 10090:
                    onLayoutComplete(LayoutEventType.TYPE_LAYOUTCOMPLETE);
                    break;
                // The screen index is already the view-group index (the layout manager converts it
                // as the page is drawn), so root views receive the converted index, not the real one.
                // The event is forwarded only when that screen is ready to draw.
                case 10110: {
                    String uri = "";
                    if (hashtable.containsKey(10170)) {
                        uri = (String) hashtable.get(10170);
                    }
                    int screenIndex = toInt(hashtable.get(10020));
                    if (layoutManager == null || layoutManager.getDrawReadyState(screenIndex)) {
                        dispatchRootViewEvent(uri, hashtable);
                    }
                    break;
                }
                // Passes the missing file's index and the dialog type straight to onFileLacking.
                case 10130:
                    onFileLacking(toInt(hashtable.get(10160)), toInt(hashtable.get(10520)));
                    break;
                case 10132:
                    break;
                case 10080:
                    restoreBookmark(toInt(hashtable.get(10060)));
                    break;
                // Only after full paging. If a retry is allowed, the cached layout for the URI is
                // dropped and the book reloaded without resetting the retry counter, so canRetry
                // decides when to stop.
                case 10121:
                    if (!fullPagingCompleted) {
                        break;
                    }
                    if (layoutManager != null && layoutManager.canRetry()) {
                        if (book != null) {
                            layoutManager.remove(book.mUri);
                        }
                        reloadBook(false);
                    } else {
                        logIgnored("BDReaderActivity", "layout error,can not fix it!!!");
                    }
                    break;
                // Handled only before full paging. It moves to the reported screen.
                case 10160:
                    if (!fullPagingCompleted) {
                        goToScreen(toInt(hashtable.get(10020)), toInt(hashtable.get(10060)));
                    }
                    break;
                case 10131:
                    LogUtil.logDebug("BDReaderActivity", "parseFile error!");
                    hideProgressBar();
                    break;
                case 10122:
                    LogUtil.logDebug("BDReaderActivity", "sdf error");
                    hideProgressBar();
                    break;
                // The first flag shows or hides the loading overlay, and the second hides the
                // empty view.
                case 10180: {
                    boolean isActive = (Boolean) hashtable.get(10450);
                    boolean isEnd = (Boolean) hashtable.get(10451);
                    if (isActive) {
                        showProgressBarWithBookmark(false, null);
                    } else {
                        hideProgressBar();
                    }
                    if (isEnd) {
                        hideEmptyView();
                    }
                    break;
                }
                case 10190:
                    break;
                // Before full paging the range comes from this event. Afterwards the event is
                // ignored.
                case 10300:
                    if (!fullPagingCompleted) {
                        setScreenRange(toInt(hashtable.get(10600)), toInt(hashtable.get(10700)));
                    }
                    break;
                case 10400:
                    setPreviewRange(toInt(hashtable.get(10600)), toInt(hashtable.get(10700)));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes the global loading flag before the root views refresh, because refreshProgress reads
     * it.
     */
    private void applyReaderState(boolean loading) {
        if (viewPager == null) return;
        BDReaderState.layoutLoading = loading;
        int length = viewPager.getChildCount();
        for (int i = 0; i < length; i++) {
            BDReaderRootView rootView = getRootViewAt(i);
            if (rootView != null) {
                rootView.refreshProgress();
            }
        }
        noOpUpdate();
    }

    /**
     * An empty book URI, or a file index past the end, goes back to the layout manager as a
     * prepare error instead of a prompt. With 5 files, index 5 is past the end.
     */
    public void onFileLacking(int fileIndex, int dialogType) {
        if (TextUtils.isEmpty(book.mUri)) {
            if (layoutManager != null) {
                layoutManager.filePreparedError();
            }
            return;
        }
        if (fileIndex >= book.mFiles.length) {
            if (layoutManager != null) {
                layoutManager.filePreparedError();
            }
            return;
        }
        LogUtil.logError("miaoping", "miaoping onLackOfFile fileIndex = " + fileIndex);
        // The reader listener shows the download dialog. Without one, nothing happens and the
        // layout manager is not told.
        if (readerEventListener != null) {
            readerEventListener.onDialogAction(this, book.mUri, fileIndex, book.mFiles, dialogType);
        }
    }

    /**
     * Also stops the pager's flip timers. unlockTouch does not restart them.
     */
    public void lockTouch() {
        if (viewPager != null) {
            viewPager.setForbitTouch(true);
            viewPager.stopFlipTimers(true);
        }
    }

    public void unlockTouch() {
        if (viewPager != null) {
            viewPager.setForbitTouch(false);
        }
    }

    /**
     * This method and the next pass a file's download result back into the layout manager. Both do
     * nothing before the manager exists.
     */
    public void onFilePrepared(String uri, String title, int state, int fileIndex) {
        if (layoutManager != null) {
            layoutManager.filePrepared(uri, title, state, fileIndex);
        }
    }

    public void onFilePreparedFail(String uri, String title, int state, int fileIndex) {
        if (layoutManager != null) {
            layoutManager.filePreparedFail(uri, title, state, fileIndex);
        }
    }

    /**
     * Returns null when either the layout manager or the pager is missing.
     */
    public WKBookmark getBookmark(boolean forSave) {
        return layoutManager != null && viewPager != null ? layoutManager.bookmarkFrom(currentScreenIndex, forSave) : null;
    }

    public WKBookmark getBookmarkForSave() {
        return getBookmark(true);
    }

    public WKBookmark getEndBookmark() {
        return layoutManager != null ? layoutManager.endBookmarkFrom(currentScreenIndex) : null;
    }

    public WKBookmark getCurrentBookmark() {
        return layoutManager != null ? layoutManager.getCurrentBookmark() : null;
    }

    @Override
    public List<ContentChapter> getChapters() {
        // Chapters come from the reader listener. Without a book or listener the catalog gets
        // null.
        return book != null && readerEventListener != null ? readerEventListener.loadChapters(this, book.mUri) : null;
    }

    /**
     * The layout manager gets the converted bookmark. The listener gets the chapter's own
     * bookmark.
     */
    @Override
    public void onChapterSelected(ContentChapter chapter) {
        if (chapter != null && book != null) {
            WKBookmark bookmark = BookEntityHelper.revertBookmark(book.canReadWhole, chapter.getBookmark(), true);
            if (layoutManager != null) {
                int screenIndex = layoutManager.requestToBookmark(bookmark);
                // A result of -1 means the bookmark could not be resolved, so the listener is not
                // notified. Without a layout manager the listener is still notified.
                if (screenIndex != -1) {
                    LogUtils.e("miaoping", "miaoping onCatalogPositionSelected");
                    showChapterProgressBar(false, ChargeManeger.getInstance().getChapterOfBookmark(chapter.getBookmark()));
                } else {
                    return;
                }
            }
            if (readerEventListener != null) {
                readerEventListener.onBookmarkSelected(this, chapter.getBookmark());
            }
        }
    }

    @Override
    public void onDownloadFinished() {
        if (fontEventListener != null) {
            fontEventListener.onFontChanged(BDReaderActivity.this);
        }
    }

    public boolean isProgressBarShowing() {
        return progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Opening is scheduled on the main thread through FunctionalThread. The captured menu
     * reference keeps a later release from nulling it mid-run, and exceptions are printed.
     */
    public void toggleMenu() {
        if (menu == null || menuContainer == null) return;
        ServiceTransfer.$().getCtj().addAct("reader_set_click");
        if (menu.isMenuShowing()) {
            menu.hideMenu();
            menuContainer.setVisibility(View.GONE);
        } else {
            final BDReaderMenuInterface.IBDReaderMenu menuRef = menu;
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != menuRef) {
                            menuRef.setMenuMode(currentScreenIndex);
                            menuRef.attachHeaderLayout(menuContainer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).onMainThread().execute();
        }
    }

    /**
     * Exact class match, so subclasses are not returned. A missing child or a null pager throws
     * inside the try, which is printed and gives null.
     */
    public BDReaderRootView getRootViewAt(int index) {
        BDReaderRootView locatedRootView = null;
        try {
            if (viewPager.getChildAt(index).getClass().equals(BDReaderRootView.class))
                locatedRootView = (BDReaderRootView) viewPager.getChildAt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locatedRootView;
    }

    /**
     * Pushes the minute tick into each attached root view. Pages created later get it from the
     * adapter.
     */
    private void updateTime(long currentTimeMillis) {
        if (viewPager == null) return;
        int length = viewPager.getChildCount();
        for (int i = 0; i < length; i++) {
            BDReaderRootView readerView = getRootViewAt(i);
            if (readerView != null) {
                readerView.setTime(currentTimeMillis);
            }
        }
    }

    private void updateBattery(float battery_level) {
        if (viewPager == null) return;
        int length = viewPager.getChildCount();
        for (int i = 0; i < length; i++) {
            BDReaderRootView rootView = getRootViewAt(i);
            if (rootView != null) {
                rootView.setBattery(battery_level);
            }
        }
    }

    /**
     * Asks each attached root view to recompute its reminder visibility after menu, settings or
     * jump changes.
     */
    private void refreshReaderReminders() {
        if (null == viewPager) {
            return;
        }

        int length = viewPager.getChildCount();
        for (int i = 0; i < length; i++) {
            BDReaderRootView view = getRootViewAt(i);
            if (null != view) {
                view.setReaderReminderVisibility();
            }
        }
    }

    private void noOpUpdate() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent;
        try {
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception in the view tree is printed and the event reported as consumed, so the
            // activity does not crash on it.
            dispatchTouchEvent = true;
        }
        return dispatchTouchEvent;
    }

    /**
     * The menu must be non-null. Since applyNightMode uses pullRefreshPager, this has to be called
     * after bindViews has run.
     */
    public void setMenu(BDReaderMenuInterface.IBDReaderMenu menu) {
        this.menu = menu;
        this.menu.setHoleScreenBarHightPadding(statusBarHeight);
        applyNightMode(BDReaderBrightnessManager.isNightMode(getApplicationContext()));
    }

    public BDReaderMenuInterface.IBDReaderMenu getMenu() {
        return this.menu;
    }

    /**
     * Saving first gives the history listener the current position, and the reload, which has no
     * bookmark, restores from history.
     */
    public void refreshAfterSettings() {
        refreshReaderReminders();
        saveReadingProgress();
        reloadBook(true);
    }


    private BDReaderMenuInterface.OnMenuClickListener menuClickListener = new BDReaderMenuInterface.OnMenuClickListener() {
        @Override
        public void onDownloadClick(final ICallback callback) {
            // Uses the shared ReaderController's book entity rather than this activity's WKBook.
            // Without one nothing happens and the callback is not called.
            BookEntity book = ReaderController.getInstance().getBookEntity();
            if (book == null) return;
            BusinessTransfer.$().getAction().addToDesk(book, new IActionInterface.OnActionCallback() {
                @Override
                public void onResult(boolean success) {

                    // Shows a success or failure toast, then passes the result to the menu's
                    // callback as onSuccess(0) or onFail(-1).
                    YdProToastUtils.showToastResId(success ? R.string.reader_add_bookshelf_success : R.string.reader_add_bookshelf_failed);
                    if (success) {
                        callback.onSuccess(0, null);
                    } else {
                        callback.onFail(-1, null);
                    }
                }
            });

        }

        @Override
        public void onReturnClick() {
            BookEntity book = ReaderController.getInstance().getBookEntity();
            if (book == null) return;
            ARouter.getInstance().build("/bookdetail/page").withString("docId", book.pmBookId).navigation();
        }

        @Override
        public void onFontClick() {
            if (readerEventListener != null) {
                readerEventListener.onReaderDestroy(BDReaderActivity.this);
            }
        }

        // Applies the mode, then redraws root views so open pages switch colours.
        @Override
        public void onNightModeChanged(boolean isNight) {
            applyNightMode(isNight);
            refreshRootViews(true);
        }


        // Logs a stats event and routes to the voice catalog with the book id, only when the book
        // has an id.
        @Override
        public void onCatalogClick() {
            if (book != null && book.getmBookId() != null) {
                ServiceTransfer.$().getCtj().addAct("listenbook_read_listen_book_click", "place_id", book.getmBookId());
                ARouter.getInstance().build("/mediaplayer/voiceCatalog").withString("docId", book.getmBookId()).navigation(BDReaderActivity.this);
            }
        }

        @Override
        public void onBookmarkClick() {
            if (readerEventListener != null) {
                if (book != null) {
                    readerEventListener.onChapterChanged(BDReaderActivity.this, book.mUri);
                }
            }
        }
    };


    /**
     * The immersive flags are applied again on each focus change, since dialogs and the system UI
     * can reset them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DeviceUtils.setImmersiveWindow(getWindow());
        super.onWindowFocusChanged(hasFocus);
    }

    private static final String PREFERENCE_KEY_TOUCH_PAGE_TURN = "volumn_for_page";

    /**
     * Defaults to true, so volume keys turn pages until the preference is turned off.
     */
    private void loadVolumeKeySetting() {
        volumePageTurn = BDReaderPreferenceHelper.getInstance(this).getBoolean(PREFERENCE_KEY_TOUCH_PAGE_TURN, true);
    }

    /**
     * The mode is persisted, mirrored into both global flags, and pushed to the menu, pager,
     * themes, ads and bottom ad shadow. pullRefreshPager must be bound before this runs.
     */
    private void applyNightMode(boolean isNightMode) {
        BDReaderBrightnessManager.setNightMode(this, isNightMode);
        BDReaderState.nightMode = BDReaderState.isNightMode = isNightMode;
        if (menu != null) {
            menu.setNight(isNightMode);
        }
        pullRefreshPager.setNightModel(isNightMode);
        updateTheme();
        ReadAdController.getInstance().onVisibilityChanged(BDReaderState.nightMode);
        BottomAdShadowManager.getInstance().setShadowVisible(isNightMode, bottomAdContainer);
    }

    /**
     * The last valid level index. For example, 7 font sizes give a maximum level of 6.
     */
    private int getMaxFontLevel() {
        return BDBookThemeManager.getFontSizeCount() - 1;
    }

    public static void setHoleScreenEnabled(boolean showOnHoleScreen) {
        holeScreenEnabled = showOnHoleScreen;
    }

    public static void setHoleScreenPaddings(int[] paddings) {
        holeScreenPaddings = paddings;
    }

    private String loadTitleStyleJson() {
        String styleJson = "";
        String styleJsonPath = BDBookThemeManager.getDefineStylePath();
        int index = styleJsonPath.indexOf("assets://");
        if (0 == index) {
            styleJson = FileUtil.readAssetText(getApplicationContext(), styleJsonPath.substring(9));
        } else {
            index = styleJsonPath.indexOf("file://");
            if (0 == index) {
                styleJson = FileUtil.readFileText(styleJsonPath.substring(7));
            } else {
                styleJson = FileUtil.readFileText(styleJsonPath);
            }
        }

        styleJson = buildTitleStyleJson(styleJson);
        return styleJson;
    }

    /**
     * Reduces the theme's style JSON to {"titlesytle": chosen style}. Parse errors leave the empty
     * string. A missing style key gives "{}".
     */
    private String buildTitleStyleJson(String styleJson) {
        String newJson = "";
        if (styleJson != null && styleJson != "") {
            try {
                JSONObject rootJsonObj = new JSONObject(styleJson);
                if (rootJsonObj == null) return newJson;
                JSONObject newJsonObj = new JSONObject();
                if (newJsonObj == null) return newJson;

                int style = 1;
                int book_title_style = 1;
                int novel_title_style = 1;

                // Both priority entries go through parseStyleIndex, so "3,1" selects style 3.
                if (rootJsonObj.has("titlePrioritystyles")) {
                    JSONObject styles = rootJsonObj.getJSONObject("titlePrioritystyles");
                    if (styles != null) {
                        String bookstyle = styles.getString("book_title_style");
                        book_title_style = parseStyleIndex(bookstyle);
                        String novelstyle = styles.getString("novel_title_style");
                        novel_title_style = parseStyleIndex(novelstyle);
                    } else {
                        book_title_style = 1;
                        novel_title_style = 1;
                    }
                }

                if (rootJsonObj.has("titlestyles")) {
                    JSONObject titlestyleJsonObj = rootJsonObj.getJSONObject("titlestyles");
                    // Book type 1 takes the book style and type 2 the novel style. Any other type
                    // keeps style 1.
                    if (bookType == 1) {
                        style = book_title_style;
                    } else if (bookType == 2) {
                        style = novel_title_style;
                    }
                    String stylex = "style" + String.valueOf(style);
                    if (titlestyleJsonObj.has(stylex)) {
                        JSONObject stylexJsonObj = titlestyleJsonObj.getJSONObject(stylex);
                        if (stylexJsonObj != null) {
                            if (stylexJsonObj.has("preimage")) {
                                JSONObject preimageJsonObj = stylexJsonObj.getJSONObject("preimage");
                                if (preimageJsonObj != null) {
                                    String relativePath = preimageJsonObj.getString("url");
                                    relativePath = "file://" + BDBookThemeConstants.TITLE_STYLE_DIR + File.separator + stylex + File.separator + relativePath;
                                    preimageJsonObj.put("url", relativePath);
                                }
                            }
                            if (stylexJsonObj.has("singlepage")) {
                                JSONObject singlepageJsonObj = stylexJsonObj.getJSONObject("singlepage");
                                if (singlepageJsonObj != null) {
                                    String relativePath = singlepageJsonObj.getString("url");
                                    relativePath = "file://" + BDBookThemeConstants.TITLE_STYLE_DIR + File.separator + stylex + File.separator + relativePath;
                                    singlepageJsonObj.put("url", relativePath);
                                }
                            }
                            if (stylexJsonObj.has("text")) {
                                JSONObject textJsonObj = stylexJsonObj.getJSONObject("text");
                                if (textJsonObj != null) {
                                    // When the style breaks titles, the split-character settings
                                    // shared by all styles are copied into the chosen style
                                    // object.
                                    if (textJsonObj.getBoolean("breaktitle")) {
                                        if (titlestyleJsonObj.has("titlesplitchar")) {
                                            JSONObject charsJsonObj = titlestyleJsonObj.getJSONObject("titlesplitchar");
                                            if (charsJsonObj.has("beginchar")) {
                                                String beginChar = charsJsonObj.getString("beginchar");
                                                stylexJsonObj.put("beginchar", beginChar);
                                            }
                                            if (charsJsonObj.has("arabicnum")) {
                                                String arabicnum = charsJsonObj.getString("arabicnum");
                                                stylexJsonObj.put("arabicnum", arabicnum);
                                            }
                                            if (charsJsonObj.has("chinesenum")) {
                                                String chinesenum = charsJsonObj.getString("chinesenum");
                                                stylexJsonObj.put("chinesenum", chinesenum);
                                            }
                                            if (charsJsonObj.has("romannum")) {
                                                String romannum = charsJsonObj.getString("romannum");
                                                stylexJsonObj.put("romannum", romannum);
                                            }
                                            if (charsJsonObj.has("piece")) {
                                                String piece = charsJsonObj.getString("piece");
                                                stylexJsonObj.put("piece", piece);
                                            }
                                            if (charsJsonObj.has("split")) {
                                                String split = charsJsonObj.getString("split");
                                                stylexJsonObj.put("split", split);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        newJsonObj.put("titlesytle", stylexJsonObj);
                    }
                }
                newJson = newJsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newJson;
    }

    /**
     * Takes the number before the first comma. "3" gives 3, "2,5" gives 2, ",4" gives 1, and "0"
     * or "" give 1. Non-numeric text throws, which buildTitleStyleJson catches.
     */
    private int parseStyleIndex(String value) {
        if (value == null || value.isEmpty()) return 1;
        int style = -1;
        int pos = value.indexOf(",");
        if (pos == -1) {
            style = Integer.parseInt(value);
        } else if (pos == 0) {
            style = 1;
        } else {
            style = Integer.parseInt(value.substring(0, pos));
        }
        if (style <= 0) {
            style = 1;
        }
        return style;
    }

    /**
     * Has to run again if releaseBottomAd has nulled the container, or the ad methods do nothing.
     */
    public void findBottomAdContainer() {
        bottomAdContainer = (RelativeLayout) findViewById(R.id.ll_bottom_ad_container);
    }

    /**
     * Returns true only when the controller reports it placed an ad and the container has
     * children. Otherwise the container is hidden again.
     */
    public boolean showBottomAd() {
        boolean rst = false;
        if (bottomAdContainer != null) {
            bottomAdContainer.setVisibility(View.VISIBLE);
            if (ReadAdController.getInstance().showAdView(this, bottomAdContainer) && bottomAdContainer.getChildCount() > 0) {
                BottomAdShadowManager.getInstance().addShadow(bottomAdContainer);
                rst = true;
            } else {
                bottomAdContainer.setVisibility(View.GONE);
            }
        }
        return rst;
    }

    /**
     * adLoaded is cleared at once and set again only when the controller's callback reports
     * success.
     */
    public void loadReaderAd() {
        adLoaded = false;
        if (book != null) {
            String bookId = book.getmBookId();
            ReadAdController.getInstance().constructAdView(this, bookId, new ICallback() {
                @Override
                public void onSuccess(int i, Object o) {
                    adLoaded = true;
                }

                @Override
                public void onFail(int i, Object o) {
                    adLoaded = false;
                }
            });
        }
    }

    /**
     * bottomAdEnabled is cleared even when showBottomAd fails, so hideProgressBar tries once until
     * resetPageState.
     */
    public void showBottomAdIfNeeded() {
        if (ReadAdController.getInstance().isAdShownAt(currentScreenIndex, hasAdditionJson())) {
            showBottomAd();
            bottomAdEnabled = false;
        }
    }

    /**
     * After this the container reference is null, so showBottomAd and hideBottomAd do nothing.
     */
    public void releaseBottomAd() {
        if (bottomAdContainer != null) {
            ReadAdController.getInstance().releaseAdView(bottomAdContainer, 2);
        }
        bottomAdContainer = null;
        BottomAdShadowManager.getInstance().release();
    }

    /**
     * Hides the container only when it holds an ad view.
     */
    public void hideBottomAd() {
        if (bottomAdContainer != null) {
            if (bottomAdContainer.getChildCount() > 0) {
                bottomAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the static listeners not already nulled in releaseResources. The menu and note
     * listeners stay set.
     */
    public void clearListeners() {
        historyEventListener = null;
        fontEventListener = null;
        goToBuyPageListener = null;
        goToRecommandPageListener = null;
        goToEnginePageListener = null;
        shareEventListener = null;
    }

    /**
     * 添加护眼模式视图
     */
    @Override
    public void onAttachedToWindow() {
        // The eye-protect overlay is added once the window exists, since it goes into the decor
        // view's content frame.
        super.onAttachedToWindow();
        attachEyeProtectView();
    }

    /**
     * 添加护眼模式视图
     */
    private void attachEyeProtectView() {
        // One overlay per activity instance. The add is posted to the decor view so the content
        // frame exists, and its visibility follows the eye-protect setting at that moment.
        if (eyeProtectView == null) {
            eyeProtectView = new BDReaderEyeProtectView(this);
        }
        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout containerView = (FrameLayout) decorView.findViewById(android.R.id.content);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    boolean eyeProtectEnabled = BDReaderEyeProtectManager.getInstance().isEyeProtectMode(BDReaderActivity.this);
                    if (eyeProtectEnabled) {
                        eyeProtectView.setVisibility(View.VISIBLE);
                    } else {
                        eyeProtectView.setVisibility(View.GONE);
                    }
                    eyeProtectView.setLayoutParams(lp);
                    if (containerView != null) {
                        containerView.addView(eyeProtectView);
                    }
                }
            });
        }
    }

    /**
     * 显示护眼视图
     */
    private void showEyeProtectViews(FrameLayout layout) {
        // Matches by type, so any number of eye-protect overlays in the frame is shown.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof BDReaderEyeProtectView) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏护眼视图
     */
    private void hideEyeProtectViews(FrameLayout layout) {
        // Same matching as showEyeProtectViews, setting them to GONE.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof BDReaderEyeProtectView) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The free-space check runs off the main thread. The result toast and finish run on it.
     */
    private class CheckSdAsyncTask extends AsyncTaskEx<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // 至少需要 10MB 空闲空间
            return DeviceUtils.hasFreeSpace(10485760L);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            boolean hasFreeSpace = result;
            // Too little space shows a toast and closes the reader before the book is opened.
            if (!hasFreeSpace) {
                YdProToastUtils.showToastResId(R.string.bdreader_error_sdfull);
                finish();
            }
        }
    }

    /**
     * Initialises the reader in three steps: the overlay first, the listener's ready call in the
     * background, then layout setup and book opening on the main thread.
     */
    private class InitAsyncTask extends AsyncTaskEx<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (readerEventListener != null) {
                readerEventListener.onReaderReady();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the last or history bookmark's content as the loading label. Content the fix
            // center flags is cleared first, so no label shows.
            WKBookmark bookmark = lastBookmark == null ? (historyEventListener == null ? null : historyEventListener.findHistoryBookmark(BDReaderActivity.this, book.mUri)) : lastBookmark;
            if (bookmark != null && BDReaderFixCenter.needsFix(getApplicationContext(), bookmark)) {
                bookmark.mContent = "";
            }
            showProgressBarWithBookmark(true, bookmark);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Created once per activity. With a reader listener the ldf directory comes from
                // resolveUrl, otherwise from the shorter constructor.
                if (layoutManager == null) {
                    if (readerEventListener != null) {
                        layoutManager = new LayoutManager(getApplicationContext(), readerEventListener.resolveUrl(ConfigureCenter.ldfDirPath), readContentListener, fileType, layoutType, layoutState, bookType);
                    } else {
                        layoutManager = new LayoutManager(getApplicationContext(), readContentListener, fileType, layoutType, layoutState, bookType);
                    }
                    // Codes registered here reach eventHandler. 10100 has no case there and falls
                    // to default.
                    layoutManager.addEventHandler(10020, eventHandler);
                    layoutManager.addEventHandler(10010, eventHandler);
                    layoutManager.addEventHandler(10100, eventHandler);
                    layoutManager.addEventHandler(10110, eventHandler);
                    layoutManager.addEventHandler(10030, eventHandler);
                    layoutManager.addEventHandler(10031, eventHandler);
                    layoutManager.addEventHandler(10070, eventHandler);
                    layoutManager.addEventHandler(10090, eventHandler);
                    layoutManager.addEventHandler(10130, eventHandler);
                    layoutManager.addEventHandler(10121, eventHandler);
                    layoutManager.addEventHandler(10122, eventHandler);
                    layoutManager.addEventHandler(10080, eventHandler);
                    layoutManager.addEventHandler(10160, eventHandler);
                    layoutManager.addEventHandler(10180, eventHandler);
                    layoutManager.addEventHandler(10190, eventHandler);
                    layoutManager.addEventHandler(10132, eventHandler);
                    layoutManager.addEventHandler(10300, eventHandler);
                    layoutManager.addEventHandler(10400, eventHandler);
                }
                boolean clear;
                try {
                    clear = getIntent().getBooleanExtra("clear_cache", false);
                } catch (Exception e) {
                    e.printStackTrace();
                    clear = false;
                }
                // The "clear_cache" extra drops the cached layout for this book before opening.
                if (clear) {
                    layoutManager.remove(book.mUri);
                }
                // The adapter is built once, seeded with the cached time and battery level, and
                // the pager helper wired to it.
                if (pagerAdapter == null) {
                    pagerAdapter = new BDReaderPagerAdapter(BDReaderActivity.this, layoutManager, viewPager, noticeCardView);
                    pagerAdapter.setStartTime(currentTimeMillis);
                    pagerAdapter.setBatteryLevel(batteryLevel);
                    viewPager.setAdapter(pagerAdapter);
                    viewPagerHelper = new BDReaderViewPagerHelper(BDReaderActivity.this, viewPager, pagerAdapter, viewPagerListener, readerEventListener);
                }
                FontUtil.setFontDownloadListener(BDReaderActivity.this);
                // The charge manager is bound to this chapter helper and layout manager before the
                // book opens.
                ChargeManeger.getInstance().bind(chapterHelper, layoutManager);
                // Menu listeners are bound only when a reader listener exists. A failed open, or
                // any NullPointerException in this step, closes the activity.
                if (openLayoutBook(gotoBookmark)) {
                    if (readerEventListener != null) {
                        readerEventListener.onTitleChanged(BDReaderActivity.this, book.mUri);
                        bindMenuListeners();
                    }
                } else {
                    finish();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                finish();
            }
        }

        /**
         * Needs the menu to have been set through setMenu before this runs. Otherwise no menu
         * listeners are attached. The menu starts hidden.
         */
        private void bindMenuListeners() {
            if (menu != null) {
                menu.attachFooterLayout(menuContainer);
                menu.setOnHeaderMenuListener(headerMenuClickListener);
                menu.setOnMenuClickListener(menuClickListener);
                menu.setOnSettingMenuListener(settingChangedListener);
                menu.setOnSidelMenuListener(BDReaderActivity.this);
                menu.setReaderMenuListener(readerMenuListener);
                menu.hideMenu();
            }
        }
    }

    /**
     * 监听菜单的显示与隐藏，更新Activity上的UI
     */
    private BDReaderMenuInterface.onBDReaderMenuListener readerMenuListener = new BDReaderMenuInterface.onBDReaderMenuListener() {
        // Shows a muted play window at window index 64. The overlay is then raised and the menu
        // container raised after it, so the menu stays on top.
        @Override
        public void onMenuShow() {
            playWindowConfig.setMuted(true)
                    .setWindowIndex(64);
            BusinessTransfer.$().getPlayWindow().showPlayWindow(BDReaderActivity.this, playWindowConfig);
            noOpUpdate();
            BDReaderState.playWindowShowing = true;

            if (null != progressBarLayout) {
                progressBarLayout.bringToFront();
            }

            if (null != viewPager && viewPager.getCurrentPage() instanceof BDReaderRootView) {
                ((BDReaderRootView) viewPager.getCurrentPage()).hideHeader();
            }
            menuContainer.bringToFront();
        }

        @Override
        public void onMenuHide() {
            // The flag is cleared at once. Removing the play window and reordering views is
            // scheduled on the main thread.
            BDReaderState.playWindowShowing = false;

            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    BusinessTransfer.$().getPlayWindow().removePlayWindow(BDReaderActivity.this);
                    refreshReaderReminders();
                    pullRefreshPager.bringToFront();
                    if (null != progressBarLayout) {
                        progressBarLayout.bringToFront();
                    }
                    // The page header comes back only when the current page is not fullscreen.
                    if (null != viewPager && viewPager.getCurrentPage() instanceof BDReaderRootView
                            && !((BDReaderRootView) viewPager.getCurrentPage()).isFullscreen()) {
                        ((BDReaderRootView) viewPager.getCurrentPage()).showHeader();
                    }
                }
            }).onMainThread().execute();
        }
    };

    private BDReaderMenuInterface.OnHeaderMenuClickListener headerMenuClickListener = new BDReaderMenuInterface
            .OnHeaderMenuClickListener() {
        // Hides the overlay, then hands the toggle to the menu event listener or, without one,
        // finishes.
        @Override
        public void onLeftClick() {
            hideProgressBar();
            if (menuEventListener != null) {
                menuEventListener.onMenuToggle();
            } else {
                finish();
            }
        }

        @Override
        public void onRightClick() {
            String[] tips = App.getInstance().app.getResources().getStringArray(R.array.reader_energy_bar_tips);
            // Picks a random index from 0 to length-1. An empty tip array would make nextInt
            // throw.
            int random = new Random().nextInt(tips.length);
            String tip = tips[random];
            YdProToastUtils.showToast(tip);
        }
    };

    private BDReaderMenuInterface.OnSettingChangedListener settingChangedListener = new BDReaderMenuInterface.OnSettingChangedListener() {
        @Override
        public void onSettingChanged(int index) {
            // -1 is ignored. Larger indices are clamped, so 9 with 7 sizes becomes 6.
            if (index == -1) {
                return;
            }

            ServiceTransfer.$().getCtj().addAct("reader_font_choice_click");

            int maxLevel = getMaxFontLevel();
            if (index >= maxLevel) {
                index = maxLevel;
            }

            // Both the size value and its level are stored, then progress is saved and the book
            // repaginated as in refreshAfterSettings.
            int fontSize = BDBookThemeManager.getFontSizeValue(index);
            BDReaderPreferenceHelper.getInstance(getApplicationContext()).putInt("bdreader_font_size", fontSize);
            BDReaderPreferenceHelper.getInstance(getApplicationContext()).putInt("bdreader_font_size_level", index);
            refreshReaderReminders();
            saveReadingProgress();
            reloadBook(true);

        }
    };

    private PullToRefreshBase.OnRefreshListener2<SlideFlipViewPager> refreshListener = new PullToRefreshBase
            .OnRefreshListener2<SlideFlipViewPager>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SlideFlipViewPager> pullToRefreshBase) {
            // A pull down finishes the activity 500 ms later when the reader listener allows it,
            // or when no listener is set.
            boolean canShowMenu = true;
            if (readerEventListener != null) {
                canShowMenu = readerEventListener.canShowMenu(BDReaderActivity.this);
            }
            if (canShowMenu) {
                if (viewPager != null) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }
            // Completing the refresh after each pull resets the pull header whether or not the
            // activity is closing.
            if (pullRefreshPager != null) {
                pullRefreshPager.onRefreshComplete();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SlideFlipViewPager> pullToRefreshBase) {
            if (viewPager != null) {
                // 500 ms after a pull up, progress is saved and the reader listener is asked to
                // handle it through canHandleBack.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveReadingProgress();
                        if (readerEventListener != null) {
                            readerEventListener.canHandleBack(BDReaderActivity.this);
                        }
                    }
                }, 500);
            }
            if (pullRefreshPager != null) {
                pullRefreshPager.onRefreshComplete();
            }
        }
    };
}
