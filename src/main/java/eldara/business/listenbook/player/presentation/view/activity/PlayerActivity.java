/*
 * Runs the listen-book player screen. initViews binds the controls, reads bookId and position from
 * the intent, builds a PlayPresenter and asks it to start playback. The presenter then calls back
 * through the PlayerView methods to switch the screen between playing, paused, locked,
 * energy-locked, cannot-listen and ad states. Clicks go through onClick to the voice controller
 * from BusinessTransfer or to the presenter. The seek bar uses a 0 to 1,000,000 scale:
 * updateProgress queues Scroller steps that scrollTicker runs every 50 ms, and the seeking flag
 * set by the drag listener holds off updates until the touch ends.
 */
package eldara.business.listenbook.player.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.SPUtils;

import java.util.Vector;

import service.interfaces.ServiceTransfer;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.activitystack.ScreenManager;
import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.StringUtil;
import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.widget.CommonPaddingView;
import uniform.custom.widget.ReadBookView;

import eldara.business.listenbook.R;
import eldara.business.listenbook.player.presentation.presenter.PlayPresenter;
import eldara.business.listenbook.player.presentation.view.Injection;
import eldara.business.listenbook.player.presentation.view.panel.PlayerView;
import eldara.business.listenbook.player.presentation.view.widgets.PlayOperateView;
import eldara.business.listenbook.player.presentation.view.widgets.PlayerSeekBar;

/**
 * Registered with ARouter at /mediaplayer/page. Callers pass "docId" and optionally "position"
 * extras, which the ARouter injector copies into bookId and position.
 */
@Route(path = "/mediaplayer/page")
public class PlayerActivity extends BaseAppCompatActivity implements View.OnClickListener, PlayerView {

    private static final String TAG = PlayerActivity.class.getName();
    private ImageView closeButton, downloadButton, lastButton, playButton, nextButton;
    private TextView speedView, voiceTypeView, voiceDownloadView, bookNameView, chapterNameView, currentTimeView, totalTimeView;
    private TextView catalogView, startReadView;
    private ReadBookView readBookView;
    private PlayerSeekBar progressSeekBar;
    private ViewGroup voiceTypeContainer, rootContainer, bottomContainer;
    private PopupWindow seekPopup;
    private TextView seekProgressView;
    private ProgressBar downloadProgressBar;
    private TextView downloadTipView;
    /**
     * Created in initViews after the views are bound, so it is null before then. finish checks for
     * that; the other callbacks assume initViews has already run.
     */
    private PlayPresenter presenter;

    private CommonPaddingView loadingView;
    private TextView unlockButton;
    private PlayOperateView operateView;

