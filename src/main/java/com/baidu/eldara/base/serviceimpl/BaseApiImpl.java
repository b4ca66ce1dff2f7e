/*
 * Assembles the request context the app sends to its servers: a map of device, channel and app
 * fields, plus JSON strings that pick and rename subsets of it. buildCommonMapParams builds the
 * map once, caches it in commonParams and hands out copies. getCommonParamsMap wraps that build so
 * failures become null, and each JSON builder reads through the wrapper. setSignature and
 * convertBody fold URL query parameters into a request body map and sort them into a key=value
 * string, while getSignCuidJsonString adds an MD5 digest over a timestamped subset.
 */
package com.baidu.eldara.base.serviceimpl;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.pass.gid.BaiduGIDManager;
import com.baidu.pass.ndid.BaiduNDIDManager;
import com.baidu.sapi2.SapiAccountManager;

import component.mtj.MtjStatistics;
import component.toolkit.helper.MarketChannelHelper;
import component.toolkit.utils.App;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.ScreenUtils;
import component.toolkit.utils.encrypt.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.interfaces.IBaseApi;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.NetworkUtil;
import uniform.custom.utils.StringUtil;

public class BaseApiImpl implements IBaseApi {

    /**
     * Key under which setSignature stores the signature value in the body map.
     */
    public static final String SIGNATUER = "ydprosignature";

    /**
     * Cache of the first map built; it stays null until a build completes and is never handed out
     * directly.
     */
    private HashMap<String, String> commonParams = null;

    public String buildUrl(String url) {
        return "https://api.reader.example" + url;
    }

    public String buildH5Url(String url) {
        return "https://h5.reader.example" + url;
    }

