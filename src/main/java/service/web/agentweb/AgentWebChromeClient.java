/*
 * Routes JavaScript prompt() calls from the page to native bridge handlers, and forwards page load
 * progress to a lifecycle listener. Each prompt message is a JSON array of messages. Each message
 * names a handler, which is looked up in a static, process-wide map of reflective methods; names
 * not in the map go to the base bridge view. Only the first message's return value goes back to
 * the page as the prompt result. setBridge2View must be called before prompts arrive, because
 * handlers receive both views as arguments and the fallback path calls into baseBridgeView.
 */
package service.web.agentweb;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import component.toolkit.utils.logger.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.bridge.basebridge.CommonBridge;
import service.web.bridge.basebridge.CommonUIBridge;
import service.web.bridge.basebridge.CoreBridge;
import service.web.bridge.basebridge.DebugBridge;
import service.web.bridge.basebridge.FetchBridge;
import service.web.bridge.basebridge.StorageBridge;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

public class AgentWebChromeClient extends WebChromeClient {
    private static final String ACTION_TYPE_SYNC = "sync";
    /**
     * Shared by every instance because it is static. Methods are invoked with a null receiver, so
     * each must be static and accept the seven arguments passed in onJsPrompt.
     */
    private final static Map<String, Method> jsHandlers = new HashMap<>();

    static {
        jsHandlers.put("Core", CoreBridge.HANDLE_METHOD);
        jsHandlers.put("Common", CommonBridge.HANDLE_METHOD);
        jsHandlers.put("CommonUI", CommonUIBridge.HANDLE_METHOD);
        jsHandlers.put("Debug", DebugBridge.HANDLE_METHOD);
        jsHandlers.put("Fetch", FetchBridge.HANDLE_METHOD);
        jsHandlers.put("Storage", StorageBridge.HANDLE_METHOD);
    }

    private IWebViewLifecycle webViewLifecycle;

    private IBaseBridgeView baseBridgeView;
    private IBusinessBridgeViewManager businessBridgeViewManager;

    /**
     * putAll replaces existing keys, so passing "Core" here overrides the built-in handler for
     * every client instance.
     */
    public static void setJsHandlers(Map<String, Method> handlers) {
        jsHandlers.putAll(handlers);
    }

    public void setWebViewLifecycle(IWebViewLifecycle webViewLifecycle) {
        this.webViewLifecycle = webViewLifecycle;
    }

    public void setBridge2View(IBaseBridgeView baseBridgeView, IBusinessBridgeViewManager businessBridgeViewManager) {
        this.baseBridgeView = baseBridgeView;
        this.businessBridgeViewManager = businessBridgeViewManager;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (webViewLifecycle != null) {
            // Reports the WebView's progress value together with the URL the view currently holds.
            webViewLifecycle.onWebProgressChanged(newProgress, view.getUrl());
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Logger.log("Web", "url=" + url, message);
        String firstValue = null;
        try {
            JSONArray msgs = JSON.parseArray(message);
            for (int index = 0; index < msgs.size(); index++) {
                JSONObject msg = msgs.getJSONObject(index);
                String handleName = msg.getString("handler");
                String action = msg.getString("action");

                // If the params value cannot be read as an object, params stays null and the
                // message is still dispatched.
                JSONObject params = null;
                try {
                    params = msg.getJSONObject("params");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String callbackId = msg.getString("callbackId");
                String callbackFunction = msg.getString("callbackFunction");
                // Only the exact string "sync" makes the call synchronous; a missing msgType gives
                // false.
                boolean sync = ACTION_TYPE_SYNC.equals(msg.getString("msgType")) ? true : false;

                Method method = jsHandlers.get(handleName);
                String returnValue = null;
                if (method != null) {
                    // Arguments are passed in a fixed order: action, sync, callbackId,
                    // callbackFunction, params, then both views. The result is cast to String, so
                    // a handler returning another type throws and ends the loop.
                    returnValue = (String) method.invoke(null, action, sync, callbackId, callbackFunction, params, baseBridgeView, businessBridgeViewManager);
                } else {
                    returnValue = baseBridgeView.onExtraBridge(handleName, action, sync, callbackId, callbackFunction, params);
                }
                // With three messages, only message 0's return value reaches the page; the values
                // from 1 and 2 are dropped.
                if (index == 0) firstValue = returnValue;
            }
            // The prompt must be confirmed so the page's prompt() call returns. Returning true
            // marks it handled, so no dialog appears.
            result.confirm(firstValue);
        } catch (Exception e) {
            Logger.log("Web", "bridge dispatch failed url=" + url, String.valueOf(e));
            result.confirm(firstValue);
        }
        return true;
    }
}
