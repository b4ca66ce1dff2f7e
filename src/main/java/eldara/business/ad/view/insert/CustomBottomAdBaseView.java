/*
 * Shows one preloaded ad in a bottom slot. setOnPreLoadedAd stores the ad and its place id and
 * starts fetching the ad image. refreshAd then puts that image on screen through the subclass's
 * bindView. The two sides meet through loadedTempBitmap and loadSuccessWhenToUpdate: a finished
 * load parks its bitmap, and a refreshAd that comes before the bitmap sets the flag so the load
 * callback calls refreshAd itself. A failed, empty or offline load falls back to a bundled image,
 * so a refresh still shows something. Load, show and click each send a statistics event chosen by
 * adPid, plus the ad's tracking URLs.
 */
package eldara.business.ad.view.insert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import component.imageload.api.ImageDisplayer;
import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;
import component.toolkit.utils.NetworkUtils;

import service.interfaces.ServiceTransfer;

import uniform.custom.utils.YdProToastUtils;

import eldara.business.ad.R;
import eldara.business.ad.base.AbsWarpAdView;
import eldara.business.ad.entity.AdEntity;
import eldara.business.ad.listener.LoadListener;
import eldara.business.ad.manager.AdManager;

/**
 * Subclasses supply only the on-screen layout through bindView; loading, showing and click
 * handling live here.
 */
public abstract class CustomBottomAdBaseView extends AbsWarpAdView {

    /**
     * Set only by setOnPreLoadedAd; refreshAd does nothing while it is null.
     */
    private String placeId;
    /**
     * Also set only by setOnPreLoadedAd, and checked for a non-null tpl_data.android before any
     * use.
     */
    protected AdEntity adEntity;

    /**
     * Bitmap fetched but not yet shown. refreshAd consumes it and sets it back to null, so each
     * load is shown at most once.
     */
    protected Bitmap loadedTempBitmap;
    /**
     * True when refreshAd ran before the bitmap was ready; every load callback checks it and calls
     * refreshAd so the waiting refresh completes.
     */
    private boolean loadSuccessWhenToUpdate = false;

    private OnAdCloseListener closeListener;

    public CustomBottomAdBaseView(Context context) {
        super(context);
    }

    public CustomBottomAdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no listener registered this does nothing.
     */
    protected void notifyAdClosed() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * If no bitmap is parked, it clears the click handler so a blank slot can't dispatch the ad,
     * and raises the flag for the load callback. Example: refreshAd runs before the image arrives
     * and leaves the slot blank; later onResourceReady parks the bitmap, sees the flag and calls
     * refreshAd again, which now binds it.
     */
    public void refreshAd(String tag) {

        String placeId = this.placeId;
        AdEntity adEntity = this.adEntity;

        if (placeId == null || adEntity == null || adEntity.tpl_data == null
                || adEntity.tpl_data.android == null) {
            return;
        }

        String title = adEntity.tpl_data.android.title;
        boolean isWebAd = isImageTemplate(adEntity);
        if (loadedTempBitmap == null) {
            LogUtils.e("BottomAd", "tag="+tag + " mLoadedTempBitmap ==null "  );
            loadSuccessWhenToUpdate = true;
            setOnClickListener(null);
        } else {
            LogUtils.e("BottomAd", "tag="+tag + " mLoadedTempBitmap !=null "  );
            loadSuccessWhenToUpdate = false;
            bindView(title, loadedTempBitmap, isWebAd);
            // Clearing it keeps a later refresh from binding and counting the same bitmap as a
            // second show.
            loadedTempBitmap = null;
            //加上统计
            reportShowEvent(adEntity, placeId);
            // The listener captures this entity and place id, so what an already shown ad
            // dispatches doesn't change until the next refresh replaces it.
            setOnClickListener(new AdOnClickListener(adEntity, placeId));
        }
    }

    /**
     * 设置预加载广告
     */
    public void setOnPreLoadedAd(String tag, AdEntity adEntity, String placeId, LoadListener loadListener) {
        // Fields are set before loading because a load callback may call refreshAd, which reads
        // these fields.
        this.placeId = placeId;
        this.adEntity = adEntity;
        setLoadListener(loadListener);
        loadAd(tag, adEntity, placeId);
    }