    /**
     * Returns null when the common map could not be built.
     */
    @Override
    public String getCommonParamsJsonString(boolean isNeetUtf8) {
        JSONObject jsonObject = getCommonParamsJsonObj();

        return (jsonObject == null ? null : jsonObject.toJSONString());
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> buildCommonMapParams(boolean isNeetUtf8) {
        HashMap<String, String> map;
        // Cached path: callers get a copy, so their changes never reach the cache.
        if (commonParams != null) {
            map = new HashMap<>(commonParams);
        } else {
            map = new HashMap<>();
            String imei = DeviceUtil.getImei(App.getInstance().app);
            String mac = DeviceUtil.getMacAddress(App.getInstance().app);
            int width = DeviceUtil.getScreenWidth(App.getInstance().app);
            int height = DeviceUtil.getScreenHeight(App.getInstance().app);
            String appVersion = DeviceUtil.getAppVersionName(App.getInstance().app);
            String packageName = DeviceUtil.getPackageName(App.getInstance().app);

            // find() accepts any string containing six colon-separated hex pairs, such as
            // "02:00:00:00:00:00"; anything else is treated as no MAC.
            String regex = "[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}";
            Pattern pattern = Pattern.compile(regex);
            if (mac != null) {
                Matcher matcher = pattern.matcher(mac);
                if (!matcher.find()) {
                    mac = null;
                }
            }
            // With no IMEI and no valid MAC the result is "abd_000000000000000_mo_000000000000";
            // an IMEI is first passed through StringUtil.reverse.
            String uid = "abd_" + (imei != null ? StringUtil.reverse(imei) : "000000000000000") + "_mo_" + (mac == null ? "000000000000" : mac);
            map.put("uid", NetworkUtil.encodeIfNeeded(uid, isNeetUtf8));
            map.put("ndid", BaiduNDIDManager.getInstance().getNDID());
            map.put("gid", BaiduGIDManager.getInstance().getGID());
            // Prefixes the market channel id with "3_"; channel "abc" gives "3_abc".
            map.put("from", NetworkUtil.encodeIfNeeded(3 + "_" + MarketChannelHelper.getInstance(App.getInstance().app).getChannelId(), isNeetUtf8));
            // The order is "bd", width, height, model, app version and OS release, joined with
            // "_", with empty parts left out. Width 1080, height 2340, model "AB 12&X" and no
            // versions give "bd_1080_2340_AB12X".
            ArrayList<String> ua = new ArrayList<>();
            ua.add("bd");
            ua.add(String.valueOf(width));
            ua.add(String.valueOf(height));
            String model = android.os.Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                // Spaces and ampersands are removed so the model cannot break the "_" join or a
                // query string.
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
            map.put("ua", NetworkUtil.encodeIfNeeded(StringUtil.join(ua, "_"), isNeetUtf8));
            map.put("app_ua", NetworkUtil.encodeIfNeeded(model, isNeetUtf8));
            // Height comes first here, the reverse of ua, for example "2340_1080".
            map.put("screen", NetworkUtil.encodeIfNeeded(height + "_" + width, isNeetUtf8));
            map.put("Bdi_bear", NetworkUtil.encodeIfNeeded(NetworkUtils.getNetworkType(), isNeetUtf8));
            map.put("app_ver", NetworkUtil.encodeIfNeeded(appVersion, isNeetUtf8));
            map.put("sys_ver", NetworkUtil.encodeIfNeeded(sysVer, isNeetUtf8));
            // pid, bid, opid and optk are fixed values stored without encoding.
            map.put("pid", "1");
            map.put("bid", "23");
            map.put("fr", NetworkUtil.encodeIfNeeded("3", isNeetUtf8));
            map.put("cuid", NetworkUtil.encodeIfNeeded(MtjStatistics.getCuid(App.getInstance().app), isNeetUtf8));
            map.put("opid", "wk_na");
            map.put("optk", "*");
            map.put("package_name", NetworkUtil.encodeIfNeeded(packageName, isNeetUtf8));
            // Caches the map, then returns a fresh copy so the caller cannot alter the cached
            // instance.
            commonParams = map;
            map = new HashMap<>(commonParams);
        }
        return map;
    }

    /**
     * Builds with encoding off and turns any exception into a printed trace and a null result;
     * every JSON builder below must handle that null.
     */
    @Override
    public Map<String, String> getCommonParamsMap() {
        Map<String, String> result = null;
        try {
            result = buildCommonMapParams(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Joins entries as key=value with "&" in the map's iteration order, with no encoding; an empty
     * map gives "" and a null map throws.
     */
    public String parseRequestParams(Map<String, String> headData) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : headData.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
        }
        return stringBuilder.toString();
    }

    /**
     * data must be non-null and writable. convertBody copies the url's query parameters into it,
     * overwriting same-named keys, and then the signature key is set to an empty string.
     */
    @Override
    public void setSignature(String url, Map data) {
        convertBody(url, data);
        data.put(SIGNATUER, "");
    }

    /**
     * Returns body and query parameters sorted by key as "k=v&k=v", dropping entries whose key or
     * value is empty. Example: {b=2, a=1, c=""} gives "a=1&b=2".
     */
    private String convertBody(String url, Map<String, String> bodyParamMap) {
        if (null == bodyParamMap) {
            bodyParamMap = new HashMap<>();
        }

        // 将Query里面的参数加入bodyParamMap
        Uri uri = Uri.parse(url);
        Set<String> queryParams = uri.getQueryParameterNames();
        for (String key : queryParams) {
            String value = uri.getQueryParameter(key);
            bodyParamMap.put(key, value);
        }

        // 获取map key set的数组，并按照key进行排序
        List<Map.Entry<String, String>> entryList = new ArrayList<>(bodyParamMap.entrySet());
        // String.compareTo is case-sensitive, so upper-case keys such as "Bdi_bear" sort before
        // lower-case ones such as "app_ver".
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });

        // 将参数拼接SB
        StringBuffer _sb = new StringBuffer();

        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<String, String> entry = entryList.get(i);
            String val = entry.getValue();

            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(val)) {
                if (_sb.length() > 0) {
                    _sb.append("&");
                }
                _sb.append(entry.getKey() + "=" + val);
            }
        }

        // 返回拼接完成的字符串
        return _sb.toString();
    }

    /**
     * 获取公共参数
     * source:来源App，
     * fr:来源，
     * pid，
     * bid：平台号，
     * bundle： 包名
     */
    private JSONObject getCommonParamsJsonObj() {
        // Maps from to source and takes fr, pid and bid as they are; bundle is read from the
        // application context, not from the map. Returns null if the map could not be built, and
        // an exception while filling leaves a partly filled object.
        JSONObject jsonObject = null;
        try {
            Map<String, String> commonParams = getCommonParamsMap();
            if (commonParams == null) {
                return null;
            }

            jsonObject = new JSONObject();
            try {
                jsonObject.put("source", commonParams.get("from"));
                jsonObject.put("fr", commonParams.get("fr"));
                jsonObject.put("pid", commonParams.get("pid"));
                jsonObject.put("bid", commonParams.get("bid"));
                jsonObject.put("bundle", App.getInstance().app.getPackageName());
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }

        return jsonObject;
    }

    /**
     * Device subset: app_ver, sys_ver and Bdi_bear are renamed to appVer, OSVer and network.
     * Screen size comes from ScreenUtils and deviceName from the unstripped Build.MODEL, so these
     * can differ from the map's ua and screen fields.
     */
    private JSONObject getDeviceParamsJsonObj() {
        JSONObject jsonObject = null;
        try {
            Map<String, String> commonParams = getCommonParamsMap();
            if (commonParams == null) {
                return null;
            }

            jsonObject = new JSONObject();
            try {
                jsonObject.put("appVer", commonParams.get("app_ver"));
                jsonObject.put("OSVer", commonParams.get("sys_ver"));
                jsonObject.put("network", commonParams.get("Bdi_bear"));

                jsonObject.put("width", ScreenUtils.getWidthPixels());
                jsonObject.put("height", ScreenUtils.getHeightPixels());

                jsonObject.put("cuid", commonParams.get("cuid"));
                jsonObject.put("deviceName", Build.MODEL);
                jsonObject.put("hadesVer", "1.0.1");


            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }

        return jsonObject;
    }

    @Override
    public String getDeviceParamsJsonString() {
        JSONObject jsonObject = getDeviceParamsJsonObj();
        return (jsonObject == null ? null : jsonObject.toJSONString());
    }

    /**
     * loginStatus is "login" or "unlogin" from SapiAccountManager. uid is the device-built
     * "abd_..." value from the common map, not an account id, and is omitted if the map is null.
     */
    @Override
    public String getLoginStatusJsonString() {
        String loginInfo = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("loginStatus", (SapiAccountManager.getInstance().isLogin() ? "login" : "unlogin"));
            Map<String, String> commonParams = getCommonParamsMap();
            if (commonParams != null) {
                jsonObject.put("uid", commonParams.get("uid"));
            }
        } catch (Exception ex) {
        }

        if (jsonObject != null) {
            loginInfo = jsonObject.toJSONString();
        }

        return loginInfo;
    }

    /**
     * Combines the common, device and login fields in one object; returns null when the map could
     * not be built.
     */
    @Override
    public String getAppFullParamsJsonString() {
        String result = null;
        JSONObject jsonObject = null;
        try {
            Map<String, String> commonParams = getCommonParamsMap();
            if (commonParams == null) {
                return null;
            }

            jsonObject = new JSONObject();
            try {
                jsonObject.put("source", commonParams.get("from"));
                jsonObject.put("fr", commonParams.get("fr"));
                jsonObject.put("pid", commonParams.get("pid"));
                jsonObject.put("bid", commonParams.get("bid"));
                jsonObject.put("bundle", App.getInstance().app.getPackageName());

                jsonObject.put("appVer", commonParams.get("app_ver"));
                jsonObject.put("OSVer", commonParams.get("sys_ver"));
                jsonObject.put("network", commonParams.get("Bdi_bear"));

                jsonObject.put("width", ScreenUtils.getWidthPixels());
                jsonObject.put("height", ScreenUtils.getHeightPixels());

                jsonObject.put("cuid", commonParams.get("cuid"));
                jsonObject.put("deviceName", Build.MODEL);
                jsonObject.put("hadesVer", "1.0.1");

                jsonObject.put("loginStatus", (SapiAccountManager.getInstance().isLogin() ? "login" : "unlogin"));
                jsonObject.put("uid", commonParams.get("uid"));
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }

        if (jsonObject != null) {
            result = jsonObject.toJSONString();
        }

        return result;
    }

    @Override
    public String getSignCuidJsonString() {
        String result = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            // Seconds since the epoch, not milliseconds.
            long ts = System.currentTimeMillis() / 1000;
            jsonObject.put("timeStamp", ts);
            Map<String, String> commonParams = getCommonParamsMap();
            if (commonParams != null) {
                jsonObject.put("cuid", commonParams.get("cuid"));
                jsonObject.put("network", commonParams.get("Bdi_bear"));
            }
            if (jsonObject != null) {
                String encrypt = "<SIGN_SALT>";
                // The digest covers the object's serialized text before signCuid is added,
                // followed by a fixed salt string. It therefore spans timeStamp and, when the map
                // exists, cuid and network.
                String md5 = MD5.encode(jsonObject.toString() + encrypt);
                jsonObject.put("signCuid", md5);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (jsonObject != null) {
            result = jsonObject.toJSONString();
        }

        return result;
    }

}
