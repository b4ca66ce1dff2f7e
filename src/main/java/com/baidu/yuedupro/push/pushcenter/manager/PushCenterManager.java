/*
 * Starts the push SDK with the device's cuid and registers a third-party push id with the server.
 * initPush configures MagiHandsManager. registerThirdPartyId builds the request parameters and
 * hands them to PushCenterModel, which uploads them to the no-login endpoint and also to the login
 * endpoint when an account is signed in.
 */
package com.baidu.yuedupro.push.pushcenter.manager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.sapi2.SapiAccountManager;

import component.mtj.MtjStatistics;
import component.toolkit.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;
import service.push.MagiHandsConfiguration;
import service.push.MagiHandsManager;

public class PushCenterManager {

    private static PushCenterManager instance;

    public static PushCenterManager getInstance() {
        synchronized (PushCenterManager.class) {
            if (instance == null) {
                instance = new PushCenterManager();
            }
        }
        return instance;
    }

    private PushCenterManager() {

    }

    public void initPush(Context context) {
        try {
            // An empty cuid is replaced by the literal "cuid", so the builder receives a non-empty
            // value.
            String cuid = MtjStatistics.getCuid(context);
            if (TextUtils.isEmpty(cuid)) {
                cuid = "cuid";
            }
            MagiHandsConfiguration configuration = new MagiHandsConfiguration.Builder(context)
                    .setCuid(cuid)
                    .setOpenGetui(true)
                    .setProductLineInfo("eldara", "eldara", "eldara")
                    .debug(false)
                    .build();
            MagiHandsManager.getInstance().init(configuration);
        } catch (Exception e) {
            LogUtils.log("Push 个推初始化异常 e =   " + e.getMessage());
        }
    }

    public void registerThirdPartyId(Context context, String platform, String appId, String thirdId) {
        // If any of the three arguments is empty, registration is skipped. The value sent as
        // third_id is appId.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(thirdId)) {
            return;
        }
        try {
            String thirdType = "4";
            HashMap<String, String> params = buildBaseParams();
            params.put("third_type", thirdType);
            params.put("third_id", appId);
            params.put("op", "add");
            Map<String, String> commonParams = ((IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi")).getCommonParamsMap();
            // Common parameters go in after the base ones, so any key they share takes the common
            // value. _t is added last and so holds the current time.
            params.putAll(commonParams);
            params.put("_t", "" + System.currentTimeMillis());
            PushCenterModel.getInstance().uploadNoLoginToken(context, params);

            // The same map goes to both uploads. Any exception, including a failed service lookup,
            // is dropped, and nothing after that point is sent.
            boolean login = SapiAccountManager.getInstance().isLogin();
            if (login) {
                PushCenterModel.getInstance().uploadLoginToken(context, params);
            }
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
