/*
 * Process-wide singleton that fetches ad data, builds and caches bottom insert ad views by place
 * id, shows and hides them in a host layout, sends tracking GET requests and routes ad clicks.
 * loadAd assembles request parameters on FunctionalThread's IO route and posts them. A response
 * with status code 0 passes its data to createAdView, which on the main route reuses or creates
 * the view for that place id and preloads it, reporting through the caller's ICallback. showAd
 * later looks up the cached view by the same key, moves it into the given layout and wires its
 * close action to hideAd.
 */
package eldara.business.ad.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import business.interfaces.IAdManager;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.thread.FunctionalThread;
import component.toolkit.utils.App;
import component.toolkit.utils.DeviceUtils;
import component.toolkit.utils.EncodeUtils;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.ScreenUtils;
import component.toolkit.utils.encrypt.SHA;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IRouter;
import service.interfaces.ServiceTransfer;
import service.net.callback.YdProCallback;

import uniform.custom.utils.DeviceUtil;
import uniform.ydcustom.callback.ICallback;

import eldara.business.ad.base.AbsWarpAdView;
import eldara.business.ad.entity.AdEntity;
import eldara.business.ad.listener.LoadListener;
import eldara.business.ad.view.insert.CustomBottomAdBaseView;
import eldara.business.ad.view.insert.CustomBottomAdInsertView;

public class AdManager {

    /**
     * Created on the first getInstance call.
     */
    private static AdManager instance = null;

    private boolean loading = false;
    /**
     * Ad views keyed by place id. createAdView fills it and showAd reads it; this class never
     * removes entries, so each place id keeps one view across loads.
     */
    private HashMap<String, CustomBottomAdBaseView> adViews;
    private static int animMode = 1;

