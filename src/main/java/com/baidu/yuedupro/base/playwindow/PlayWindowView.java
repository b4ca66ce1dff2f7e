/*
 * Floating mini player bar that mirrors the shared voice controller. It registers itself as voice
 * and energy listener when built, and the controller's callbacks then flip the play icon, the lock
 * icon and visibility. showWindow decides visibility from the controller state and, when it shows,
 * loadUI refreshes the cover, the icons, the one-time close tip and the margins. Adverts arrive
 * through a separate listener added by registerAdvListener. Whenever the tip or the ad container
 * appears or goes, the touch area's width is recomputed. release cancels pending hide work and
 * detaches the voice and energy listeners.
 */
package com.baidu.yuedupro.base.playwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import business.interfaces.BusinessTransfer;
import business.interfaces.IAdManager;
import business.interfaces.IVoiceController;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.yuedupro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import component.toolkit.utils.App;
import component.toolkit.utils.DensityUtils;
import component.toolkit.utils.SPUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import service.interfaces.ServiceTransfer;

import uniform.custom.PlayWindowConfig;
import uniform.custom.utils.SystemUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.widget.PlayView;

public class PlayWindowView extends LinearLayout implements View.OnClickListener, IVoiceController.OnAdvertListener, IVoiceController.OnEnergyListener, IVoiceController.OnVoiceListener {

    private static String TAG = "PlayWindowView";

    private ImageView mIvBook;
    private PlayView mIvPlay;
    private ImageView mIvLock;
    private FrameLayout mFlAdvContain;
    private TouchView mTouchView;
    private PlayWindowCloseTipView mTipView;