    /**
     * Filled from the "docId" extra by ARouter injection. It is used as the presenter's book id,
     * as the navigation extra, and as the place_id of logged clicks.
     */
    @Autowired(name = "docId")
    protected String bookId;
    /**
     * Filled from the "position" extra. It may be null or empty, which the first play request
     * turns into an empty string.
     */
    @Autowired
    protected String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks ScreenManager to finish activities of this class before the base onCreate runs, so
        // an older player screen is closed when this one opens.
        ScreenManager.getInstance().finishActivity(PlayerActivity.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Object getLayout() {
        return R.layout.activity_player;
    }

    @Override
    protected void initViews(Intent intent) {
        // Fills bookId and position from the intent extras. It runs first so the fields are set
        // before anything below, including super.initViews, can read them.
        ARouter.getInstance().inject(PlayerActivity.this);
        super.initViews(intent);
        rootContainer = (ViewGroup) findViewById(R.id.ll_player_container);
        closeButton = (ImageView) findViewById(R.id.iv_player_close_bar);
        readBookView = (ReadBookView) findViewById(R.id.rbv_player_show);
        bookNameView = (TextView) findViewById(R.id.tv_player_bookname);
        chapterNameView = (TextView) findViewById(R.id.tv_player_chapter_name);
        speedView = (TextView) findViewById(R.id.tv_player_speed);
        voiceTypeView = (TextView) findViewById(R.id.tv_player_voice_type);
        voiceDownloadView = (TextView) findViewById(R.id.tv_player_voice_download);
        downloadButton = (ImageView) findViewById(R.id.iv_player_download);
        progressSeekBar = (PlayerSeekBar) findViewById(R.id.ps_player_seekbar);
        currentTimeView = (TextView) findViewById(R.id.tv_player_currentime);
        totalTimeView = (TextView) findViewById(R.id.tv_player_totalTime);
        catalogView = (TextView) findViewById(R.id.tv_player_catalog);
        startReadView = (TextView) findViewById(R.id.tv_player_start_read);
        lastButton = (ImageView) findViewById(R.id.iv_player_last);
        playButton = (ImageView) findViewById(R.id.iv_player_play);
        nextButton = (ImageView) findViewById(R.id.iv_player_next);
        bottomContainer = (ViewGroup) findViewById(R.id.rl_player_bottom_container);
        voiceTypeContainer = (ViewGroup) findViewById(R.id.ll_player_voiceType);
        operateView = (PlayOperateView) findViewById(R.id.rl_player_container);
        loadingView = (CommonPaddingView) findViewById(R.id.cpv_player_loading);

        downloadProgressBar = (ProgressBar) findViewById(R.id.pb_player_download);

        downloadTipView = (TextView) findViewById(R.id.tv_player_download_tip);

        // Popup that shows the dragged time above the thumb; it wraps its content and is
        // positioned by showSeekPopup. The non-null background is what lets outside touches
        // dismiss it on older platform versions.
        seekPopup = new PopupWindow(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        seekPopup.setFocusable(true);
        seekPopup.setBackgroundDrawable(new BitmapDrawable());
        seekPopup.setOutsideTouchable(true);

        View pop = LayoutInflater.from(this).inflate(R.layout.pop_progress_tip, null);
        seekPopup.setContentView(pop);
        seekProgressView = (TextView) pop.findViewById(R.id.tv_playview_seek_progress);
        // Inflated without a parent. The lock-state methods add it to bottomContainer only while
        // that container is empty and the button is unattached, and removeAdView can detach it
        // again.
        unlockButton = (TextView) getLayoutInflater().inflate(R.layout.layout_player_lock, null, false).findViewById(R.id.tv_player_unlock_btn);

        // 无网时点击可重试加载
        loadingView.setPaddingViewListener(new CommonPaddingView.PaddingViewListener() {
            @Override
            public void onDisableNetViewClicked(View v) {
                presenter.playWithFlowCheck(PlayerActivity.this, bookId, position);
            }

            @Override
            public void onNewStyleBtnClicked(View v) {
            }
        });

        // The bar works in millionths of the track, so 30 s played of 120 s is 250000.
        // updateProgress, scrollProgressTo and the seek listener all convert with this same
        // 1000000.
        progressSeekBar.setMax(1000000);
        progressSeekBar.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener());

        closeButton.setOnClickListener(this);
        speedView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        voiceDownloadView.setOnClickListener(this);
        voiceTypeView.setOnClickListener(this);
        catalogView.setOnClickListener(this);
        startReadView.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        voiceTypeContainer.setOnClickListener(this);
        bookNameView.setOnClickListener(this);

        // The presenter also receives the swipe gestures from operateView.
        presenter = new PlayPresenter(PlayerActivity.this, bookId,Injection.getListenBookCase(),Injection.getUseCaseHandler());
        operateView.setSwipeGestureListener(presenter);

        // Fills the power widget before playback starts; the animation is started and then stopped
        // again around setting the time and the progress.
        int power = BusinessTransfer.$().getUserCenter().getPower();

        readBookView.startAnimation(true);

        String time = StringUtil.formatPowerTime(power);
        readBookView.setTime(time);

        // Progress is power as a percent of 36000, capped at 100. For example, power 9000 gives
        // 9000/36000*100 = 25, and power 40000 gives 100.
        int progress = power >= 36000 ? 100 : (int) ((float) power / 36000 * 100);
        readBookView.setProgress(progress);

        readBookView.stopAnimations();

        // First play request, with a null or empty position sent as an empty string. The loading
        // view's retry listener calls playWithFlowCheck again.
        presenter.playWithFlowCheck(PlayerActivity.this, bookId, TextUtils.isEmpty(position) ? "" : position);
    }

    @Override
    public Context getContext() {
        return PlayerActivity.this;
    }

    /**
     * Same time and percent as in initViews, but the animation is left running.
     */
    @Override
    public void showPowerActive() {
        int power = BusinessTransfer.$().getUserCenter().getPower();

        readBookView.startAnimation(true);

        String time = StringUtil.formatPowerTime(power);
        readBookView.setTime(time);

        int progress = power >= 36000 ? 100 : (int) ((float) power / 36000 * 100);
        readBookView.setProgress(progress);
    }

    @Override
    public void showPowerInactive() {
        // Like showPowerActive, except that the animation is started with false.
        int power = BusinessTransfer.$().getUserCenter().getPower();

        readBookView.startAnimation(false);

        String time = StringUtil.formatPowerTime(power);
        readBookView.setTime(time);

        int progress = power >= 36000 ? 100 : (int) ((float) power / 36000 * 100);
        readBookView.setProgress(progress);
    }

    @Override
    protected PlayWindowConfig createPlayWindowConfig() {
        // Returns a play-window config with auto play turned on, for the base activity to use.
        return new PlayWindowConfig().setAutoPlay(true);
    }

    @Override
    public void resetReadBook() {
        // Re-applies the widget theme and refreshes the time and percent without touching the
        // animation. Several of the state methods below call it first.
        int power = BusinessTransfer.$().getUserCenter().getPower();

        readBookView.applyTheme();

        String time = StringUtil.formatPowerTime(power);
        readBookView.setTime(time);
        int progress = power >= 36000 ? 100 : (int) ((float) power / 36000 * 100);
        readBookView.setProgress(progress);
    }

    /**
     * True from the start to the end of a drag on the seek bar. updateProgress does nothing while
     * it is set, and the seek listener keeps the dragged value instead of clearing it.
     */
    private boolean seeking = false;

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setViewState(2);
    }

