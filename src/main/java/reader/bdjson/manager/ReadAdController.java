/*
 * Decides whether the reading-page bottom ad appears, and drives showing, requesting and releasing
 * it through the business ad manager. A lazily created singleton reads the ad type and bottom
 * switch from the eldara_ad_config preferences once, in its constructor. The interval values are
 * read fresh on each use. A successful showAdView pushes a display interval into
 * BDReaderADManager, and any click on the shown ad pushes a repeat interval and resets that
 * manager.
 */
package reader.bdjson.manager;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import business.interfaces.BusinessTransfer;

import com.baidu.bdreader.manager.BDReaderADManager;
import com.baidu.bdreader.ui.listener.IADEventListener;

import component.toolkit.utils.SPUtils;

import reader.catalog.CatalogModel;

import uniform.ydcustom.callback.ICallback;

public class ReadAdController implements IADEventListener {

    private static ReadAdController instance;

    private int readAdType;

    private boolean bottomSwitchOn;

    private ReadAdController() {
        // The defaults are type 2 and switch 1, so ads are enabled when no config is stored; any
        // nonzero switch value counts as on.
        readAdType = SPUtils.getInstance("eldara_ad_config").getInt("read_ad_type", 2);
        bottomSwitchOn = SPUtils.getInstance("eldara_ad_config").getInt("read_ad_bottom_switch", 1) != 0;
    }

    public static ReadAdController getInstance() {
        if (instance == null) {
            instance = new ReadAdController();
        }
        return instance;
    }

    public boolean isAdShownAt(int index, boolean visibility) {
        // True only when every condition holds: type 2, switch on, an open book, its catalog
        // marking index as an ad slot, and visibility false.
        return getReadAdType() == 2 && bottomSwitchOn && ReaderController.getInstance().getBookEntity() != null && ((CatalogModel) ReaderController.getInstance().getBookEntity().pmCatalogModel).isHasAd(index) && !visibility;
    }


    public void onVisibilityChanged(boolean visibility) {
    }

    public int getReadAdType() {
        return readAdType;
    }

    //显示广告
    public boolean showAdView(Context context, RelativeLayout mAdContainer) {
        if (context == null || mAdContainer == null)
            return false;

        boolean result = BusinessTransfer.$().getAdManager().showAdView("0", mAdContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果广告有任何点击事件 会回调这里
                int interval = SPUtils.getInstance("eldara_ad_config").getInt("read_ad_bottom_repeat_interval", 0);
                BDReaderADManager.getInstance().setAdIntervalWithDefault(interval);
                BDReaderADManager.getInstance().reset();
            }
        });
        if (result) {
            int interval = SPUtils.getInstance("eldara_ad_config").getInt("read_ad_bottom_interval", 0);
            BDReaderADManager.getInstance().setAdIntervalWithDefault(interval);
        }
        return result;
    }

    //请求广告
    public void constructAdView(final Context context, String bookId, ICallback callback) {
        if (context == null) {
            return;
        }

        BusinessTransfer.$().getAdManager().constructAdView(context, "0", 91, bookId, callback);
    }

    //释放广告
    public void releaseAdView(RelativeLayout mAdContainer, int index) {
        try {
            // Only the first child is handed to the ad manager for release, and then all children
            // are removed; any throwable is caught and printed.
            if (mAdContainer != null && mAdContainer.getChildCount() > 0) {
                View adView = mAdContainer.getChildAt(0);
                if (adView != null) {
                    BusinessTransfer.$().getAdManager().releaseAdView(adView);
                }
                mAdContainer.removeAllViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getBottomInterval () {
        return SPUtils.getInstance("eldara_ad_config").getInt("read_ad_bottom_interval", 0);
    }

}
