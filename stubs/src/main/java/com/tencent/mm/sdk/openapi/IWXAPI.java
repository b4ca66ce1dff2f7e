// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI), which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands the request to WeChat; true when it was sent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Passes a WeChat answer carried by the intent to the handler; false when it carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
