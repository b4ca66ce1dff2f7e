/*
 * Serves the "CommonUI" group of bridge actions, which let page JavaScript drive the native page
 * around it: pull-to-refresh, toasts, the title, closing, title-bar buttons, sharing, loading and
 * error states, and opening a picture. handle passes this class and its action table to
 * BridgeHandleHelper, and each action maps to the static method of the same name. Every method
 * returns void and sends nothing back itself; where a callback pair is needed, callbackId and
 * callbackFunction are handed on to the view.
 */
package service.web.bridge.basebridge;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import component.toolkit.utils.App;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.system.bridge.HandlerMethod;
import service.web.bridge.helper.BridgeHandleHelper;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

/**
 * 通用ui 接口处理器
 *
 */
public class CommonUIBridge {

    public static final String HANDLER_NAME = "CommonUI";

    /**
     * Each key, its HandlerMethod name and its method name must all match. Adding an action means
     * adding an entry here and a static method with the standard parameter list.
     */
    private static final Map<String,HandlerMethod> action2MethodMap = new HashMap<String,HandlerMethod>(){
        {
            put("finishPullRefresh",new HandlerMethod("finishPullRefresh",null));
            put("enableRefresh",new HandlerMethod("enableRefresh",null));
            put("nativeTips",new HandlerMethod("nativeTips",null));
            put("setTitle",new HandlerMethod("setTitle",null));
            put("closePage",new HandlerMethod("closePage",null));
            put("setBarButtons",new HandlerMethod("setBarButtons",null));
            put("doShare",new HandlerMethod("doShare",null));
            put("loadingControl",new HandlerMethod("loadingControl",null));
            put("openPicture",new HandlerMethod("openPicture",null));
        }
    };


    /**
     * Looked up once when the class loads.
     */
    public final static Method HANDLE_METHOD = BridgeHandleHelper.getHandleMethod(CommonUIBridge.class);

    /**
    * 处理jsBridge
    *
     * @param isToJsOnly 是否只是返回给js，不需要通过view回调js
    */
    public static String handle(final String handler, final boolean isToJsOnly,final String callbackId, final String action, JSONObject dataObj, IBaseBridgeView bridgeView, IBusinessBridgeViewManager businessManager)  {
        return BridgeHandleHelper.handle(CommonUIBridge.class,action2MethodMap,handler,isToJsOnly,callbackId,action,dataObj,bridgeView,businessManager);
    }


    /**
     * 刷新完成通知
     */
    public static void finishPullRefresh(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager)  {
        baseBridgeView.onRefreshFinish();
    }

    /**
     * 启用下拉刷新
     */
    public static void enableRefresh(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager)  {
        baseBridgeView.enableRefresh();
    }


    /**
     * 原生tip
     */
    public static void nativeTips(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        String tips = dataObj.getString("tips");
        // A missing or empty tips value shows no toast. The toast uses the application context
        // rather than the page.
        if (!TextUtils.isEmpty(tips)) {
            Toast.makeText(App.getInstance().context, tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置标题
     */
    public static void setTitle(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        String title = dataObj.getString("title");
        // There is no check here, so a missing title reaches setWebTitle as null.
        baseBridgeView.setWebTitle(title);
    }

    /**
     * 关闭页面
     */
    public static void closePage(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        baseBridgeView.closeView();
    }


    /**
     * 设置右侧按钮组
     */
    public static void setBarButtons(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        // The whole dataObj goes to the view unparsed, together with the callback pair, and the
        // button data is read there.
        baseBridgeView.showTitleRightButtons(callbackId, callbackFunction, dataObj);
    }



    /**
     * 分享
     */
    public static void doShare(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        String title = dataObj.getString("shareTitle");
        String desc = dataObj.getString("shareDesc");
        String iconUrl = dataObj.getString("shareIconUrl");
        String contentUrl = dataObj.getString("shareUrl");
        // Any missing share field reaches the view as null; the callback pair is passed on
        // unchanged.
        baseBridgeView.doShare(title,desc,iconUrl,contentUrl,callbackId, callbackFunction);
    }

    /**
     * 页面loading控制
     */
    public static void loadingControl(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        // getBooleanValue yields false for a missing key, so an empty request calls
        // showLoading(false) and showLoadFail(false). Both calls are always made, with loading
        // first.
        boolean isLoading = dataObj.getBooleanValue("loading");
        boolean isError = dataObj.getBooleanValue("error");
        baseBridgeView.showLoading(isLoading);
        baseBridgeView.showLoadFail(isError);
    }

    /**
     * 打开图片控制跳转
     */
    public static void openPicture(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        String url = dataObj.getString("url");
        // getIntValue yields 0 for a missing key. For example, {"url":u,"x":10} opens u with x=10,
        // y=0, width=0 and height=0.
        int x = dataObj.getIntValue("x");
        int y = dataObj.getIntValue("y");
        int width = dataObj.getIntValue("width");
        int height = dataObj.getIntValue("height");
        baseBridgeView.openPicture(url,x,y,width,height);
    }

}
