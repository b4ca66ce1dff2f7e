/*
 * Provides the same base URLs and common request fields as BaseApiImpl, but builds the field map
 * afresh on every call with no cache. getCommonParamsMap, with or without the encoding flag,
 * returns that map, and getCommonParamsString flattens it into a query string.
 */
package com.baidu.eldara.base.serviceimpl;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.pass.gid.BaiduGIDManager;
import com.baidu.pass.ndid.BaiduNDIDManager;

import component.mtj.MtjStatistics;
import component.toolkit.helper.MarketChannelHelper;
import component.toolkit.utils.App;
import component.toolkit.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.extension.interfaces.IBaseProApi;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.NetworkUtil;
import uniform.custom.utils.StringUtil;

public class BaseProApiImpl implements IBaseProApi {

    @Override
    public String buildUrl(String url) {
        return "https://api.reader.example" + url;
    }

    @Override
    public String buildH5Url(String url) {
        return "https://h5.reader.example" + url;
    }

    /**
     * Joins entries as key=value with "&" in HashMap iteration order, unsorted. counter only
     * detects the first entry, so no leading "&" is written; an empty map gives "".
     */
    @Override
    public String getCommonParamsString(boolean isNeetUtf8) {
        String result = "";
        Map<String, String> params = buildCommonMapParams(isNeetUtf8);

        int counter = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (counter == 0) {
                result = entry.getKey() + "=" + entry.getValue();
            } else {
                result += "&" + entry.getKey() + "=" + entry.getValue();
            }
            counter++;
        }

        return result;
    }

    /**
     * Encoding off, the same as getCommonParamsMap(false).
     */
    @Override
    public Map<String, String> getCommonParamsMap() {
        return buildCommonMapParams(false);
    }

    @Override
    public Map<String, String> getCommonParamsMap(boolean isNeetUtf8) {
        return buildCommonMapParams(isNeetUtf8);
    }

    /**
     * Static, so it can be called without an instance. Each call reads device, channel and
     * identity values again, so the result reflects the current network type, and the returned map
     * is new each time and free to modify.
     */
    public static HashMap<String, String> buildCommonMapParams(boolean isNeetUtf8) {
        HashMap<String, String> params = new HashMap<String, String>();
        String imei = DeviceUtil.getImei(App.getInstance().app);
        String mac = DeviceUtil.getMacAddress(App.getInstance().app);
        int width = DeviceUtil.getScreenWidth(App.getInstance().app);
        int height = DeviceUtil.getScreenHeight(App.getInstance().app);
        String appVersion = DeviceUtil.getAppVersionName(App.getInstance().app);
        String packageName = DeviceUtil.getPackageName(App.getInstance().app);

        // Any string containing six colon-separated hex pairs passes; otherwise the MAC counts as
        // missing and twelve zeros take its place in uid.
        String regex = "[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}";
        Pattern pattern = Pattern.compile(regex);
        if (mac != null) {
            Matcher matcher = pattern.matcher(mac);
            if (!matcher.find()) {
                mac = null;
            }
        }
        String uid = "abd_" + (imei != null ? StringUtil.reverse(imei) : "000000000000000") +
                "_mo_" + (mac == null ? "000000000000" : mac);
        params.put("uid", NetworkUtil.encodeIfNeeded(uid, isNeetUtf8));

        params.put("ndid", BaiduNDIDManager.getInstance().getNDID());
        params.put("gid", BaiduGIDManager.getInstance().getGID());
        // Channel "abc" gives "3_abc".
        String from = 3 + "_" + MarketChannelHelper.getInstance(App.getInstance().app).getChannelId();
        params.put("from", NetworkUtil.encodeIfNeeded(from, isNeetUtf8));
        // Parts in order are bd, width, height, stripped model, app version and OS release, joined
        // with "_", with empty ones skipped.
        ArrayList<String> ua = new ArrayList<>();
        ua.add("bd");
        ua.add(String.valueOf(width));
        ua.add(String.valueOf(height));

        String model = android.os.Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            model = model.replace(" ", "");
            model = model.replace("&", "");
            ua.add(model);
        }

        if (!TextUtils.isEmpty(appVersion)) {
            ua.add(appVersion);
        }

        String sysVer = android.os.Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(sysVer)) {
            ua.add(sysVer);
        }

        params.put("ua", NetworkUtil.encodeIfNeeded(StringUtil.join(ua, "_"), isNeetUtf8));
        params.put("app_ua", NetworkUtil.encodeIfNeeded(model, isNeetUtf8));
        // Height before width, for example "2340_1080".
        params.put("screen", NetworkUtil.encodeIfNeeded(height + "_" + width, isNeetUtf8));
        params.put("Bdi_bear", NetworkUtil.encodeIfNeeded(NetworkUtils.getNetworkType(), isNeetUtf8));

        params.put("app_ver", NetworkUtil.encodeIfNeeded(appVersion, isNeetUtf8));
        params.put("sys_ver", NetworkUtil.encodeIfNeeded(sysVer, isNeetUtf8));

        params.put("pid", "1");
        params.put("bid", "23");
        params.put("fr", NetworkUtil.encodeIfNeeded("3", isNeetUtf8));
        params.put("cuid", NetworkUtil.encodeIfNeeded(MtjStatistics.getCuid(App.getInstance().app), isNeetUtf8));
        params.put("opid", "wk_na");
        params.put("optk", "*");
        params.put("package_name", NetworkUtil.encodeIfNeeded(packageName, isNeetUtf8));

        return params;
    }
}
