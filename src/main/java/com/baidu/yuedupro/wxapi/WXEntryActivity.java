/*
 * Receives callbacks from the WeChat SDK. The activity builds an IWXAPI with the WeChat app id
 * from the passport configuration and lets it parse the launching intent, or a later one in
 * onNewIntent, which calls back onReq or onResp. Login responses hand their state and code to the
 * passport SDK; share responses show a toast and publish an event. onReq and both handled response
 * types finish the activity.
 */
package com.baidu.yuedupro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import component.event.Event;
import component.event.EventDispatcher;

import uniform.custom.utils.YdProToastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, SapiAccountManager.getInstance().getSapiConfiguration().wxAppID, false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 1: 授权登录, 2: 分享
        if (1 == resp.getType()) {
            // The cast to SendAuth.Resp relies on type 1 being an auth response.
            String state = ((SendAuth.Resp) resp).state;
            String code = ((SendAuth.Resp) resp).code;
            PassportSDK.getInstance().handleWXLoginResp(this, state, code, resp.errCode);
            finish();
        } else if (resp.getType() == 2) {
            Log.i("xxx", "onResp: code = " + resp.errCode + " msg = " + resp.errStr);
            String result;
            // Only ERR_OK publishes event 110. Cancel, send failure and any other code all publish
            // 111, so subscribers only learn success or not.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "分享成功";
                    EventDispatcher.getInstance().publish(new Event(110, null));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消分享";
                    EventDispatcher.getInstance().publish(new Event(111, null));
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    result = "分享失败";
                    EventDispatcher.getInstance().publish(new Event(111, null));
                    break;
                default:
                    result = "未知原因";
                    EventDispatcher.getInstance().publish(new Event(111, null));
                    break;
            }
            YdProToastUtils.showToast(result);
            finish();
        }
    }
}