    /**
     * False if any link of the tpl_data.android chain is null; true only for template_type 2.
     */
    protected boolean isImageTemplate(AdEntity adEntity) {
        return adEntity != null
                && adEntity.tpl_data != null
                && adEntity.tpl_data.android != null
                && adEntity.tpl_data.android.template_type == 2;
    }

    /**
     * When the place id, ad or its android template data is missing, nothing loads, no load event
     * is sent and no listener is notified.
     */
    private void loadAd(String tag, AdEntity adEntity, String placeId) {

        if (placeId == null || adEntity == null || adEntity.tpl_data == null
                || adEntity.tpl_data.android == null) {
            return;
        }

        loadBitmap(tag, adEntity, placeId);
    }

    /**
     * Online with an image URL, the image loader fetches the image asynchronously. Online without
     * one, or offline, the fallback image is used. Each completed path leaves loadedTempBitmap
     * non-null and then, if a refresh is waiting, calls refreshAd.
     */
    private void loadBitmap(final String tag, final AdEntity adEntity, String placeId) {

        // The load event is reported only when online, before the fetch starts, so offline loads
        // are never counted.
        if (NetworkUtils.isNetworkAvailable()) {
            //网络可用

            //埋点
            reportLoadEvent(adEntity, placeId);
            String imageUrl = adEntity.tpl_data.android.imageUrl;

            // With an empty imageUrl nothing is fetched and the fallback image is used, as for a
            // failed load.
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageDisplayer.with(App.getInstance().app)
                        .load(imageUrl).asBitmap()
                        .into(new SimpleTarget<Bitmap>() {

                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                setLoadedBitmap(resource, glideAnimation);
                            }

                            // Order here is notify first, then the waiting refresh; the failure
                            // paths below refresh first and then notify failure.
                            public void setLoadedBitmap(Bitmap bitmap,GlideAnimation<? super Bitmap> glideAnimation){
                                if (bitmap != null) {
                                    loadedTempBitmap = bitmap;
                                    LogUtils.e("BottomAd", "tag="+tag + "  mLoadedTempBitmap load  ok "  );
                                    notifyLoaded();
                                } else {
                                    // A null resource is treated like a failure: fallback image
                                    // and notifyFailed.
                                    loadedTempBitmap = getDefualtAdBitmap();
                                    notifyFailed();
                                }

                                if (loadSuccessWhenToUpdate) {
                                    LogUtils.e("BottomAd", "tag="+tag + "mLoadSuccessWhenToUpdate == true --- updatead"  );
                                    refreshAd(tag);
                                }
                            }

                            public void onLoadFailed(Exception e, Drawable errorDrawable){
                                super.onLoadFailed(e,errorDrawable);
                                // Glide's failure callback. The fallback replaces the missing
                                // image, so a waiting refresh still shows an ad.
                                loadedTempBitmap = getDefualtAdBitmap();

                                if (loadSuccessWhenToUpdate) {
                                    refreshAd(tag);
                                }
                                notifyFailed();
                            }

                        });
            } else {
                loadedTempBitmap = getDefualtAdBitmap();

                if (loadSuccessWhenToUpdate) {
                    refreshAd(tag);
                }
                notifyFailed();
            }
        } else {
            // Offline, the fallback is parked at once, but the listener is told through a posted
            // task, and it hears notifyLoaded rather than notifyFailed.
            loadedTempBitmap = getDefualtAdBitmap();

            //通过Handler延后通知加载完成
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Despite the zero delay this runs on a later turn of the calling thread's
                    // looper, so the listener hears only after setOnPreLoadedAd has returned; new
                    // Handler() needs that thread to have a Looper.
                    notifyLoaded();
                    if (loadSuccessWhenToUpdate) {
                        refreshAd(tag);
                    }
                }
            }, 0);
        }
    }

    /**
     * Decodes the bundled fallback image; the cast requires that resource to be a bitmap drawable.
     */
    private Bitmap getDefualtAdBitmap(){
        return ((BitmapDrawable) getResources().getDrawable(R.drawable.ad_no_network_fallback_fullscreen)).getBitmap();
    }

    /**
     * Called only from refreshAd, with a non-null bitmap; isImage is the isImageTemplate result.
     */
    public abstract void bindView(String title, Bitmap bitmap, boolean isImage);

    /**
     * 监听器
     */
    class AdOnClickListener implements OnClickListener {

        /**
         * Fixed at construction, independent of later setOnPreLoadedAd calls.
         */
        private final AdEntity entity;
        private String placeId;

        public AdOnClickListener(AdEntity adEntity, String placeId) {
            this.entity = adEntity;
            this.placeId = placeId;
        }

        @Override
        public void onClick(View view) {

            // Offline clicks only show a toast; nothing is tracked or dispatched.
            if (!NetworkUtils.isNetworkAvailable()) {
                //无网络连接弹toast
                YdProToastUtils.showToast(context.getString(R.string.network_not_available));
                return;
            }

            // Without a link URL the click is ignored entirely, tracking included.
            if (entity == null
                    || entity.tpl_data == null
                    || entity.tpl_data.android == null
                    || TextUtils.isEmpty(entity.tpl_data.android.linkUrl)) {
                return;
            }

            //点击监测
            AdManager.getInstance().sendTrackingUrl(entity.reportUrl);

            //分发事件

            AdManager.getInstance().dispatchAd(context, entity);
            // Reported after dispatch, with the place id captured when the listener was made.
            reportClickEvent(entity, placeId);
        }
    }

    /**
     * Maps adPid to an event name: 91, 96, 97 and 98 each have one, with 96 and 98 sharing a name,
     * and any other id logs nothing. A null or non-numeric adPid makes Integer.valueOf throw; that
     * is caught, so the tracking URLs below are still sent. Callers have already checked
     * tpl_data.android for null.
     */
    private void reportLoadEvent(AdEntity entity, String placeId) {
        try {
            switch (Integer.valueOf(entity.adPid)) {
                case 91:
                    ServiceTransfer.$().getCtj().addAct("ad_reader_bottom_load",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 96:
                    ServiceTransfer.$().getCtj().addAct("listenbook_min_player_ad_request_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 97:
                    ServiceTransfer.$().getCtj().addAct("listenbook_play_ad_request_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 98:
                    ServiceTransfer.$().getCtj().addAct("listenbook_min_player_ad_request_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdManager.getInstance().sendTrackingUrls(entity.tpl_data.android.loadedUrl);
    }

    /**
     * Same mapping as reportLoadEvent, with click event names and the template's click URLs.
     */
    private void reportClickEvent(AdEntity entity, String placeId) {
        try {
            switch (Integer.valueOf(entity.adPid)) {
                case 91:
                    ServiceTransfer.$().getCtj().addAct("ad_reader_bottom_click",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 96:
                    ServiceTransfer.$().getCtj().addAct("listenbook_min_player_ad_click_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 97:
                    ServiceTransfer.$().getCtj().addAct("listenbook_play_ad_click_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 98:
                    ServiceTransfer.$().getCtj().addAct("listenbook_min_player_ad_click_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdManager.getInstance().sendTrackingUrls(entity.tpl_data.android.clickUrl);
    }

    /**
     * Same mapping for shows, sending the exposure URLs; refreshAd calls it once per bitmap it
     * consumes.
     */
    private void reportShowEvent(AdEntity entity, String placeId) {
        try {
            switch (Integer.valueOf(entity.adPid)) {
                case 91:
                    ServiceTransfer.$().getCtj().addAct("ad_reader_bottom_show",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 96:
                    ServiceTransfer.$().getCtj().addAct("listenbook_min_player_ad_show_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 97:
                    ServiceTransfer.$().getCtj().addAct("listenbook_play_ad_show_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
                case 98:
                    ServiceTransfer.$().getCtj().addAct("listenbook_min_player_ad_show_pv",new Object[]{"place_id", placeId,
                            "item_id", entity.ad_id});
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdManager.getInstance().sendTrackingUrls(entity.tpl_data.android.exposureUrl);
    }


    /**
     * Replaces any earlier listener; null removes it.
     */
    public void setOnAdCloseListener(OnAdCloseListener listener) {
        closeListener = listener;
    }

    public interface OnAdCloseListener{
        void onClose();
    }

}