    private AdManager() {
        adViews = new HashMap<>();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * 发送统计链接
     */
    public void sendTrackingUrl(String trackingUrl) {
        // An empty URL or no network sends nothing. The request is enqueued with a null callback,
        // so its response is not handled here.
        if (!TextUtils.isEmpty(trackingUrl) && NetworkUtils.isNetworkAvailable()) {
            try {
                String userAgent = DeviceUtil.getUserAgent();
                // Adds the device MAC as the "mac" parameter and sends the user agent through
                // EncodeUtils.encodeHeader as the User-Agent header.
                NetHelper.getInstance().newGetRequest().addParam("mac", DeviceUtil.getMacAddress(App.getInstance().app))
                        .addHeader("User-Agent" ,  EncodeUtils.encodeHeader(userAgent))
                        .setUrl(trackingUrl).build().enqueue((NetWorkCallback) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送统计链接
     */
    public void sendTrackingUrls(String[] trackingUrls) {
        // A null or empty array, or no network, sends nothing.
        if (trackingUrls != null && trackingUrls.length > 0 && NetworkUtils.isNetworkAvailable()) {
            for (String trackingUrl : trackingUrls) {
                // String.replace substitutes every "=$TS" with "=" plus the current epoch
                // milliseconds. For example, "a=$TS&b=$TS" gets the same timestamp in both places.
                if (trackingUrl.contains("=$TS")) {
                    trackingUrl = trackingUrl.replace("=$TS", "=" + System.currentTimeMillis());
                }
                setLoading(true);
                // Each URL has its own try, so an exception on one URL does not stop the remaining
                // ones.
                try {
                    String userAgent = DeviceUtil.getUserAgent();
                    NetHelper.getInstance().newGetRequest().addParam("mac", DeviceUtil.getMacAddress(App.getInstance().app))
                            .addHeader("User-Agent" ,  EncodeUtils.encodeHeader(userAgent))
                            .setUrl(trackingUrl).build().enqueue((NetWorkCallback) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 调外网接口
     */
    public void loadAd(final Context context, final String placeId, final int adPid, final String docId, final ICallback callback) {
        // Parameter building and the request are planned on FunctionalThread's IO route, so
        // callback methods are not invoked on the caller's stack.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts from the shared common parameters and adds the ad-specific ones
                    // below.
                    Map<String, String> paramsMap = ServiceTransfer.$().getBaseApi().getCommonParamsMap();
                    if (!TextUtils.isEmpty(docId)) {
                        paramsMap.put("docId", docId);
                    }

                    String userAgent = DeviceUtil.getUserAgent();
                    if (!TextUtils.isEmpty(userAgent)) {
                        paramsMap.put("webviewUA", EncodeUtils.encodeParam(userAgent));
                    }

                    String deviceId = DeviceUtils.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        // The device id is sent only as its SHA-1 hash under "o1", and only when
                        // both the id and the hash are non-empty.
                        String o1 = SHA.sha1(deviceId);
                        if (!TextUtils.isEmpty(o1)) {
                            paramsMap.put("o1", o1);
                        }
                    }

                    paramsMap.put("adPid", "" + adPid);
                    paramsMap.put("vendor", Build.MANUFACTURER);
                    // String concatenation turns a null subscriber id into the text "null".
                    paramsMap.put("operator_id", "" + DeviceUtils.getSubscriberId());
                    paramsMap.put("android_id", DeviceUtils.getAndroidId());
                    paramsMap.put("api_level", "" + Build.VERSION.SDK_INT);
                    // Uri.encode escapes spaces and reserved characters in the model name.
                    paramsMap.put("phone_model", Uri.encode(Build.MODEL));
                    paramsMap.put("density", "" + ScreenUtils.getDensityDpi());
                    NetHelper.getInstance().newPostRequest().addParams(paramsMap)
                            .setUrl("https://api.example/xpage/interface/ydadpro?")
                            .build().enqueue(new YdProCallback<AdEntity>() {
                        @Override
                        public void onError(Exception e) {
                            // Network errors are reported as onFail(-1, null), the same as a bad
                            // status.
                            callback.onFail(-1, null);
                        }

                        @Override
                        public void onResult(AdEntity adEntity) {
                            // The code defaults to 2 when the response or its status is missing,
                            // so only an explicit status code 0 continues. For example, a response
                            // without status gives 2 and leads to onFail.
                            int code = adEntity != null ? (adEntity.getStatus() != null ? adEntity.getStatus().getCode() : 2) : 2;
                            if (adEntity != null && code == 0) {
                                // The payload inside the response envelope is passed on with the
                                // original place id, so showAd must later use that id as its tag.
                                createAdView(placeId, context, adEntity.getData(), docId, callback);
                            } else {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions while building parameters or the request are reported as failure
                    // too.
                    e.printStackTrace();
                    callback.onFail(-1, null);
                }
            }
        }).onIO().execute();
    }

    /**
     * 动态调整
     *
     * @param adView
     */
    public void resetAdView(View adView) {
        // Only AbsWarpAdView subclasses react. The instanceof test also rejects null.
        if (adView != null && adView instanceof AbsWarpAdView) {
            AbsWarpAdView theView = (AbsWarpAdView) adView;
            theView.refresh();
        }
    }

    /**
     * 显示广告，退出动画方式。
     *
     * @param tag      广告标识
     * @param adLayout 放广告的容器
     */
    public boolean showAdWithExitAnim(String tag, ViewGroup adLayout, View.OnClickListener onClickListener) {
        // Same as showAd with the slide-down exit animation.
        return showAd(IAdManager.AnimType.EXIT_TO_DOWN, tag, adLayout, onClickListener);
    }

    /**
     * 显示广告。
     *
     * @param tag      广告标识
     * @param adLayout 放广告的容器
     */
    public boolean showAd(final IAdManager.AnimType animType, final String tag, final ViewGroup adLayout, final View.OnClickListener onClickListener) {
        boolean bSucess = false;
        // Returns false and leaves the layout untouched when no view was created for this tag, for
        // example when the load failed or has not finished yet.
        if (adViews != null && adLayout != null && adViews.containsKey(tag)) {
            final CustomBottomAdBaseView view = adViews.get(tag);
            adLayout.setVisibility(View.VISIBLE);
            // A view can have only one parent, so a view still attached elsewhere is detached
            // before addView. Otherwise addView throws IllegalStateException.
            int index = adLayout.indexOfChild(view);
            if (index < 0) {
                ViewParent pView = view.getParent();
                if (pView != null) {
                    ViewGroup parentView = (ViewGroup) pView;
                    parentView.removeView(view);
                }
                // Index 0 places the ad first among the layout's children, so it is drawn beneath
                // any later children.
                adLayout.addView(view, 0);
            }
            LogUtils.e("AdDebug", "tag=" +tag + " showAdView: tag");
            // Runs on every show, even when the view was already in this layout.
            view.refreshAd(tag);
            LogUtils.e("AdDebug", "tag="  +tag +  " updateAd: tag ");

            // Closing first passes the ad view to the caller's click listener, then hides the
            // layout with the animation type given to this call.
            view.setOnAdCloseListener(new CustomBottomAdBaseView.OnAdCloseListener() {
                @Override
                public void onClose() {
                    if (onClickListener != null) {
                        onClickListener.onClick(view);
                    }
                    hideAd(animType, adLayout);
                }
            });
            bSucess = true;
        }

        return bSucess;
    }

    /**
     * 关闭广告。
     *
     * @param animType 退出动画。 EXIT_TO_RIGHT--向右滑出, EXIT_TO_DOWN--向下滑出,
     *                 NONE -- 不做动画
     */
    public void hideAd(final IAdManager.AnimType animType, final ViewGroup adLayout) {
        if (adLayout != null) {
            // The tag is set to false whatever the animation type, including NONE.
            adLayout.setTag(false);
            // With NONE nothing is animated and the layout's visibility is left as it was.
            if (IAdManager.AnimType.NONE != animType) {
                TranslateAnimation translateAnimation = null;
                if (IAdManager.AnimType.EXIT_TO_RIGHT == animType) {
                    // RELATIVE_TO_SELF with X from 0 to 1 slides the layout one full width to the
                    // right; the next branch moves Y from 0 to 1, one full height down.
                    translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f);
                } else if (IAdManager.AnimType.EXIT_TO_DOWN == animType) {
                    translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1f);
                }

                //周期
                translateAnimation.setDuration(400);
                // The layout becomes INVISIBLE only after the slide ends, so it keeps its space in
                // the parent's layout.
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                adLayout.startAnimation(translateAnimation);
            }
        }
    }

    /**
     * 创建广告View并预加载广告
     */
    private void createAdView(final String placeId, final Context context, final AdEntity entity, final String docId, final ICallback callback) {
        // Planned on the main route, where the view is created and attached to its listener.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // A missing entity and a missing template id each report a descriptive message;
                // every other failure passes a null message.
                if (entity == null) {
                    callback.onFail(-1, " ad entity request fail");
                    return;
                }
                if (TextUtils.isEmpty(entity.tpl_id)) {
                    callback.onFail(-1, " adEntity param illegal");
                    return;
                }
                CustomBottomAdBaseView adView;
                // tpl_id must be integer text. Only 12 and 16 build a view; other ids report a
                // failure.
                int tplId = Integer.valueOf(entity.tpl_id);
                switch (tplId) {
                    case 12:
                    case 16:
                        // Reuses the cached view for this place id, so repeated loads for the same
                        // place update one view instead of creating another.
                        if (adViews != null && adViews.size() > 0 && adViews.containsKey(placeId)) {
                            adView = adViews.get(placeId);
                        } else {
                            adView = new CustomBottomAdInsertView(context);
                            adViews.put(placeId, adView);
                        }
                        LogUtils.e("AdDebug", "tag = " + placeId + " creatAdView success ");

                        // Preload results are mapped to the ICallback codes: success gives (0,
                        // null) and failure gives (-1, null).
                        adView.setOnPreLoadedAd(placeId, entity, docId, new LoadListener() {
                            @Override
                            public void onSuccess() {
                                callback.onSuccess(0, null);
                            }

                            @Override
                            public void onFail() {
                                callback.onFail(-1, null);
                            }
                        });
                        break;
                    default:
                        // Any template id other than 12 or 16 fails without creating a view.
                        callback.onFail(-1, null);
                        break;
                }

            }
        }).onMainThread().execute();
    }

    /**
     * 广告跳转
     */
    public void dispatchAd(final Context context, final AdEntity adEntity) {
        // Id 16 routes through routeAdSafely, which catches exceptions; id 12 uses routeAd, which
        // lets them reach the caller; any other id does nothing.
        int type = Integer.valueOf(adEntity.tpl_id);
        switch (type) {
            case 16:
                routeAdSafely(context, adEntity);
                break;
            case 12:
                routeAd(context, adEntity);
                break;
        }
    }

    /**
     * Only stores the flag; no code in this class reads it.
     */
    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    public void routeToUrl(final Context context, final String url) {
        // The router implementation is looked up under the "router" key and cast to IRouter, so a
        // different implementation type throws ClassCastException.
        IRouter router = (IRouter) ServiceTransfer.$().getImplClass("router");
        router.route(context, url);
    }

    /**
     * 路由到广告URL
     */
    public void routeAdSafely(final Context context, final AdEntity adEntity) {
        try {
            // router_link_url is used as the destination; any exception from lookup or routing is
            // printed and swallowed.
            routeToUrl(context, adEntity.router_link_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void routeAd(final Context context, final AdEntity adEntity) {
        // Same routing as routeToUrl, without a catch, so exceptions propagate to dispatchAd's
        // caller.
        IRouter router = (IRouter) ServiceTransfer.$().getImplClass("router");
        router.route(context, adEntity.router_link_url);
    }
}
