/*
 * Shows the "my info" screen: the account name and photo from the passport service, a reading-coin
 * line from the remote user info, menu entries, a day/night switch, and a recommend action that
 * composes a share image. handleArguments finds the views, builds the UserCenterPresenter through
 * Injection, loads user info and subscribes to dispatcher events 1 and 2. onDetach releases the
 * presenter and unsubscribes. The share flow runs showShareData, then loadAndCountBitmap for each
 * type-2 entity, then loadEntityBitmap for the type-1 base image, then composeAndShare. The
 * sharing flag and bitmapCount are state shared across those asynchronous steps.
 */
package eldara.business.usercenter.myinfo.presentation.view.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import business.interfaces.BusinessTransfer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.imageload.api.ImageDisplayer;
import component.thread.FunctionalThread;
import component.toolkit.utils.App;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.SPUtils;
import component.toolkit.utils.ToastUtils;
import component.ufo.UfoStatistics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import service.extension.ctj.CtjUtil;
import service.extension.interfaces.IPassport;
import service.interfaces.ServiceTransfer;

import uniform.custom.activity.BaseFragment;
import uniform.custom.utils.DayNightModeManager;
import uniform.custom.utils.WidgetsUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.base.entity.SharePSDataEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.utils.BitmapPSUtil;

import eldara.business.usercenter.R;
import eldara.business.usercenter.myinfo.data.model.ShareDataResult;
import eldara.business.usercenter.myinfo.data.model.UserInfoEntity;
import eldara.business.usercenter.myinfo.data.model.UserInfoResult;
import eldara.business.usercenter.myinfo.presentation.presenter.UserCenterPresenter;
import eldara.business.usercenter.myinfo.presentation.view.Injection;
import eldara.business.usercenter.myinfo.presentation.view.panel.UserCenterView;

