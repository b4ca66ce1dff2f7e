/*
 * Lets page JavaScript make GET and POST requests through the app's own network stack. httpGet and
 * httpPost read url, build the request parameters with buildCommonParams and run the request
 * asynchronously. The response body, or a {"network":"fail"} object, goes back to JS through the
 * view, and only when a callbackId was given. buildCommonParams adds the app's common parameters,
 * a zid from getZid and a signature only when the url's host passes OkHttpUtil's isOwnHost check;
 * other hosts receive just the page's own data.
 */
package service.web.bridge.basebridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.net.util.OkHttpUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

import service.interfaces.ServiceTransfer;
import service.web.system.bridge.HandlerMethod;
import service.web.bridge.helper.BridgeHandleHelper;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

/**
 * http,https 处理类
 *
 */
public class FetchBridge {

    public static final String HANDLER_NAME = "Fetch";

    /**
     * Two actions; each name must match a static method below.
     */
    private static final Map<String,HandlerMethod> action2MethodMap = new HashMap<String,HandlerMethod>(){
        {
            put("httpGet",new HandlerMethod("httpGet",null));
            put("httpPost",new HandlerMethod("httpPost",null));
        }
    };

    public final static Method HANDLE_METHOD = BridgeHandleHelper.getHandleMethod(FetchBridge.class);

    /**
    * 处理jsBridge
    *
     * @param isToJsOnly 是否只是返回给js，不需要通过view回调js
    */
    public static String handle(final String handler, final boolean isToJsOnly, final String callbackId, final String action, JSONObject dataObj, IBaseBridgeView bridgeView, IBusinessBridgeViewManager businessManager)  {
        return BridgeHandleHelper.handle(FetchBridge.class,action2MethodMap,handler,isToJsOnly,callbackId,action,dataObj,bridgeView,businessManager);
    }

    public static void httpGet(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,final IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        String url = dataObj.getString("url");
        // A missing or empty url sends no request and no callback, so JS waiting on callbackId
        // hears nothing.
        if (!TextUtils.isEmpty(url)) {
            // With async(true) this returns before the response arrives; the result reaches JS
            // only in onSuccess or onFail below.
            NetHelper.getInstance().newGetRequest().url(url).params(buildCommonParams(dataObj)).build().async(true).execute(new NetWorkCallback<String>(){
                @Override
                public void onSuccess(String s) {
                    // Without a callbackId the response body is dropped.
                    if (null!=callbackId) {
                        baseBridgeView.onJsCallback(callbackId, callbackFunction,s);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if(null!=callbackId){
                        JSONObject errObj = new JSONObject();
                        // The exception itself is not passed on, so JS only learns that the
                        // request failed.
                        errObj.put("network","fail");
                        baseBridgeView.onJsCallback(callbackId, callbackFunction, errObj.toJSONString());
                    }
                }
            });
        }
    }

    public static void httpPost(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,final IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        final String url = dataObj.getString("url");
        if (!TextUtils.isEmpty(url)) {
            // Same flow as httpGet, only the request method differs; parameters go through
            // buildCommonParams in the same way.
            NetHelper.getInstance().newPostRequest().url(url).params(buildCommonParams(dataObj)).build().async(true).execute(new NetWorkCallback<String>(){
                @Override
                public void onSuccess(String s) {
                    if (null!=callbackId) {
                        baseBridgeView.onJsCallback(callbackId, callbackFunction,s);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if(null!=callbackId){
                        JSONObject errObj = new JSONObject();
                        errObj.put("network","fail");
                        baseBridgeView.onJsCallback(callbackId, callbackFunction, errObj.toJSONString());
                    }
                }
            });
        }
    }

    private static Map<String, String> buildCommonParams(JSONObject dataObj) {
        // Stays null only for an empty url, which both callers already rule out.
        Map<String, String> callbackResult = null;
        String url = dataObj.getString("url");
        if (!TextUtils.isEmpty(url)) {
            Map<String, Object> dataMap = null;
            JSONObject data = dataObj.getJSONObject("data");
            if (data!=null) {
                // fastjson converts the data so that values keep their JSON types, which the type
                // checks in the loop below rely on.
                dataMap = JSONObject.toJavaObject(data,Map.class);
            }
            //获取通用参数: the app's parameters, signature and zid go only to the app's own hosts
            HttpUrl target = HttpUrl.parse(url);
            // An unparsable url counts as a foreign host, so it gets no common parameters, no zid
            // and no signature.
            boolean ownHost = target != null && OkHttpUtil.getInstance().isOwnHost(target);
            Map<String, String> commonParams = ownHost ? ServiceTransfer.$().getBaseApi().getCommonParamsMap() : new HashMap<String, String>();

            if (null!=dataMap) {
                // sEventId is removed so that it is never sent as a parameter. It only feeds
                // getZid, and only for the app's own hosts.
                Object sEventId = dataMap.remove("sEventId");
                String nZid = ownHost ? getZid(url, sEventId) : null;
                if (!TextUtils.isEmpty(nZid)) {
                    // zid is put in before the data loop, so a data entry named zid overrides it.
                    commonParams.put("zid", nZid);
                }

                Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
                Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
                Map.Entry<String, Object> entry;
                // Worked example: the data {"page":2,"q":"","on":true,"sEventId":7} on an own host
                // gives a zid from getZid(url,7), page="2" and on="true", while q is dropped as
                // empty. Nulls, empty strings, nested objects and arrays are never copied, and
                // data keys overwrite common parameters of the same name.
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    Object obj = entry.getValue();
                    if (obj instanceof String && !TextUtils.isEmpty((String) obj)) {
                        commonParams.put(entry.getKey(), (String) obj);
                    } else if (obj instanceof Boolean) {
                        commonParams.put(entry.getKey(), obj.toString());
                    } else if (obj instanceof Integer) {
                        commonParams.put(entry.getKey(), obj.toString());
                    } else if (obj instanceof Number) {
                        commonParams.put(entry.getKey(), obj.toString());
                    }
                }
            }
            if (ownHost) {
                // Signing comes last, after every data entry is in place, and it receives the url
                // along with the final map.
                ServiceTransfer.$().getBaseApi().setSignature(url,commonParams);
            }
            callbackResult = commonParams;
        }
        return callbackResult;
    }


    // 根据 sEventId 通过 passport 获取 zid
    private static String getZid(String url, Object zId) {
        // A null sEventId skips the passport call.
        if (zId != null) {
            try {
                // The id is parsed from its string form: 7 becomes "7" and then 7, while "abc" or
                // 7.5 throws, is caught, and yields null, so no zid is added.
                return ServiceTransfer.$().getPassport().getZid(url,Integer.valueOf(String.valueOf(zId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
