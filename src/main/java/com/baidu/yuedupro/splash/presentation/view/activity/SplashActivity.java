/*
 * Splash screen that picks the next page once its window is attached. During initViews it shows
 * the logo matching the market channel id and keeps both the intent's URI query, as wapData, and
 * any push route. scheduleNavigation then waits 500 or 1000 ms. On first launch it opens the user
 * agreement; otherwise it opens the player, or the root page plus any pending route. The splash
 * then finishes itself.
 */
package com.baidu.yuedupro.splash.presentation.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import business.interfaces.BusinessTransfer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.yuedupro.R;

import component.toolkit.helper.MarketChannelHelper;
import component.toolkit.utils.SPUtils;

import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;

import uniform.custom.PlayWindowConfig;
import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.permissions.BaseHandlerPermissions;

public class SplashActivity extends BaseAppCompatActivity<BaseHandlerPermissions> {
    /**
     * Parallel to channelLogos: the logo at index i is shown when the channel id equals
     * channelNames[i].
     */
    private static final String[] channelNames = {"1022066a", "1022066g", "", "1022066k"};
    private static final int[] channelLogos = {R.drawable.channel_shouzhu, R.drawable.channel_huawei, R.drawable.channel_xiaomi, R.drawable.channel_wandj};

    private RelativeLayout container;
    private ImageView channelLogo;

    private Uri data;

    /**
     * wap传递的参数
     */
    public String wapData;

    /**
     * Route from a push tap. A user-page route is consumed by selecting tab 2 and then cleared;
     * any other route is followed after the root page opens.
     */
    private String pendingRoute;

    @Override
    public Object getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected PlayWindowConfig createPlayWindowConfig() {
        return new PlayWindowConfig().setAutoPlay(true);
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);

        showChannelLogo();

        container = (RelativeLayout) findViewById(R.id.splash_rl_contain);


        // wapData stays null when the intent has no URI, and it is passed along as the "wap_data"
        // extra either way.
        data = intent.getData();
        handleIntent(intent);
        if (data != null) {
            wapData = data.getQuery();
        }
    }

    /**
     * A push tap (PushManager.openPushActivity) carries the route to open in "push_router".
     */
    private void handleIntent(Intent intent) {
        pendingRoute = intent.getStringExtra("push_router");
    }

    private void showChannelLogo() {
        channelLogo = (ImageView) findViewById(R.id.splash_iv_channel_logo);

        String id = MarketChannelHelper.getInstance(this).getChannelId();

        // The first matching entry wins. With no match, the logo keeps the visibility set in the
        // layout. Calling equals on the array side also copes with a null channel id.
        for (int i = 0; i < channelNames.length; i++) {
            if (channelNames[i].equals(id)) {
                int resId = channelLogos[i];
                channelLogo.setVisibility(View.VISIBLE);
                channelLogo.setImageResource(resId);

                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Navigation is scheduled each time the window attaches, so the delay counts from that
        // moment.
        scheduleNavigation();
    }

    /**
     * sourceType 为 2 时打开播放器页面并返回 false
     */
    private boolean shouldProceed() {
        Bundle bundle = getIntent().getExtras();
        boolean proceed = true;
        // Only an int extra sourceType equal to 2 diverts to the player. The caller then finishes
        // the splash instead of navigating.
        if (bundle != null && bundle.containsKey("sourceType") && bundle.getInt("sourceType") == 2) {
            BusinessTransfer.$().getMediaPlayer().openPlayerView();
            proceed = false;
        }
        return proceed;
    }

    private void scheduleNavigation() {
        // If the container view was not found, nothing is scheduled and the splash stays open.
        if (container != null) {

            SPUtils spUtils = SPUtils.getInstance("app_config");

            final boolean firstEnter = spUtils.getBoolean("first_enter_app", true);

            // Returning users wait 1000 ms while the logo is in any state but GONE. First
            // launches, and returning users whose logo is gone, wait 500 ms.
            int interval = 500;
            if (!firstEnter && channelLogo.getVisibility() != View.GONE) {
                interval = 1000;
            }

            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // First launch goes to the user agreement and skips the push route; the
                    // "first_enter_app" flag is not changed here.
                    if (firstEnter) {
                        ARouter.getInstance().build("/useragreement/page")
                                .withString("wap_data", wapData)
                                .navigation(SplashActivity.this);
                    } else if (shouldProceed()) {
                        int tab = 0;

                        // For example, a route containing "/user/page" opens the root page on tab
                        // 2 and is then cleared, so it is not routed a second time below.
                        if (!TextUtils.isEmpty(pendingRoute) && pendingRoute.contains("/user/page")) {
                            tab = 2;
                            pendingRoute = "";
                        }

                        ARouter.getInstance().build("/root/page")
                                .withString("wap_data", wapData)
                                .withInt("tab", tab)
                                .navigation(SplashActivity.this);

                        if (!TextUtils.isEmpty(pendingRoute)) {
                            // The extra route runs 200 ms after the root page was requested. A
                            // missing router service or a routing failure is swallowed.
                            container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        IRouter router = (IRouter) ServiceTransfer.$().getImplClass("router");
                                        router.route(SplashActivity.this, pendingRoute);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 200);
                        }
                    } else {
                        finish();
                    }

                    // Runs in every branch, finishing the splash 500 ms after navigation was
                    // started.
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }, interval);
        }
    }
}