/**
 * 用户账户信息Fragment
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, EventHandler, UserCenterView {

    private TextView searchText;
    private TextView nameText;
    private TextView tipText;
    private TextView readCoinText;
    private TextView guideText;
    private TextView recommendText;
    private TextView aboutUsText;
    private TextView helpText;
    private TextView settingText;
    private TextView recommendTipText;
    private ImageView modelImage;
    private ImageView photoImage;
    private FrameLayout modelLayout;

    /**
     * Created in initUserState and cleared in onDetach; loadUserInfo and the recommend click call
     * it directly, so they rely on being used within that window.
     */
    private UserCenterPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_usercenter;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void handleArguments(Bundle arguments) {
        // The views are looked up from rootView here, so rootView must already be inflated from
        // getLayoutId when this runs.
        super.handleArguments(arguments);
        searchText = ((TextView) rootView.findViewById(R.id.user_center_tv_search));
        nameText = ((TextView) rootView.findViewById(R.id.user_center_tv_name));
        tipText = ((TextView) rootView.findViewById(R.id.user_center_tv_tip));
        readCoinText = ((TextView) rootView.findViewById(R.id.user_center_tv_read_coin));
        recommendTipText = (TextView) rootView.findViewById(R.id.user_center_tv_recommend_tip);
        guideText = ((TextView) rootView.findViewById(R.id.user_center_tv_guide));
        recommendText = ((TextView) rootView.findViewById(R.id.user_center_tv_recommend));
        aboutUsText = ((TextView) rootView.findViewById(R.id.user_center_tv_about_us));
        helpText = ((TextView) rootView.findViewById(R.id.user_center_tv_help));
        settingText = ((TextView) rootView.findViewById(R.id.user_center_tv_setting));
        modelImage = ((ImageView) rootView.findViewById(R.id.user_center_iv_model));
        photoImage = ((ImageView) rootView.findViewById(R.id.user_center_iv_photo));
        modelLayout = ((FrameLayout) rootView.findViewById(R.id.user_center_fl_model));

        // Must follow the lookups: initUserState writes to tipText, nameText and modelImage, and
        // it creates the presenter that the click and event handlers use.
        initUserState();

        subscribeEvents();

        setClickListeners();
    }

    private void subscribeEvents() {
        // For type 1, onEvent re-reads the passport user; for type 2, it resets the header to its
        // logged-out look.
        EventDispatcher.getInstance().subscribe(1, this);
        EventDispatcher.getInstance().subscribe(2, this);
    }

    @SuppressWarnings("ConstantConditions")
    private void initUserState() {
        // The passport implementation is fetched from the service registry by the key "passport";
        // the ConstantConditions suppression covers dereferencing that unchecked result.
        IPassport passport = ((IPassport) ServiceTransfer.$().getImplClass("passport"));
        presenter = new UserCenterPresenter(this,
                Injection.provideUseCaseHandler(),
                Injection.provideUserCenterCase(),
                Injection.provideShareDataCase());
        // When logged in, the passport's name and photo replace the tip. Otherwise, a tip text
        // stored in the "eldara_common_config" preferences replaces the layout's text, but only
        // when it is non-empty.
        if (passport.isLogin()) {
            showPassportUser(passport);
        } else {
            String loginTip = SPUtils.getInstance("eldara_common_config")
                    .getString("user_center_login_tip");
            if (!TextUtils.isEmpty(loginTip)) {
                tipText.setText(loginTip);
            }
        }

        // User info is requested whether or not the user is logged in; the answer arrives in
        // showUserInfo or showError.
        loadUserInfo();
        boolean isNightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
        // The icon shows the mode a tap switches to: the sun icon while night mode is on, and the
        // night icon otherwise.
        modelImage.setImageResource(isNightMode ? R.drawable.ic_my_info_sun : R.drawable.ic_my_info_night);
    }

    private void setClickListeners() {
        searchText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        guideText.setOnClickListener(this);
        recommendText.setOnClickListener(this);
        aboutUsText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        modelLayout.setOnClickListener(this);
        tipText.setOnClickListener(this);
        photoImage.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repeats the icon choice from initUserState so that a mode change made on another screen
        // shows when the user returns here.
        boolean isNightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
        modelImage.setImageResource(isNightMode ? R.drawable.ic_my_info_sun : R.drawable.ic_my_info_night);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing first makes late use-case callbacks see a null view; then both event
        // subscriptions made in subscribeEvents are removed.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        EventDispatcher.getInstance().unsubscribe(1, this);
        EventDispatcher.getInstance().unsubscribe(2, this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The name and the tip share one action: the account page when logged in, otherwise the
        // login flow. The tap is reported either way.
        if (R.id.user_center_tv_name == id || R.id.user_center_tv_tip == id) {
            IPassport passport = ((IPassport) ServiceTransfer.$().getImplClass("passport"));
            if (passport.isLogin()) {
                passport.gotoAccountManagerPage();
            } else {
                login();
            }
            CtjUtil.getInstance().postAct("usercenter_person_info_click");
        } else if (R.id.user_center_tv_search == id) {
            ARouter.getInstance().build("/search/page").navigation();
        } else if (R.id.user_center_fl_model == id) {
            // resumed comes from BaseFragment; taps while it is false are ignored.
            if (resumed) {
                toggleNightMode();
            }
        } else if (R.id.user_center_tv_guide == id) {
            // Opens a fixed book through the reader business module; only failure is handled, with
            // a toast.
            BusinessTransfer.$().getReader().openBook(getActivity(), "e124b690541810a6f524ccbff121dd36a32dc4f4", new ICallback() {
                @Override
                public void onSuccess(int code, Object data) {

                }

                @Override
                public void onFail(int code, Object data) {
                    YdProToastUtils.showToast("打开失败");
                }
            });
            CtjUtil.getInstance().postAct("usercenter_guide_click");
        } else if (R.id.user_center_tv_recommend == id) {
            // Taps that WidgetsUtil.isFastClickKey flags within 500 for this key are dropped,
            // which keeps a double tap from starting two share loads. Logged-out users are sent to
            // login instead.
            if (!WidgetsUtil.isFastClickKey(500, "UserCenterFragment")) {
                IPassport passport = ((IPassport) ServiceTransfer.$().getImplClass("passport"));
                if (passport.isLogin()) {
                    presenter.loadShareData();
                } else {
                    login();
                }
                CtjUtil.getInstance().postAct("usercenter_recommend_click");
            }
        } else if (R.id.user_center_tv_about_us == id) {
            ARouter.getInstance().build("/usercenter/about_us").navigation();
            CtjUtil.getInstance().postAct("usercenter_about_click");
        } else if (R.id.user_center_tv_help == id) {
            // The numeric arguments are passed to the FAQ screen as given.
            UfoStatistics.startFaq(App.getInstance().app, 33326, 0);
            CtjUtil.getInstance().postAct("usercenter_help_click");
        } else if (R.id.user_center_tv_setting == id) {
            ARouter.getInstance().build("/settings/page").navigation(getContext());
            CtjUtil.getInstance().postAct("usercenter_setting_click");
        } else if (R.id.user_center_iv_photo == id) {
            // The photo opens the account page or login like the name does, but posts no
            // statistics action.
            IPassport passport = ((IPassport) ServiceTransfer.$().getImplClass("passport"));
            if (passport.isLogin()) {
                passport.gotoAccountManagerPage();
            } else {
                login();
            }
        }
    }

    /**
     * 日夜间模式切换
     */
    @SuppressWarnings("ConstantConditions")
    private void toggleNightMode() {
        // The flag is read once and captured, so every animation callback acts on the mode that
        // was current at tap time.
        final boolean isNightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode", false);
        // Scales the icon from full to half size around its centre. With one REVERSE repeat, it
        // shrinks for 300 ms and then grows back for 300 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils.d("");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end, the flipped flag is stored and the Activity's content FrameLayout is
                // switched. For example, starting in day mode (false) stores true and calls
                // switchToNight.
                SPUtils.getInstance("pro_sp_1").putBoolean("read_night_mode", !isNightMode);
                if (!isNightMode) {
                    DayNightModeManager.switchToNight((FrameLayout) getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                } else {
                    DayNightModeManager.switchToDay((FrameLayout) getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Runs at the midpoint, when the icon is smallest, and swaps in the icon for the
                // new mode.
                modelImage.setImageResource(isNightMode ? R.drawable.ic_my_info_night : R.drawable.ic_my_info_sun);
            }
        });
        modelImage.startAnimation(scaleAnimation);
        CtjUtil.getInstance().postAct("usercenter_day_night_click");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onEvent(Event event) {
        // Events can arrive while the fragment is not added, until onDetach unsubscribes; such
        // events are ignored.
        if (!isAdded()) return;
        switch (event.getType()) {
            case 1:
                IPassport passport = ((IPassport) ServiceTransfer.$().getImplClass("passport"));
                showPassportUser(passport);
                break;
            case 2:
                // Restores the logged-out header (prompt text, visible tip, default photo and an
                // empty recommend tip), then reloads user info.
                nameText.setText(getText(R.string.user_center_click_login));
                tipText.setVisibility(View.VISIBLE);
                photoImage.setImageResource(R.drawable.ic_user_center_default_header);
                recommendTipText.setText("");
                loadUserInfo();
                break;
        }
    }

    /**
     * Login操作
     */
    private void login() {
        final IPassport passport = ((IPassport) ServiceTransfer.$().getImplClass("passport"));
        // Login failures are ignored; success shows the passport user and hides the tip.
        passport.login(new IPassport.LoginCallBack() {
            @Override
            public void onLoginSuccess() {
                showPassportUser(passport);
                tipText.setVisibility(View.GONE);
            }

            @Override
            public void onLoginFail(int code, String msg) {
            }
        });
    }

    /**
     * 展示用户信息
     */
    @SuppressWarnings("ConstantConditions")
    private void showPassportUser(IPassport passport) {
        // Nothing changes when the passport is null or reports not logged in.
        if (passport != null && passport.isLogin()) {
            if (nameText != null) {
                nameText.setText(passport.getName());
            }
            if (tipText != null) {
                tipText.setVisibility(View.GONE);
            }
            passport.getPhotoUrl(new IPassport.GetUserPhotoCallBack() {
                @Override
                public void onGetUserPhotoSuccess(String photoUrl) {
                    if (photoImage != null) {
                        // The photo URL arrives asynchronously and is loaded with a circular crop;
                        // a failure leaves the current image in place.
                        ImageDisplayer.with(getActivity()).load(photoUrl).circleCrop().into(photoImage);
                    }
                }

                @Override
                public void onGetUserPhotoFail(String msg) {
                }
            });

            SPUtils preferences = SPUtils.getInstance("eldara_common_config");
            int shareSwitch = preferences.getInt("user_center_share_switch");
            // A share switch of exactly 1 shows the configured share tip under recommend; any
            // other value hides it.
            if (shareSwitch == 1) {
                String tip = preferences.getString("user_center_share_tip");
                recommendTipText.setText(tip);
                recommendTipText.setVisibility(View.VISIBLE);
            } else {
                recommendTipText.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showUserInfo(UserInfoResult userInfoResult) {
        // Ignored when the fragment is not added or when the result or its entity is missing.
        if (isAdded() && userInfoResult != null && userInfoResult.userInfoEntity != null) {
            UserInfoEntity info = userInfoResult.userInfoEntity;
            int power = info.energy;
            int readCoin = info.readCoin;
            int readSumTime = info.sumReadTime;
            // Energy and total read time go to the user-center business module. The coin count is
            // stored in "pro_sp_1" before event 200 is published, so handlers of that event find
            // the new value already saved.
            BusinessTransfer.$().getUserCenter().updatePower(power);
            BusinessTransfer.$().getUserCenter().updateSumReadTime(readSumTime);
            SPUtils.getInstance("pro_sp_1").putInt3("user_info_read_coin", readCoin);
            EventDispatcher.getInstance().publish(new Event(200, null));
            // Zero coins hides the line instead of showing a count of 0.
            if (readCoin == 0) {
                readCoinText.setVisibility(View.GONE);
            } else {
                readCoinText.setVisibility(View.VISIBLE);
                try {
                    String coinCount = String.valueOf(readCoin);
                    String tipStr = getString(R.string.user_center_some_yue_du_dou, coinCount);
                    SpannableString spanStr = new SpannableString(tipStr);
                    // Colours the first occurrence of the number in the formatted text. For
                    // example, readCoin 15 gives coinCount "15", and if "15" starts at index 3 the
                    // span covers 3 to 5. If the text does not contain the number, it is shown
                    // uncoloured.
                    int index = tipStr.indexOf(coinCount);
                    if (index >= 0) {
                        spanStr.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_047DFE)),
                                index, index + coinCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    readCoinText.setText(spanStr);
                } catch (Exception e) {
                    // Any failure while formatting is printed and leaves the line's previous text.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void showError(Exception e) {
        if (!isAdded()) return;
    }

    @Override
    public void hideLoading() {

    }

    // 分享的图片
    int bitmapCount = 0;
    /**
     * bitmapCount counts the type-2 images loaded in the current share. sharing is true from
     * showShareData until finishShare or resetShareState and blocks a second share meanwhile.
     */
    boolean sharing;

    /**
     * Needs the presenter from initUserState; results come back through showUserInfo or showError.
     */
    public void loadUserInfo() {
        presenter.loadUserInfo();
    }

    /**
     * Loads the share data and composes the share image, as a tap on recommend does for a
     * logged-in user.
     */
    public void loadShareData() {
        presenter.loadShareData();
    }

    @Override
    public void showShareData(final ShareDataResult shareDataResult) {

        // A second call while a share is in progress is ignored.
        if (sharing) return;
        sharing = true;
        bitmapCount = 0;
        if (paddingDialogListener != null) {
            paddingDialogListener.showLoading();
        }
        try {
            // Clears BitmapPSUtil's temporary directory before new images are written; an
            // IOException is only printed.
            FileUtils.deleteDirectory(new File(BitmapPSUtil.tempDirPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (shareDataResult != null) {
            if (shareDataResult.dataEntities != null && shareDataResult.dataEntities.size() > 0) {
                SharePSDataEntity baseEntity = null;
                final ArrayList<SharePSDataEntity> typeTwoEntities = new ArrayList<>();
                // Sorts entities by type: the last type-1 entity becomes the base image, every
                // type-2 entity is collected for loading first, and other types are ignored.
                for (SharePSDataEntity entity : shareDataResult.dataEntities) {
                    if (entity.type == 1) {
                        baseEntity = entity;
                    } else if (entity.type == 2) {
                        typeTwoEntities.add(entity);
                    }
                }
                if (baseEntity != null) {
                    final SharePSDataEntity finalBaseEntity = baseEntity;
                    if (typeTwoEntities != null && typeTwoEntities.size() > 0) {
                        // The type-2 loop runs as a background task, and each load is posted back
                        // to the UI thread in loadAndCountBitmap.
                        FunctionalThread
                                .getInstance()
                                .plan(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (typeTwoEntities != null && typeTwoEntities.size() > 0) {
                                            for (SharePSDataEntity entity : typeTwoEntities) {
                                                // Every call gets the same total, so whichever load
                                                // brings bitmapCount up to it starts the base image.
                                                loadAndCountBitmap(typeTwoEntities.size(), entity, finalBaseEntity, shareDataResult);
                                            }
                                        }
                                    }
                                }).onBackground().execute();

                    } else {
                        // Without type-2 entities, the base image is loaded and composed directly.
                        loadEntityBitmap(shareDataResult, baseEntity);
                    }
                } else {
                    showShareError(true);
                }
            } else {
                showShareError(true);
            }

        } else {
            // A null result ends the share without a toast, unlike an empty list or a missing base
            // entity.
            finishShare();
        }

    }

    /**
     * Always ends the share state and hides the loading dialog; the toast is optional.
     */
    private void showShareError(boolean showToast) {
        if (showToast) ToastUtils.show(getActivity(), getString(R.string.toast_message_show_errot));
        finishShare();
    }

    /**
     * Clears the share state together with the loading shown by showShareData, so the next
     * recommend tap can start over.
     */
    private void finishShare() {
        sharing = false;
        bitmapCount = 0;
        if (paddingDialogListener != null) {
            paddingDialogListener.hideLoading();
        }
    }

    /**
     * Clears the share state without touching the loading dialog.
     */
    public void resetShareState() {
        sharing = false;
        bitmapCount = 0;
    }

    /**
     * 加载类型1的图片
     */
    private void loadEntityBitmap(final ShareDataResult shareDataResult, final SharePSDataEntity entity) {
        // An empty URL fails the share at once instead of starting a load.
        if (TextUtils.isEmpty(entity.url)) {
            showShareError(true);
            return;
        }
        ImageDisplayer.with(getContext())
                .load(entity.url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        onBitmapLoaded(resource, glideAnimation);
                    }

                    public void onBitmapLoaded(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The base bitmap is kept on the entity before composing.
                        entity.bitmap = bitmap;
                        composeAndShare(bitmap, entity, shareDataResult);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        showShareError(true);
                    }
                });
    }

    /**
     * 合成分享图片并进行分享操作
     */
    private void composeAndShare(Bitmap psBitmap, SharePSDataEntity entity, ShareDataResult shareDataResult) {
        int width = psBitmap.getWidth();
        int height = psBitmap.getHeight();
        // The output bitmap matches the base image's size and uses RGB_565, which has no alpha
        // channel. composeShareImage receives the base, the target and the full entity list,
        // including type-2 entities whose bitmaps were set earlier.
        Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        List<SharePSDataEntity> dataEntities = shareDataResult.dataEntities;
        BitmapPSUtil.composeShareImage(getActivity(), psBitmap, destBitmap, dataEntities);

        // The current time in milliseconds names the saved file and is passed as the "filename"
        // extra so the share page can find it. Navigation happens only if saving succeeded.
        long time = System.currentTimeMillis();
        boolean saveBitmap = BitmapPSUtil.saveBitmap(destBitmap, "" + time);
        if (saveBitmap) {
            ARouter.getInstance().build("/usercenter/share")
                    .withTransition(uniform.custom.R.anim.anim_activity_in_bottom, 0)
                    .withString("filename", time + "")
                    .navigation(getActivity());
        }
        // Runs whether or not saving succeeded, so the loading dialog closes either way.
        finishShare();
    }

    /**
     * 加载类型2的图片，全部加载完成后再加载类型1的图片
     */
    private void loadAndCountBitmap(final int count, final SharePSDataEntity entity, final SharePSDataEntity baseEntity, final ShareDataResult shareDataResult) {
        // Called on the background thread; a missing entity or URL fails the whole share, with the
        // error shown on the UI thread.
        if (entity == null || TextUtils.isEmpty(entity.url)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareError(true);
                }
            });
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The load starts on the UI thread, and Glide delivers its target callbacks there
                // too, so bitmapCount changes only on that thread.
                ImageDisplayer.with(getActivity())
                        .load(entity.url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                onBitmapLoaded(resource, glideAnimation);
                            }

                            public void onBitmapLoaded(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap != null) {
                                    entity.bitmap = bitmap;
                                    // For example, with three type-2 entities count is 3, and the
                                    // third successful load makes bitmapCount 3 and starts the
                                    // base image.
                                    bitmapCount++;
                                    if (bitmapCount == count) {
                                        loadEntityBitmap(shareDataResult, baseEntity);
                                    }
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // Any single failed image ends the whole share with a toast.
                                showShareError(true);
                            }
                        });
            }
        });
    }


}