    @Override
    public void hideLoading() {
        // Only the view state changes here; visibility stays as showLoading left it.
        loadingView.setViewState(3);
    }

    @Override
    public void showPlayControls() {

        // The prev and next buttons follow the controller: each is enabled with its normal
        // selector when that chapter can play, and otherwise disabled with the grey image.
        IVoiceController controller = BusinessTransfer.$().getVoiceController();
        boolean canPre = controller.preCanPlay();
        lastButton.setImageResource(canPre ? R.drawable.player_last_btn_selector : R.drawable.ic_player_last_disable);
        lastButton.setEnabled(canPre);

        boolean canNext = controller.nextCanPlay();
        nextButton.setImageResource(canNext ? R.drawable.player_next_btn_selector : R.drawable.ic_player_next_disable);
        nextButton.setEnabled(canNext);

        // Uses the same image as showPausedState; startPlayback switches it to
        // player_play_btn_selector.
        playButton.setImageResource(R.drawable.player_pause_btn_selector);
        playButton.setEnabled(true);

        resetReadBook();
    }

    @Override
    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    @Override
    public void setBookInfo(String name, String chapterName) {
        // The title is wrapped in book-title marks, so name X shows as 《X》.
        bookNameView.setText("《" + name + "》");
        chapterNameView.setText(chapterName);
        // Undoes the styling that the locked states apply: dark chapter text, no lock icon, and
        // speed, voice and download enabled again.
        chapterNameView.setTextColor(getResources().getColor(R.color.color_333B51));
        chapterNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        speedView.setEnabled(true);
        speedView.setTextColor(getResources().getColor(R.color.color_999da8));
        voiceTypeView.setEnabled(true);
        voiceTypeView.setTextColor(getResources().getColor(R.color.color_999da8));
        downloadButton.setEnabled(true);

        currentTimeView.setText(StringUtil.formatPlayTime(0));

        // The time label and bar restart at 0. The animated setProgress overload exists only from
        // API 24 (N), so older devices use the plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressSeekBar.setProgress(0, true);
        } else {
            progressSeekBar.setProgress(0);
        }
        IVoiceController controller = BusinessTransfer.$().getVoiceController();
        boolean canPre = controller.preCanPlay();
        lastButton.setImageResource(canPre ? R.drawable.player_last_btn_selector : R.drawable.ic_player_last_disable);
        lastButton.setEnabled(canPre);

        boolean canNext = controller.nextCanPlay();
        nextButton.setImageResource(canNext ? R.drawable.player_next_btn_selector : R.drawable.ic_player_next_disable);
        nextButton.setEnabled(canNext);
        int duration = controller.getWholeTime();
        // The right label shows time left with a minus sign; at the start of a chapter this equals
        // the whole duration.
        totalTimeView.setText("-" + StringUtil.formatPlayTime(duration));
        speedView.setText(presenter.getSpeedText());
        voiceTypeView.setText(presenter.getTimberText());
        // Sets the voice text colour and shows or hides the download controls for the current
        // voice.
        refreshVoiceType();

