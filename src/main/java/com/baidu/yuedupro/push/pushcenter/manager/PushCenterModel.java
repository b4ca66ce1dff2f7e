/*
 * Sends push-token parameters to the server through NetHelper. The two upload methods differ only
 * in endpoint and enqueue the request asynchronously, so they return before it completes. Their
 * callbacks only call the base implementations, so no outcome is reported back to callers.
 * uploadCuid assembles its own parameter set, adds the Getui client id when one can be read, and
 * posts it to the login-token endpoint.
 */
package com.baidu.yuedupro.push.pushcenter.manager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.yuedupro.push.net.ServerUrl;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

public class PushCenterModel {

    private static PushCenterModel instance;

    public static PushCenterModel getInstance() {
        synchronized (PushCenterModel.class) {
            if (instance == null) {
                instance = new PushCenterModel();
            }
            return instance;
        }
    }

    /**
     * 未登录时上传token
     */
    public void uploadNoLoginToken(Context context, HashMap<String, String> params) {
        String url = ServerUrl.noLoginTokenUrl;
        NetHelper.getInstance()
                .newRequest()
                .params(params)
                .url(url)
                .build()
                .enqueue(new NetWorkCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });
    }

    /**
     * 登录时上传token
     */
    public void uploadLoginToken(Context context, HashMap<String, String> params) {
        String url = ServerUrl.loginTokenUrl;
        NetHelper.getInstance()
                .newRequest()
                .params(params)
                .url(url)
                .build()
                .enqueue(new NetWorkCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });
    }

    /**
     * Parameter order decides precedence: common parameters overwrite base ones, and op is set
     * afterwards, so it is "add" whatever the common map holds.
     */
    public void uploadCuid(Context context, String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return;
        }
        try {
            Map<String, String> commonParamsMap = ((IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi")).getCommonParamsMap();
            HashMap<String, String> params = buildBaseParams();
            params.put("cuid", cuid);
            params.putAll(commonParamsMap);
            params.put("op", "add");

            String thirdAppId = "";
            try {
                // If reading the Getui client id throws anything, the error is printed and the
                // request goes out without third_id.
                thirdAppId = com.igexin.sdk.PushManager.getInstance().getClientid(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(thirdAppId)) {
                params.put("third_id", thirdAppId);
            }
            params.put("third_type", "4");

            // Only the login-token endpoint is called here, whether or not an account is signed
            // in.
            uploadLoginToken(context, params);
        } catch (Exception ignored) {
        }
    }

    private HashMap<String, String> buildBaseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("opid", "wk_na");
        params.put("app_name", "eldara");
        params.put("device", "2");
        return params;
    }

}
