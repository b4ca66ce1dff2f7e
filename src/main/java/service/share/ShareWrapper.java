/*
 * Holds the app's QQ SDK instance, a shared QQ share listener and a registered WeChat API handle.
 * init must run with the Application before the getters are useful, and until then they return
 * null. getInstance creates the single wrapper lazily on its first call.
 */
package service.share;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import service.share.callback.QqShareListener;

public class ShareWrapper {

    private Tencent tencent;

    private QqShareListener qqShareListener;

    private IWXAPI wxApi;

    public void init(Application application){
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", application);
        // One QqShareListener is created per init and handed to every caller of getQqShareListener
        // or getUiListener.
        qqShareListener = new QqShareListener();
        wxApi = WXAPIFactory.createWXAPI(application,"YOUR_WX_APP_ID",true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    public static volatile ShareWrapper instance;

    public static ShareWrapper getInstance(){
        if (instance == null){
            instance = new ShareWrapper();
        }
        return instance;
    }

    private ShareWrapper() {
    }

    public Tencent getTencent() {
        return tencent;
    }

    public IUiListener getQqShareListener() {
        return qqShareListener;
    }

    /**
     * Same as getQqShareListener().
     */
    public IUiListener getUiListener() {
        return getQqShareListener();
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