        // One-time tip. The flag is saved before the animation starts, so the tip is shown only
        // once even if the screen closes mid-animation.
        if (!SPUtils.getInstance("eldara_common_config").getBoolean("player_download_voice_tip", false)) {
            SPUtils.getInstance("eldara_common_config").put("player_download_voice_tip", true);
            downloadTipView.setScaleX(0);
            downloadTipView.setScaleY(0);
            downloadTipView.setVisibility(View.VISIBLE);
            // Grows from scale 0 to 1 over 1 s, then after a 5 s delay shrinks back over 1 s.
            // Afterwards it stays VISIBLE, but at scale 0.
            downloadTipView.animate().scaleX(1).scaleY(1).setDuration(1000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    downloadTipView.animate().scaleY(0).scaleX(0).setDuration(1000).setStartDelay(5000).start();
                }
            });
        }
    }

    @Override
    public void startPlayback() {
        // Restores the unlocked look, sets the play button to player_play_btn_selector, and
        // re-enables the seek bar with its normal thumb.
        chapterNameView.setTextColor(getResources().getColor(R.color.color_333B51));
        chapterNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        speedView.setEnabled(true);
        speedView.setTextColor(getResources().getColor(R.color.color_999da8));
        voiceTypeView.setEnabled(true);
        voiceTypeView.setTextColor(getResources().getColor(R.color.color_999da8));
        downloadButton.setEnabled(true);

        IVoiceController controller = BusinessTransfer.$().getVoiceController();
        boolean canPre = controller.preCanPlay();
        lastButton.setImageResource(canPre ? R.drawable.player_last_btn_selector : R.drawable.ic_player_last_disable);
        lastButton.setEnabled(canPre);
        boolean canNext = controller.nextCanPlay();
        nextButton.setImageResource(canNext ? R.drawable.player_next_btn_selector : R.drawable.ic_player_next_disable);
        nextButton.setEnabled(canNext);
        playButton.setImageResource(R.drawable.player_play_btn_selector);
        playButton.setEnabled(true);

        progressSeekBar.setEnabled(true);
        progressSeekBar.setThumb(App.getInstance().app.getResources().getDrawable(R.drawable.ic_playview_playbar_btn));
        // Drops any queued Scroller steps and restarts the ticker. The ticker reposts itself every
        // 50 ms, so removing it before posting keeps just one loop pending on progressHandler.
        cancelScrolling();
        progressHandler.removeCallbacks(scrollTicker);
        progressHandler.post(scrollTicker);
    }

    @Override
    public void showPausedState() {

        // Only the play image and the power widget change; the bar and the scroll queue are left
        // as they are.
        playButton.setImageResource(R.drawable.player_pause_btn_selector);
        resetReadBook();
    }

    /**
     * Private and set only here, so updateProgress always takes the scrolled path.
     */
    private boolean smoothProgress = true;

    @Override
    public void updateProgress(int progress, int duration) {
        // While the user drags, updates are skipped, so the thumb and time labels stay where the
        // finger put them.
        if (!seeking) {
            if (!smoothProgress) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressSeekBar.setProgress(progress * 1000000 / duration, true);
                } else {
                    progressSeekBar.setProgress(progress * 1000000 / duration);
                }
            } else {
                // Queues a Scroller instead of jumping. scrollTicker moves the bar toward the new
                // target over about one second, but only while the ticker is posted.
                scrollProgressTo(progress, duration);
            }
            currentTimeView.setText(StringUtil.formatPlayTime(progress));
            // The right label counts down: progress 30000 of duration 120000 shows the formatted
            // 90000 with a minus sign.
            totalTimeView.setText("-" + StringUtil.formatPlayTime(duration - progress));
        }
    }

    /**
     * Target of the last queued Scroller; the next Scroller's step is measured from it.
     * cancelScrolling resets it to 0, so the first Scroller after that covers the whole distance
     * from 0.
     */
    private int scrollProgress = 0;
    /**
     * FIFO queue of pending bar moves. scrollTicker works on the head and removes it once it has
     * finished.
     */
    private Vector<Scroller> scrollers = new Vector<>();

    /**
     * Resets scrollProgress, unposts and clears every queued Scroller, and stops the ticker.
     * Smooth movement stays off until startPlayback posts scrollTicker again.
     */
    private void cancelScrolling() {
        scrollProgress = 0;
        for (Scroller scroller : scrollers) {
            scrollHandler.removeCallbacks(scroller);
        }
        scrollers.clear();
        progressHandler.removeCallbacks(scrollTicker);
    }

    /**
     * Runs the scrollTicker loop; scrollHandler separately runs each Scroller.
     */
    private final Handler progressHandler = new Handler();

    private void scrollProgressTo(int progress, int duration) {
        // The long cast keeps progress * 1000000 from overflowing int. For example, progress 60000
        // of 240000 gives 250000.
        int target = (int) ((long) progress * 1000000 / duration);
        // At or past the end, the bar jumps straight to the target and the queue is dropped, since
        // there is nothing left to animate.
        if (progress >= duration) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressSeekBar.setProgress(target, true);
            } else {
                progressSeekBar.setProgress(target);
            }
            cancelScrolling();
        } else {
            final Scroller scroller = new Scroller();
            scroller.targetProgress = target;
            scroller.ticker = scrollTicker;
            // The step is the distance from the previous target. After 250000, a new target of
            // 260000 gives step 10000, which Scroller.run spreads over about 20 ticks.
            scroller.step = scroller.targetProgress - scrollProgress;
            scrollProgress = target;
            scroller.startProgress = progress;
            scrollers.add(scroller);
        }
    }

    // 每次推进一步进度条，直到到达目标进度
    class Scroller implements Runnable {

        int startProgress, step, targetProgress;
        Runnable ticker;
        boolean finished;

        /**
         * Each run moves the bar one twentieth of step from its current position (1000 / 50 = 20
         * ticks of 50 ms, about 1 s), so step 10000 adds 500 per run. Once the bar reaches
         * targetProgress, the Scroller marks itself finished. It reads the bar each time, so a
         * drag or a reset changes where it starts from.
         */
        @Override
        public void run() {
            int progress = progressSeekBar.getProgress();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (progress >= targetProgress) {
                    finished = true;
                } else {
                    progressSeekBar.setProgress((int) (progress + step / (1000.0f / 50f)), true);
                }
            } else {
                if (progress >= targetProgress) {
                    finished = true;
                } else {
                    progressSeekBar.setProgress((int) (progress + step / (1000.0f / 50f)));
                }
            }
        }
    }

    /**
     * Scroller runs are posted here, apart from the ticker loop, which is why cancelScrolling
     * removes them from this handler.
     */
    private final Handler scrollHandler = new Handler();

    // 每 50ms 执行队首未完成的 Scroller，已完成的出队
    Runnable scrollTicker = new Runnable() {
        @Override
        public void run() {
            // Each tick either posts the head Scroller once or, if that Scroller has finished,
            // removes it. A finished step therefore costs one extra tick before the next Scroller
            // starts.
            if (scrollers.size() > 0) {
                if (!scrollers.get(0).finished) {
                    scrollHandler.post(scrollers.get(0));
                } else {
                    scrollers.remove(0);
                }
            }
            // Reposts itself every 50 ms even when the queue is empty, until cancelScrolling
            // removes it. finish and onDestroy do that, so the loop does not outlive the screen.
            progressHandler.postDelayed(this, 50);
        }
    };

    @Override
    public void onClick(View v) {
        // Debounces quick repeat clicks. Every branch, including close, is skipped when
        // isFastClick returns true.
        if (WidgetsUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_player_close_bar) {
            finish();
        } else if (v.getId() == R.id.tv_player_speed) {
            // Logged clicks record an action name, with the book id as place_id, through
            // ServiceTransfer before acting.
            ServiceTransfer.$().getCtj().addAct("listenbook_play_rate_click",
                    new Object[]{"place_id", bookId});
            IVoiceController.SpeedFunction speedFunction = BusinessTransfer.$().getVoiceController().getSpeedFunction();
            if (speedFunction != null) {
                // The label shows whatever setSpeed returns. Nothing changes when the controller
                // has no speed function.
                speedView.setText(speedFunction.setSpeed());
            }
        } else if (v.getId() == R.id.tv_player_voice_type) {
            ServiceTransfer.$().getCtj().addAct("listenbook_play_speaker_click",
                    new Object[]{"place_id", bookId});

            IVoiceController.TimberFunction timberFunction = BusinessTransfer.$().getVoiceController().getTimberFunction();
            if (timberFunction != null) {
                // Switches the voice; refreshVoiceType then updates the label and the download
                // controls for the new voice.
                timberFunction.setTimber();
                refreshVoiceType();
            }
        } else if (v.getId() == R.id.tv_player_voice_download || v.getId() == R.id.iv_player_download) {
            IVoiceController.TimberFunction timberFunction = BusinessTransfer.$().getVoiceController().getTimberFunction();
            if (timberFunction != null) {
                // While downloading, the download button is swapped for the progress bar.
                // refreshVoiceType hides the bar again on both finish and error, and isLocal
                // decides whether the button comes back.
                downloadButton.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.VISIBLE);
                timberFunction.downloadTimber(new IVoiceController.TimberFunction.DownloadListener() {
                    @Override
                    public void onDownloadFinish(int code) {
                        LogUtils.i(TAG, "onDownloadFinish");
                        refreshVoiceType();
                    }

                    @Override
                    public void onDownloadError(int code, Exception throwable) {
                        refreshVoiceType();
                        YdProToastUtils.showToast(getString(R.string.common_download_fail));
                    }
                });
            }
        } else if (v.getId() == R.id.iv_player_last) {
            ServiceTransfer.$().getCtj().addAct("listenbook_play_pre_click",
                    new Object[]{"place_id", bookId});
            BusinessTransfer.$().getVoiceController().playPreChapter();
        } else if (v.getId() == R.id.iv_player_next) {
            ServiceTransfer.$().getCtj().addAct("listenbook_play_next_click",
                    new Object[]{"place_id", bookId});
            BusinessTransfer.$().getVoiceController().playNextChapter();
        } else if (v.getId() == R.id.iv_player_play) {
            ServiceTransfer.$().getCtj().addAct("listenbook_play_start_click",
                    new Object[]{"place_id", bookId});
            BusinessTransfer.$().getVoiceController().playOrPause();
        } else if (v.getId() == R.id.tv_player_catalog) {
            ServiceTransfer.$().getCtj().addAct("listenbook_play_catalog_click",
                    new Object[]{"place_id", bookId});
            // Opens the voice catalog for this book, passing bookId as docId.
            ARouter.getInstance().build("/mediaplayer/voiceCatalog")
                    .withString("docId", bookId).navigation(PlayerActivity.this);
        } else if (v.getId() == R.id.tv_player_start_read) {
            ServiceTransfer.$().getCtj().addAct("listenbook_play_goto_reader_click",
                    new Object[]{"place_id", bookId});
            presenter.reopenBook();
        } else if (v.getId() == R.id.tv_player_unlock_btn) {
            ServiceTransfer.$().getCtj().addAct("listenbook_play_bottom_bar_click",
                    new Object[]{"place_id", bookId});
            presenter.refreshBottomBar();
        } else if (v.getId() == R.id.tv_player_bookname) {
            // Tapping the book title opens its detail page; this click is not logged.
            ARouter.getInstance().build("/bookdetail/page")
                    .withString("docId", bookId).navigation(PlayerActivity.this);
        }
    }

    private void refreshVoiceType() {
        // Colour and download controls follow isLocal. A local voice gets the normal grey text and
        // hidden download controls; a non-local voice gets the lighter colour with the download
        // button and text visible. Any exception, such as a null timber function, is printed and
        // leaves the views partly updated.
        try {
            IVoiceController.TimberFunction timberFunction = BusinessTransfer.$().getVoiceController().getTimberFunction();

            voiceTypeView.setText(presenter.getTimberText());
            voiceTypeView.setTextColor(timberFunction.isLocal() ? getResources().getColor(R.color.color_999da8)
                    : getResources().getColor(R.color.color_d9d9d9));
            voiceDownloadView.setVisibility(timberFunction.isLocal() ? View.GONE : View.VISIBLE);
            downloadButton.setVisibility(timberFunction.isLocal() ? View.GONE : View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
            // Re-lays out the container, since the download controls may have changed visibility.
            voiceTypeContainer.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSeekPopup(SeekBar seekBar) {

        // The thumb's x comes from the bar's own scale: width 800 px at progress 250000 of 1000000
        // gives 200 px from the bar's left edge.
        int x = (int) ((float) seekBar.getWidth() / seekBar.getMax() * seekBar.getProgress());
        // Screen position of the bar; this local array hides the position field.
        int[] position = new int[2];
        seekBar.getLocationOnScreen(position);

        // The popup sits one popup-text height above the bar. If it is already showing, it is
        // moved rather than shown again.
        if (seekPopup.isShowing()) {
            seekPopup.update(x + position[0], position[1] - seekProgressView.getHeight(),
                    seekProgressView.getWidth(), seekProgressView.getHeight());
        } else {
            seekPopup.showAtLocation(seekBar, Gravity.NO_GRAVITY, x + position[0], position[1] - seekProgressView.getHeight());
        }
    }

    @Override
    public void resetProgress() {
        // The order is: stop queued steps, show the paused image, reset the time labels, then set
        // the bar to 0 directly. The direct set is needed because updateProgress only queues a
        // Scroller here while the ticker is stopped, and during a drag it does nothing at all.
        cancelScrolling();
        showPausedState();
        updateProgress(0, BusinessTransfer.$().getVoiceController().getWholeTime());
        progressSeekBar.setProgress(0);
    }

    @Override
    public void closePlayer() {
        finish();
    }

    @Override
    public void showAdView() {
        // Shows the bottom container and asks the ad manager to fill it, passing "1" as the first
        // argument. removeAdView releases it again.
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
            LogUtils.e("playerdebug", "showAd");
            BusinessTransfer.$().getAdManager().showAdView("1", bottomContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void showLockedState() {
        // Locked look: lock icon and pale colour on the chapter, with speed, voice and download
        // disabled.
        resetReadBook();

        chapterNameView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.ic_player_lock), null, null, null);
        chapterNameView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
        chapterNameView.setCompoundDrawablePadding(DeviceUtil.dip2px(10));
        speedView.setEnabled(false);
        speedView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
        voiceTypeView.setEnabled(false);
        voiceTypeView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
        downloadButton.setEnabled(false);

        // The unlock button gets the active background, the egg text, and this activity as its
        // listener, which onClick handles.
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);
            unlockButton.setBackgroundResource(R.drawable.player_energy_btn_selector);
            unlockButton.setText(getResources().getString(R.string.str_player_book_egg));
            unlockButton.setOnClickListener(PlayerActivity.this);
            // The button is added only into an empty container and only if it is unattached. This
            // way an ad already shown there is not covered, and the button is never given two
            // parents, which would throw.
            if (bottomContainer.getChildCount() == 0 && unlockButton.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(60));
                bottomContainer.addView(unlockButton, params);
            }
        }

        IVoiceController controller = BusinessTransfer.$().getVoiceController();

        // Seeking and play are off while locked. Next is disabled without asking the controller,
        // while previous still follows preCanPlay.
        progressSeekBar.setThumb(App.getInstance().app.getResources().getDrawable(R.drawable.ic_playview_playbar_btn_disable));
        progressSeekBar.setEnabled(false);

        boolean canPre = controller.preCanPlay();
        lastButton.setImageResource(canPre ? R.drawable.player_last_btn_selector : R.drawable.ic_player_last_disable);
        lastButton.setEnabled(canPre);
        nextButton.setImageResource(R.drawable.ic_player_next_disable);
        nextButton.setEnabled(false);
        playButton.setEnabled(false);
        playButton.setImageResource(R.drawable.ic_player_play_disable);
    }

    @Override
    public void removeAdView() {
        // Releases the first child through the ad manager before clearing the container. This also
        // detaches unlockButton when it is the child, so the lock states can add it again. Errors
        // are printed and ignored.
        if (bottomContainer != null && bottomContainer.getChildCount() > 0) {
            try {
                View v = bottomContainer.getChildAt(0);
                if (v != null) {
                    BusinessTransfer.$().getAdManager().releaseAdView(v);
                }
                bottomContainer.removeAllViews();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showUnlockedState() {
        // Sets the power widget without animation, turns the seek bar back on, then shows the ad
        // in the bottom container.
        showPowerInactive();
        progressSeekBar.setEnabled(true);
        progressSeekBar.setThumb(App.getInstance().app.getResources().getDrawable(R.drawable.ic_playview_playbar_btn));

        showAdView();
    }

    @Override
    public void showSlideAd() {
        if (bottomContainer != null) {
            // Clears the container, unlock button included, before the presenter animates new
            // content into it.
            bottomContainer.removeAllViews();
            bottomContainer.setVisibility(View.VISIBLE);
            presenter.slideInBottomAnimation(PlayerActivity.this, bottomContainer);
        }
    }

    @Override
    public void setEnergyLocked(boolean canUnLock) {
        // The chapter and control styling here changes only when bottomContainer exists. canUnLock
        // picks the button: true gives the disabled background with the low-energy text and no
        // listener; false gives the active background with the lock text and this activity as
        // listener.
        resetReadBook();
        if (bottomContainer != null) {

            chapterNameView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_player_lock), null, null, null);
            chapterNameView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
            chapterNameView.setCompoundDrawablePadding(DeviceUtil.dip2px(10));
            speedView.setEnabled(false);
            speedView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
            voiceTypeView.setEnabled(false);
            voiceTypeView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
            downloadButton.setEnabled(false);

            if (canUnLock) {
                chapterNameView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.ic_player_lock), null, null, null);
                chapterNameView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
                chapterNameView.setCompoundDrawablePadding(DeviceUtil.dip2px(10));
                speedView.setEnabled(false);
                speedView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
                voiceTypeView.setEnabled(false);
                voiceTypeView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
                downloadButton.setEnabled(false);
                unlockButton.setBackgroundResource(R.drawable.player_energy_btn_disable_selector);
                unlockButton.setText(getResources().getString(R.string.str_player_energy_less));
                unlockButton.setOnClickListener(null);
                if (bottomContainer.getChildCount() == 0 && unlockButton.getParent() == null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(60));
                    bottomContainer.addView(unlockButton, params);
                }
            } else {
                unlockButton.setBackgroundResource(R.drawable.player_energy_btn_selector);
                unlockButton.setText(getResources().getString(R.string.str_player_lock));
                unlockButton.setOnClickListener(PlayerActivity.this);
                if (bottomContainer.getChildCount() == 0 && unlockButton.getParent() == null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(60));
                    bottomContainer.addView(unlockButton, params);
                }
            }
        }

        // Unlike the other locked states, next still follows nextCanPlay here; play and seeking
        // are off.
        IVoiceController controller = BusinessTransfer.$().getVoiceController();
        progressSeekBar.setThumb(App.getInstance().app.getResources().getDrawable(R.drawable.ic_playview_playbar_btn_disable));
        progressSeekBar.setEnabled(false);
        boolean canPre = controller.preCanPlay();
        lastButton.setImageResource(canPre ? R.drawable.player_last_btn_selector : R.drawable.ic_player_last_disable);
        lastButton.setEnabled(canPre);
        boolean canNext = controller.nextCanPlay();
        nextButton.setImageResource(canNext ? R.drawable.player_next_btn_selector : R.drawable.ic_player_next_disable);
        nextButton.setEnabled(canNext);
        playButton.setEnabled(false);
        playButton.setImageResource(R.drawable.ic_player_play_disable);
    }

    @Override
    public void showCannotListen() {

        // Same greyed chapter and controls as the locked state, but the bottom button is inert and
        // has no listener.
        resetReadBook();

        chapterNameView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.ic_player_lock), null, null, null);
        chapterNameView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
        chapterNameView.setCompoundDrawablePadding(DeviceUtil.dip2px(10));
        speedView.setEnabled(false);
        speedView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
        voiceTypeView.setEnabled(false);
        voiceTypeView.setTextColor(getResources().getColor(R.color.color_d9d9d9));
        downloadButton.setEnabled(false);

        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.VISIBLE);

            unlockButton.setBackgroundResource(R.drawable.player_energy_btn_disable_selector);
            unlockButton.setText(getResources().getString(R.string.str_player_can_not_listen));
            unlockButton.setOnClickListener(null);

            if (bottomContainer.getChildCount() == 0 && unlockButton.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(60));
                bottomContainer.addView(unlockButton, params);
            }
        }

        IVoiceController controller = BusinessTransfer.$().getVoiceController();
        progressSeekBar.setThumb(App.getInstance().app.getResources().getDrawable(R.drawable.ic_playview_playbar_btn_disable));
        progressSeekBar.setEnabled(false);
        boolean canPre = controller.preCanPlay();
        lastButton.setImageResource(canPre ? R.drawable.player_last_btn_selector : R.drawable.ic_player_last_disable);
        lastButton.setEnabled(canPre);
        nextButton.setImageResource(R.drawable.ic_player_next_disable);
        nextButton.setEnabled(false);
        playButton.setEnabled(false);
        playButton.setImageResource(R.drawable.ic_player_play_disable);
    }

    @Override
    public void finish() {
        // After super.finish, the presenter is released (it is null until initViews has run), the
        // scroll loop is stopped, and overridePendingTransition(0, 0) turns off the exit
        // animation.
        super.finish();
        if (presenter != null) {
            presenter.release();
        }
        cancelScrolling();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loop again in case the screen is destroyed without going through finish;
        // otherwise progressHandler would keep reposting scrollTicker.
        cancelScrolling();
    }

    /**
     * pendingProgress is -1 when the latest change outside a drag did not come from the user. A seek is applied
     * only if a user value is pending when the touch ends.
     */
    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * The last value the user chose on the bar, or -1 when none is pending.
         */
        private int pendingProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // On user moves, the popup shows target time over total time, with the current part
            // coloured blue. For example, duration 200000 at value 250000 shows the formatted
            // 50000.
            if (fromUser) {
                pendingProgress = progress;
                IVoiceController controller = BusinessTransfer.$().getVoiceController();
                int duration = controller.getWholeTime();
                String nowProgress = StringUtil.formatPlayTime((int) (duration * (pendingProgress * 1f / 1000000f)));
                String progressPrefix = nowProgress + " / ";
                String durationStr = StringUtil.formatPlayTime(duration);
                SpannableString ssb = new SpannableString(progressPrefix + durationStr);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#047DFE")),
                        0, nowProgress.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                seekProgressView.setText(ssb);
                showSeekPopup(seekBar);
            } else if (!seeking) {
                pendingProgress = -1;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set on touch down. It is cleared at touch up, and it blocks updateProgress until
            // then.
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the user actually moved the bar. The fraction is the value over
            // 1000000, so 250000 seeks to 0.25.
            if (pendingProgress >= 0) {
                IVoiceController controller = BusinessTransfer.$().getVoiceController();
                float fraction = pendingProgress * 1f / 1000000f;
                // Queued steps are dropped first so they cannot pull the bar away from the new
                // spot. The ticker then stays stopped until startPlayback posts it again.
                cancelScrolling();
                controller.seek(fraction);
                pendingProgress = -1;

                if (seekPopup != null && seekPopup.isShowing()) {
                    seekPopup.dismiss();
                }
            }
            // Cleared whether or not a seek was sent, so updateProgress resumes either way.
            seeking = false;
        }
    }
}
