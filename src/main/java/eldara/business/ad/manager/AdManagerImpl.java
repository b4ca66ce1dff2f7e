package eldara.business.ad.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import business.interfaces.IAdManager;

import uniform.ydcustom.callback.ICallback;

/**
 * IAdManager registered under "admanager": hands every call to the AdManager singleton.
 */
public class AdManagerImpl implements IAdManager {

    /**
     * Shows the ad preloaded for adId, leaving downwards when closed.
     */
    @Override
    public boolean showAdView(String adId, ViewGroup parent, View.OnClickListener onClickListener) {
        return AdManager.getInstance().showAdWithExitAnim(adId, parent, onClickListener);
    }

    /**
     * Shows the ad preloaded for adId with the given exit animation.
     */
    @Override
    public boolean showAdView(AnimType animType, String adId, ViewGroup parent, View.OnClickListener onClickListener) {
        return AdManager.getInstance().showAd(animType, adId, parent, onClickListener);
    }

    /**
     * Loads the ad of place adId (ad pid, document id) and preloads its view.
     */
    @Override
    public void constructAdView(Context context, String adId, int adPid, String docId, ICallback call) {
        AdManager.getInstance().loadAd(context, adId, adPid, docId, call);
    }

    /**
     * Resets an ad view before its container drops it.
     */
    @Override
    public void releaseAdView(View adView) {
        AdManager.getInstance().resetAdView(adView);
    }
}