    private Context mContext;
    /**
     * Set from the config's auto-play flag; when true, showWindow and onPlay never make the window
     * visible.
     */
    private boolean mIsHide;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by hideWindow(true) with a one second delay. showWindow and release remove it so that
     * a pending hide cannot undo a later show.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            hideAdvert();
        }
    };

    private ObjectAnimator mTipAnimator;
    /**
     * When either mShowTip or mShowAdv is true, setTouchLayoutParams widens the touch area to
     * MATCH_PARENT; when both are false it shrinks to WRAP_CONTENT.
     */
    private boolean mShowTip;
    private boolean mShowAdv;
    /**
     * Taken from the config's muted flag; when true, showAdvert returns before requesting any ad.
     */
    private boolean mForceHideAdv;//是否隐藏广告
    /**
     * Stored in pixels and applied to the touch view by setBottomMargin.
     */
    private int mMarginBottom;//到底部的距离
    private static final int DEFAULT_BOTTOM_MARGIN = 15;//距离底部默认15dp
    private FrameLayout mFlPlay;
    /**
     * 40dp converted to pixels once, when the class loads. A drag that ends further left than this
     * stops playback through the move listener.
     */
    public static final int CLOSE_DISTANCE = DensityUtils.dipToPxRounded(40);

    /**
     * Views must be inflated before listeners are attached. loadData only sets fields, so nothing
     * is drawn until showWindow runs loadUI.
     */
    public PlayWindowView(Context context, PlayWindowConfig windowConfig) {
        super(context);
        initView(context);
        loadData(windowConfig);
        initListener();
    }


    private void initView(Context context) {
        this.mContext = context;
        inflate(context, R.layout.layout_play_window, this);
        mIvBook = (ImageView) findViewById(R.id.play_window_iv_book);
        mIvPlay = (PlayView) findViewById(R.id.play_window_iv_play);
        mIvLock = (ImageView) findViewById(R.id.play_window_iv_lock);
        mTouchView = (TouchView) findViewById(R.id.play_window_touch);
        mFlAdvContain = (FrameLayout) findViewById(R.id.play_window_adv_contain);
        mTipView = (PlayWindowCloseTipView) findViewById(R.id.play_window_tip_view);
        mFlPlay = (FrameLayout) findViewById(R.id.play_window_fl_play);
    }


    private void initListener() {
        mIvBook.setOnClickListener(this);
        mFlPlay.setOnClickListener(this);

        // TouchView reports the offset from its start position when a drag ends. An x below
        // -CLOSE_DISTANCE means a left swipe far enough to stop, e.g. -150 px against 120 px at 3x
        // density.
        mTouchView.setOnMoveListener(new TouchView.OnMoveListener() {
            @Override
            public void onMove(int x, int y) {
                if (x < -CLOSE_DISTANCE) {
                    //左滑关闭
                    BusinessTransfer.$().getVoiceController().stop();
                }
            }
        });
        // These registrations are undone only by removeListener, which release calls.
        BusinessTransfer.$().getVoiceController().addVoiceListener(this);
        BusinessTransfer.$().getVoiceController().addOnEnergyListener(this);
    }



    /**
     * Falls back to DEFAULT_BOTTOM_MARGIN dp when the config is null or its window index is -1.
     * Otherwise the index is taken as a dp margin, e.g. 60 becomes 180 px at 3x density. A null
     * config leaves mIsHide and mForceHideAdv at their previous values.
     */
    public void loadData(PlayWindowConfig playWindowConfig) {
        mMarginBottom = DensityUtils.dipToPxRounded(DEFAULT_BOTTOM_MARGIN);
        if (playWindowConfig != null) {
            mIsHide = playWindowConfig.getAutoPlay();
            mForceHideAdv = playWindowConfig.getMuted();
            int margin = playWindowConfig.getWindowIndex();
            if (margin != -1) {
                mMarginBottom = DensityUtils.dipToPxRounded(margin);
            }
        }
    }


    /**
     * Reads the cover URL, lock state and playing state from the controller. It is called only
     * from showWindow, right before the view becomes visible.
     */
    private void loadUI() {

        String imgUrl = BusinessTransfer.$().getVoiceController().getBookImgUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            // Only the left corners are rounded, by 8dp. The default drawable shows while loading
            // and on error, and an empty URL leaves whatever image was already there.
            Glide.with(App.getInstance().context).load(imgUrl).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(App.getInstance().context, DensityUtils.dipToPxRounded(8), 0, RoundedCornersTransformation.CornerType.LEFT)}).placeholder(R.drawable.play_window_ic_default).error(R.drawable.play_window_ic_default).into(mIvBook);
        }
        boolean isPlaying = BusinessTransfer.$().getVoiceController().isPlaying();
        boolean currentCanPlay = BusinessTransfer.$().getVoiceController().currentCanPlay();
        if (currentCanPlay) {
            mIvLock.setVisibility(GONE);
        } else {
            mIvLock.setVisibility(VISIBLE);
        }
        if (isPlaying) {
            mIvPlay.play();
        } else {
            mIvPlay.pause();
        }
        loadTip();
        setBottomMargin();
        setTouchLayoutParams();
    }

    private void setBottomMargin() {
        // The cast requires the touch view's params to be LinearLayout params. When none are set
        // yet, the margin is not applied.
        LinearLayout.LayoutParams params = (LayoutParams) mTouchView.getLayoutParams();
        if (params != null) {
            params.bottomMargin = mMarginBottom;
            mTouchView.setLayoutParams(params);
        }
    }

    private void loadTip() {
        // The flag in the app_config store defaults to true, so the tip appears until it has been
        // shown once.
        boolean firstTip = SPUtils.getInstance("app_config").getBoolean("first_play_window_tip", true);
        if (firstTip) {
            startTipAnim();
        } else {
            mTipView.setVisibility(GONE);
        }
    }

    private void startTipAnim() {
        // After a one second delay, the tip shows only if the window is still visible. The stored
        // flag is cleared only then, so a tip skipped because the window was hidden is tried again
        // on the next loadUI.
        mTipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == VISIBLE) {
                    mShowTip = true;
                    setTouchLayoutParams();
                    mTipView.setVisibility(VISIBLE);
                    SPUtils.getInstance("app_config").putBoolean("first_play_window_tip", false);
                    // Fades the tip from opaque to transparent over three seconds. On end the tip
                    // is gone and the touch area can shrink again.
                    mTipAnimator = ObjectAnimator.ofFloat(mTipView, "alpha", 1.0f, 0);
                    mTipAnimator.setDuration(3000);
                    mTipAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mShowTip = false;
                            mTipView.setVisibility(GONE);
                            setTouchLayoutParams();
                            PlayWindowView.this.invalidate();
                        }
                    });
                    mTipAnimator.start();

                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // The cover opens the full player page for the current book. When the current item can
        // play, the play frame toggles playback and logs area_id 1 when starting and 2 when
        // pausing. When it cannot play, the play frame opens the same page instead.
        int id = v.getId();
        if (R.id.play_window_iv_book == id) {
            String bookId = BusinessTransfer.$().getVoiceController().getBookId();
            ARouter.getInstance().build("/mediaplayer/page").withString("docId", bookId).navigation();
        } else if (R.id.play_window_fl_play == id) {
            boolean currentCanPlay = BusinessTransfer.$().getVoiceController().currentCanPlay();
            if (currentCanPlay) {
                boolean playing = BusinessTransfer.$().getVoiceController().isPlaying();
                String bookId = BusinessTransfer.$().getVoiceController().getBookId();
                int area_id = 1;
                if (playing) {
                    area_id = 2;
                    // The icon is flipped from the state read just before playOrPause is called.
                    if (mIvPlay != null) {
                        mIvPlay.pause(true);
                    }
                } else {
                    if (mIvPlay != null) {
                        mIvPlay.play(true);
                    }
                }
                ServiceTransfer.$().getCtj().addAct("listenbook_min_player_click", new Object[]{"place_id", bookId,
                        "area_id", area_id + ""});
                BusinessTransfer.$().getVoiceController().playOrPause();
            } else {
                String bookId = BusinessTransfer.$().getVoiceController().getBookId();
                ARouter.getInstance().build("/mediaplayer/page").withString("docId", bookId).navigation();
            }
        }

    }

    /**
     * Only TYPE_TWO adverts reach showAdvert and hideAdvert. release does not remove this
     * listener; only unRegisterAdvListener does.
     */
    public void registerAdvListener() {
        BusinessTransfer.$().getVoiceController().addOnAdvertListener(IVoiceController.ADVERT.TYPE_TWO, this);
    }

    public void unRegisterAdvListener() {
        BusinessTransfer.$().getVoiceController().removeOnAdvertListener(IVoiceController.ADVERT.TYPE_TWO, this);
    }

    @Override
    public void onStateChanged(IVoiceController.State state) {

    }

    /**
     * Repeats loadUI's cover load for the new chapter. A locked chapter also shows the lock and
     * pauses the play icon; an unlocked chapter keeps the current icon.
     */
    @Override
    public void playChapter(String bookName, String chapterName, IVoiceController.EnergyState energyState) {
        String imgUrl = BusinessTransfer.$().getVoiceController().getBookImgUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(App.getInstance().context).load(imgUrl).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(App.getInstance().context, DensityUtils.dipToPxRounded(8), 0, RoundedCornersTransformation.CornerType.LEFT)}).placeholder(R.drawable.play_window_ic_default).error(R.drawable.play_window_ic_default).into(mIvBook);
        }
        boolean currentCanPlay = BusinessTransfer.$().getVoiceController().currentCanPlay();
        if (currentCanPlay) {
            mIvLock.setVisibility(GONE);
        } else {
            mIvLock.setVisibility(VISIBLE);
            mIvPlay.pause();
        }
    }

    @Override
    public void onPlay(IVoiceController.EnergyState energyState, int wholeTime) {
        // Does nothing when hiding is configured. With an Activity context it also returns early
        // unless that activity is on top, so the window is not shown for a background activity.
        if (!mIsHide) {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (!SystemUtil.isTopActivity(mContext, activity.getComponentName().getClassName())) {
                    return;
                }
            }

            if (mIvPlay != null) {
                mIvPlay.play(true);
            }
            // Slides the touch view in from 300 px to the left only when the window was hidden, so
            // an already visible window does not animate again. showWindow then makes it visible.
            if (getVisibility() == GONE) {
                try {
                    if (mTouchView != null) {
                        TranslateAnimation mShowAction = new TranslateAnimation(
                                -300, 0,
                                0, 0);
                        mShowAction.setDuration(300);
                        mTouchView.startAnimation(mShowAction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showWindow();
        }
    }

    @Override
    public void onProgress(int progress, int total) {

    }

    @Override
    public void onPause() {
        if (mIvPlay != null) {
            mIvPlay.pause(true);
        }
    }

    /**
     * Hides immediately without calling hideAdvert, so any loaded ad view stays in its container.
     */
    @Override
    public void onStop() {
        setVisibility(GONE);
    }

    @Override
    public void onError() {
        if (mIvPlay != null) {
            mIvPlay.pause(true);
        }
        // The same network-error text is shown for every error reported here.
        YdProToastUtils.showToastResId(R.string.common_net_error);
    }

    @Override
    public void onBookEnd() {
        if (mIvPlay != null) {
            mIvPlay.pause(true);
        }
    }

    @Override
    public void lockOnEnergyLess() {
        if (mIvPlay != null) {
            mIvPlay.pause(true);
        }
    }

    /**
     * Shows the lock whatever isArticle is.
     */
    @Override
    public void lockOnPayArea(boolean isArticle) {
        if (mIvPlay != null) {
            mIvPlay.pause(true);
        }
        mIvLock.setVisibility(VISIBLE);
    }

    /**
     * Asks the ad manager to build an ad for the current book. Only on success is the container
     * shown, the touch area widened and an impression logged, before the ad view is attached.
     * Failures are ignored and leave the container as it was.
     */
    @Override
    public void showAdvert() {
        if (mForceHideAdv) {
            return;
        }
        final String bookId = BusinessTransfer.$().getVoiceController().getBookId();

        BusinessTransfer.$().getAdManager().constructAdView(mContext, "2", 96, bookId, new ICallback() {
            @Override
            public void onSuccess(int tag, Object data) {
                if (mFlAdvContain != null) {
                    mShowAdv = true;
                    mFlAdvContain.setVisibility(VISIBLE);
                    setTouchLayoutParams();
                    ServiceTransfer.$().getCtj().addAct("listenbook_min_player_ad_show_pv", new Object[]{"place_id", bookId,
                            "item_id", 96});
                    // The click listener passed here hides the container and shrinks the touch
                    // area again.
                    BusinessTransfer.$().getAdManager().showAdView(IAdManager.AnimType.NONE, "2", mFlAdvContain, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mShowAdv = false;
                            if (mFlAdvContain != null) {
                                mFlAdvContain.setVisibility(GONE);
                            }
                            setTouchLayoutParams();
                        }
                    });
                }

            }

            @Override
            public void onFail(int tag, Object data) {

            }
        });
    }

    /**
     * mShowAdv is cleared even when the container has no children. In that case the method returns
     * before setTouchLayoutParams, so the width is not recomputed here. Otherwise only the first
     * child is handed back to the ad manager, and then the container is hidden.
     */
    @Override
    public void hideAdvert() {
        mShowAdv = false;
        if (mFlAdvContain != null) {
            if (mFlAdvContain.getChildCount() <= 0) {
                return;
            }
            View adView = mFlAdvContain.getChildAt(0);
            if (adView != null) {
                BusinessTransfer.$().getAdManager().releaseAdView(adView);
            }
            mFlAdvContain.setVisibility(GONE);
        }
        setTouchLayoutParams();
    }

    /**
     * Changes width only; the bottom margin set by setBottomMargin survives because the same
     * params object is edited.
     */
    private void setTouchLayoutParams() {
        if (mTouchView != null) {
            LayoutParams params = (LayoutParams) mTouchView.getLayoutParams();
            if (params != null) {
                if (mShowTip || mShowAdv) {
                    params.width = LayoutParams.MATCH_PARENT;
                } else {
                    params.width = LayoutParams.WRAP_CONTENT;
                }
                mTouchView.setLayoutParams(params);
            }
        }
    }

    /**
     * Cancelling the animator also fires its end listener, which hides the tip. The advert
     * listener is not touched here.
     */
    public void release() {
        if (mTipView != null) {
            mTipView.release();
        }
        if (mTipAnimator != null) {
            mTipAnimator.cancel();
        }
        if (mHandler != null && hideRunnable != null) {
            mHandler.removeCallbacks(hideRunnable);
        }
        removeListener();
    }

    public void removeListener() {
        BusinessTransfer.$().getVoiceController().removeVoiceListener(this);
        BusinessTransfer.$().getVoiceController().removeOnEnergyListener(this);
    }

    /**
     * Always starts from GONE after dropping any pending delayed hide. It becomes visible, with
     * the UI refreshed, only when it is not configured hidden and the controller state is neither
     * NONE nor STOP.
     */
    public void showWindow() {
        if (mHandler != null && hideRunnable != null) {
            mHandler.removeCallbacks(hideRunnable);
        }
        setVisibility(GONE);
        if (!mIsHide) {
            IVoiceController.State state = BusinessTransfer.$().getVoiceController().getState();
            if (state == IVoiceController.State.NONE || state == IVoiceController.State.STOP) {
                setVisibility(GONE);
            } else {
                loadUI();
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * With isDelay, the hide and the advert release run one second later unless showWindow or
     * release removes the runnable first. removeCallbacks clears every posted copy, so repeated
     * delayed calls are all cancelled together.
     */
    public void hideWindow(boolean isDelay) {
        if (isDelay) {
            mHandler.postDelayed(hideRunnable, 1000);
        } else {
            setVisibility(GONE);
            hideAdvert();
        }
    }
}
