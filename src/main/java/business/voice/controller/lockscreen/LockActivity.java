/*
 * A lock-screen page for chapter playback: it shows the time and date, the book and chapter titles
 * and the cover as a background, plus previous, play and next buttons that drive the shared voice
 * controller. initViews injects the route extras, binds the views, starts a once-a-minute clock on
 * a shared handler and registers voice, energy and advert listeners. Each callback updates fields
 * and then calls refreshUi, which redraws everything from the controller's current state.
 * onDestroy stops the clock and unregisters the same listener instances.
 */
package business.voice.controller.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;
import business.interfaces.IAdManager;
import business.interfaces.IVoiceController;
import business.voice.controller.R;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import component.imageload.api.ImageDisplayer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activity.BaseAppCompatActivity;
import uniform.ydcustom.callback.ICallback;

@Route(path = "/lockscreen/page")
public class LockActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView timeView, dateView;
    private TextView musicNameView, musicArtistView;
    private ImageView preButton, playButton, nextButton;
    private Handler handler;
    private ImageView backgroundView;
    private ViewGroup adContainer;
    private OnVoiceListener voiceListener;
    private OnEnergyListener energyListener;
    private OnAdvertListener advertListener;

    /**
     * The energy listener clears this when energy runs out or a pay area is reached, and onPlay
     * sets it back; refreshUi uses it to enable or disable the play button.
     */
    private boolean  energyEnough = true;
    @Autowired
    public String bookName = "";
    @Autowired
    public String chapterName = "";

    /**
     * Reposts itself every 60 s before it updates the text. The first run is posted from
     * initViews, and onDestroy removes it from the shared handler.
     */
    Runnable clockTicker = new Runnable() {

        @Override
        public void run() {
            handler.postDelayed(this, 60 * 1000);
            updateClock();
        }
    };

    @Override
    protected Object getLayout() {
        // setStatusBarColor exists only from API 21, hence the guard. Colour 0 is fully
        // transparent, and the colour takes effect only with the translucent flag cleared and
        // system bar backgrounds drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // These flags let the page show over the keyguard and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        // Lays content out full screen under both system bars and hides navigation; IMMERSIVE
        // keeps the navigation bar hidden until the user swipes in from the edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        return R.layout.activity_lock;
    }

    @Override
    protected PlayWindowConfig createPlayWindowConfig() {
        return new PlayWindowConfig().setAutoPlay(true);
    }

    @Override
    protected void initViews(Intent intent) {
        // Injection runs first so the route's bookName and chapterName are set before refreshUi
        // reads them at the end of this method.
        ARouter.getInstance().inject(this);
        super.initViews(intent);
        energyEnough = true;
        timeView = (TextView) findViewById(R.id.lock_time);
        dateView = (TextView) findViewById(R.id.lock_date);
        musicNameView = (TextView) findViewById(R.id.lock_music_name);
        musicArtistView = (TextView) findViewById(R.id.lock_music_artsit);
        preButton = (ImageView) findViewById(R.id.lock_music_pre);
        playButton = (ImageView) findViewById(R.id.lock_music_play);
        nextButton = (ImageView) findViewById(R.id.lock_music_next);
        backgroundView = (ImageView) findViewById(R.id.lock_background);
        // The handler is one process-wide instance shared by every LockActivity, which is why
        // onDestroy removes only this instance's clockTicker.
        handler = LockPlayHandler.getInstance(this);
        handler.post(clockTicker);
        this.adContainer = (ViewGroup) findViewById(R.id.lock_rl_ad_container);
        preButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        voiceListener = new OnVoiceListener();
        energyListener = new OnEnergyListener();
        advertListener = new OnAdvertListener();

        BusinessTransfer.$().getVoiceController().addVoiceListener(voiceListener);
        BusinessTransfer.$().getVoiceController().addOnEnergyListener(energyListener);
        // The advert listener is registered only for TYPE_THREE, and onDestroy removes it under
        // the same key.
        BusinessTransfer.$().getVoiceController().addOnAdvertListener(IVoiceController.ADVERT.TYPE_THREE, advertListener);

        refreshUi();
    }


    /**
     * In this file it is called only after constructAdView succeeds; it places the built ad in
     * adContainer with an exit-to-right animation and a click handler that does nothing.
     */
    public void showBannerAd() {
        BusinessTransfer.$().getAdManager().showAdView(IAdManager.AnimType.EXIT_TO_RIGHT, "3", this.adContainer,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

    private void refreshUi() {
        // Listener callbacks can arrive after the activity is destroyed, so the method returns
        // before touching any view.
        if (isDestroyed())
            return;
        try {
            String bookImg = BusinessTransfer.$().getVoiceController().getBookMaxImgUrl();
            // The cover loads asynchronously, and the callback checks isDestroyed again because
            // the load may finish after the page has closed. Exceptions thrown while starting the
            // load are printed, and the rest of the UI still refreshes.
            ImageDisplayer.with(this).load(bookImg).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    showBitmap(bitmap, glideAnimation);
                }

                public void showBitmap(Bitmap bitmap,
                                       GlideAnimation<? super Bitmap> glideAnimation) {
                    if (!isDestroyed()) {
                        if (backgroundView != null) {
                            backgroundView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bookName comes as shown, in 《》: from the route (the notification's name) or from playChapter.
        if (!TextUtils.isEmpty(bookName)) {
            musicArtistView.setText(bookName);
            musicNameView.setText(chapterName);
        }

        // A button with no chapter to go to is dimmed to alpha 125 out of 255 and disabled; one
        // that has a chapter is shown fully opaque and enabled.
        boolean clickable;
        if (null != preButton) {
            if (!BusinessTransfer.$().getVoiceController().hasPreChapter()) {
                preButton.setImageAlpha(125);
            } else {
                preButton.setImageAlpha(255);
            }
            clickable = BusinessTransfer.$().getVoiceController().hasPreChapter();
            preButton.setEnabled(clickable);
        }
        if (null != nextButton) {
            if (!BusinessTransfer.$().getVoiceController().hasNextChapter()) {
                nextButton.setImageAlpha(125);
            } else {
                nextButton.setImageAlpha(255);
            }
            clickable = BusinessTransfer.$().getVoiceController().hasNextChapter();
            nextButton.setEnabled(clickable);
        }
        // Play is enabled only when the controller reports that the current chapter can play and
        // energy is enough. When enabled, the icon shows pause while playing and play otherwise;
        // when not, it shows the disabled icon.
        clickable = BusinessTransfer.$().getVoiceController().currentCanPlay() && energyEnough;
        playButton.setEnabled(clickable);
        if (clickable) {
            playButton.setBackgroundResource(BusinessTransfer.$().getVoiceController().isPlaying() ?
                    R.drawable.lock_btn_pause : R.drawable.lock_btn_play);
        } else {
            playButton.setBackgroundResource(R.drawable.lock_btn_play_disable);
        }
    }

    private void updateClock() {
        // hh gives a 12-hour clock. An output like "09:05-03月14日 周四" splits at the dash into the
        // time and the date, and a 周 weekday prefix is rewritten to 星期, giving "03月14日 星期四".
        SimpleDateFormat format = new SimpleDateFormat("hh:mm-MM月dd日 E", Locale.CHINESE);
        String ds = format.format(new Date());
        String[] array = ds.split("-");
        if (array != null && array.length >= 2) {
            timeView.setText(array[0]);
            dateView.setText(array[1].replace("周", "星期"));
        }
    }

    @Override
    protected boolean isStateBarTransparent() {
        return false;
    }

    /**
     * A single handler shared by all LockActivity instances. It holds the application context only
     * through a weak reference and binds to the Looper of the thread that first calls getInstance.
     */
    public static class LockPlayHandler extends android.os.Handler {
        private static LockPlayHandler instance = null;

        /**
         * The lazy null check uses no locking; in this file it is called only from initViews.
         */
        public static LockPlayHandler getInstance(Context context) {
            if (instance == null) {
                instance = new LockPlayHandler(context.getApplicationContext());
            }
            return instance;
        }

        WeakReference<Context> contextRef;

        LockPlayHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }
    }

    @Override
    protected boolean isSlide() {
        return true;
    }

    @Override
    protected void onDestroy() {
        energyEnough = true;
        // The handler outlives this activity, so without this removal it would keep calling
        // updateClock on the views of a destroyed page.
        handler.removeCallbacks(clockTicker);
        // 使用voiceListener删除回调
        BusinessTransfer.$().getVoiceController().removeVoiceListener(voiceListener);
        BusinessTransfer.$().getVoiceController().removeOnEnergyListener(energyListener);
        BusinessTransfer.$().getVoiceController().removeOnAdvertListener(IVoiceController.ADVERT.TYPE_THREE, advertListener);
        super.onDestroy();
    }

    /**
     * Back is ignored, so the back key never closes this page.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    class OnVoiceListener implements IVoiceController.OnVoiceListener {

        @Override
        public void playChapter(String bookName, String chapterName, IVoiceController.EnergyState energy) {
            LockActivity.this.bookName = "《" + bookName + "》";
            LockActivity.this.chapterName = chapterName;
            refreshUi();
        }

        @Override
        public void onPlay(IVoiceController.EnergyState energy, int wholeTime) {
            // Playback starting means energy was enough, so this restores the flag that the energy
            // listener may have cleared.
            energyEnough = true;
            refreshUi();
        }

        @Override
        public void onProgress(int position, int length) {

        }

        @Override
        public void onPause() {
            refreshUi();
        }

        @Override
        public void onStop() {
            refreshUi();
        }

        @Override
        public void onError() {

        }

        /**
         * 书籍播放结束
         */
        @Override
        public void onBookEnd() {
            refreshUi();
        }

        /**
         * State发生变化
         *
         * @param state 最新发生变化的状态
         */
        @Override
        public void onStateChanged(IVoiceController.State state) {

        }
    }

    /**
     * 能量变化
     */
    class OnEnergyListener implements IVoiceController.OnEnergyListener {

        @Override
        public void lockOnEnergyLess() {
            // Both energy events disable play until the next onPlay, and lockOnPayArea does not
            // use fromShow.
            energyEnough = false;
            refreshUi();
        }

        @Override
        public void lockOnPayArea(boolean fromShow) {
            energyEnough = false;
            refreshUi();
        }

    }


    /**
     * 广告控制
     */
    class OnAdvertListener implements IVoiceController.OnAdvertListener {

        @Override
        public void showAdvert() {
            // Builds an ad for slot "3" tied to the current book id. Only on success is it
            // attached through showBannerAd; on failure the container is left as it is.
            BusinessTransfer.$().getAdManager().constructAdView(LockActivity.this,
                    "3", 98, BusinessTransfer.$().getVoiceController().getBookId(), new ICallback() {
                @Override
                public void onSuccess(int code, Object data) {
                    showBannerAd();
                }

                @Override
                public void onFail(int code, Object data) {

                }
            });
        }

        @Override
        public void hideAdvert() {
            // The first child is released through the ad manager before every child is removed.
            // Any Throwable is printed, so hiding an ad cannot crash the page.
            if (null != adContainer && adContainer.getChildCount() > 0) {
                try {
                    View view = adContainer.getChildAt(0);
                    if (null != view) {
                        BusinessTransfer.$().getAdManager().releaseAdView(view);
                    }
                    adContainer.removeAllViews();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lock_music_pre) {
            BusinessTransfer.$().getVoiceController().playPreChapter();
        } else if (view.getId() == R.id.lock_music_play) {
            // The icon is set right after the toggle from isPlaying, without waiting for onPlay or
            // onPause; those callbacks then call refreshUi again.
            BusinessTransfer.$().getVoiceController().playOrPause();
            playButton.setBackgroundResource(BusinessTransfer.$().getVoiceController().isPlaying() ?
                    R.drawable.lock_btn_pause : R.drawable.lock_btn_play);
        } else if (view.getId() == R.id.lock_music_next) {
            BusinessTransfer.$().getVoiceController().playNextChapter();
        }
    }
}
