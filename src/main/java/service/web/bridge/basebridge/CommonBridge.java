/*
 * Serves the "Common" group of JavaScript bridge actions: copying to and reading from the
 * clipboard, event logging, handing back app, device, login and signing parameters, starting login
 * and running a router url. handle passes this class and its action table to BridgeHandleHelper,
 * and each table entry names a public static method below with the same name and the same
 * parameter list. Methods that answer JS follow one rule: when isToJsOnly is true the JSON string
 * is returned to the caller, otherwise it is sent through the view's onJsCallback and null is
 * returned.
 */
package service.web.bridge.basebridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import component.toolkit.utils.App;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.interfaces.ServiceTransfer;
import service.web.system.bridge.HandlerMethod;
import service.web.bridge.helper.BridgeHandleHelper;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

/**
 * 通用接口处理器
 *
 */
public class CommonBridge {

    public static final String HANDLER_NAME = "Common";

    /**
     * Maps each action name to its handler entry. Each key must match both its HandlerMethod name
     * and a static method in this class; an action that is not in this table has no handler here.
     * The map is filled once, in an instance initializer of an anonymous HashMap subclass.
     */
    private static final Map<String,HandlerMethod> action2MethodMap = new HashMap<String,HandlerMethod>(){
        {
            put("nativeLog",new HandlerMethod("nativeLog",null));
            put("copyContent",new HandlerMethod("copyContent",null));
            put("getPasteboard",new HandlerMethod("getPasteboard",null));
            put("commonStatus",new HandlerMethod("commonStatus",null));
            put("deviceStatus",new HandlerMethod("deviceStatus",null));
            put("loginStatus",new HandlerMethod("loginStatus",null));
            put("appFullStatus",new HandlerMethod("appFullStatus",null));
            put("signCuid",new HandlerMethod("signCuid",null));
            put("tryLogin",new HandlerMethod("tryLogin",null));
            put("exeRouter",new HandlerMethod("exeRouter",null));
        }
    };


    /**
     * Resolved once when the class loads, by BridgeHandleHelper from this class, so it is ready
     * before any call to handle.
     */
    public final static Method HANDLE_METHOD = BridgeHandleHelper.getHandleMethod(CommonBridge.class);

    /**
    * 处理jsBridge
    *
     * @param isToJsOnly 是否只是返回给js，不需要通过view回调js
    */
    public static String handle(final String handler, final boolean isToJsOnly, final String callbackId, final String action, JSONObject dataObj, IBaseBridgeView bridgeView, IBusinessBridgeViewManager businessManager)  {
        // The dispatch logic lives in the helper; this class only supplies its own Class object
        // and its action table.
        return BridgeHandleHelper.handle(CommonBridge.class,action2MethodMap,handler,isToJsOnly,callbackId,action,dataObj,bridgeView,businessManager);
    }

    public static void nativeLog(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        // Only the nested dataDic object is used; a missing dataDic, or one that converts to null,
        // sends nothing.
        JSONObject dataDic = dataObj.getJSONObject("dataDic");
        Map map = null;
        if (dataDic!=null) {
            //转换成map
            map = JSONObject.toJavaObject(dataDic,Map.class);
        }
        if (null!=map) {
            // The map goes in as the single element of an Object array, with an empty string as
            // the first argument to addAct.
            ServiceTransfer.$().getCtj().addAct("",new Object[]{map});
        }
    }


    public static void copyContent(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        String content = dataObj.getString("str");
        // A null or empty str copies nothing and shows no toast.
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager cm = (ClipboardManager) App.getInstance().context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The toast is shown only after the clip has been set, so a missing clipboard service
            // fails silently.
            if (cm != null) {
                // The app's package name is used as the clip label; the copied text is the content
                // unchanged.
                cm.setPrimaryClip(ClipData.newPlainText(App.getInstance().context.getPackageName(), content));
                Toast.makeText(App.getInstance().context, "成功复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getPasteboard(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        ClipboardManager cm = (ClipboardManager) App.getInstance().context.getSystemService(Context.CLIPBOARD_SERVICE);
        String callbackResult = null;
        // No clipboard service, no primary clip, or a first item without text leaves
        // callbackResult null and sends nothing to JS.
        if(cm != null && cm.hasPrimaryClip()){
            ClipData cd = cm.getPrimaryClip();
            // Only the first item of the clip is read; any further items are ignored.
            ClipData.Item item = cd.getItemAt(0);
            if (item!=null && item.getText()!=null) {
                JSONObject data = new JSONObject();
                // The CharSequence is flattened with toString, so any styling is dropped and JS
                // receives {"content": text}.
                data.put("content",item.getText().toString());
                // isToJsOnly picks the channel: the JSON is either returned or pushed through the
                // view, never both.
                if(isToJsOnly) {
                    callbackResult = data.toJSONString();
                }else {
                    baseBridgeView.onJsCallback(callbackId, callbackFunction, data.toJSONString());
                }
            }
        }
        return callbackResult;
    }

    /**
     * 通用参数
     */
    public static String commonStatus(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager) {
        // deviceStatus, loginStatus, appFullStatus and signCuid use the same return-or-callback
        // rule; only the BaseApi getter differs.
        String callbackResult = ServiceTransfer.$().getBaseApi().getCommonParamsJsonString(false);
        if(isToJsOnly){
            return callbackResult;
        }
        baseBridgeView.onJsCallback(callbackId, callbackFunction, callbackResult);
        return null;
    }

    /**
     * 设备参数
     */
    public static String deviceStatus(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager) {
        String callbackResult = ServiceTransfer.$().getBaseApi().getDeviceParamsJsonString();
        if(isToJsOnly){
            return callbackResult;
        }
        baseBridgeView.onJsCallback(callbackId, callbackFunction, callbackResult);
        return null;
    }


    /**
     * 登录态
     */
    public static String loginStatus(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager) {
        String callbackResult = ServiceTransfer.$().getBaseApi().getLoginStatusJsonString();
        if(isToJsOnly){
            return callbackResult;
        }
        baseBridgeView.onJsCallback(callbackId, callbackFunction, callbackResult);
        return null;
    }

    /**
     * 全量通用参数+loginStatus
     */
    public static String appFullStatus(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager) {
        String callbackResult = ServiceTransfer.$().getBaseApi().getAppFullParamsJsonString();
        if(isToJsOnly){
            return callbackResult;
        }
        baseBridgeView.onJsCallback(callbackId, callbackFunction, callbackResult);
        return null;
    }


    /**
     * 签名和uuid
     */
    public static String signCuid(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager) {
        String callbackResult = ServiceTransfer.$().getBaseApi().getSignCuidJsonString();
        if(isToJsOnly){
            return callbackResult;
        }
        baseBridgeView.onJsCallback(callbackId, callbackFunction, callbackResult);
        return null;
    }


    /**
     * 尝试登录
     */
    public static void tryLogin(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager) {
        // callbackId and callbackFunction are stored on the view before tryLogin runs. This method
        // neither returns a result nor calls back JS itself.
        baseBridgeView.putArg("callbackId",callbackId);
        baseBridgeView.putArg("callbackFunction",callbackFunction);
        baseBridgeView.tryLogin();
    }

    public static void exeRouter(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        String url = dataObj.getString("url");
        // A missing or empty url is ignored; any other string goes to the view unchecked.
        if(!TextUtils.isEmpty(url)){
            baseBridgeView.exeRouter(url);
        }
    }

}
