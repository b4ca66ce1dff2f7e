/*
 * Takes JavaScript prompt calls from the page and reads the message as a JSON array of bridge
 * commands. Each command is routed to a static handler method looked up by handler name, or to the
 * BasisView's onExtraBridge when no method is registered. The first command's return value becomes
 * the prompt's answer, which gives page script a synchronous result. It also forwards load
 * progress to the WebFlow. AgentWebView sets the WebFlow and BasisView after construction.
 */
package service.web.system;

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

import service.web.panel.BasisView;
import service.web.panel.WebFlow;
import service.web.system.bridge.CommonBridge;
import service.web.system.bridge.CommonUIBridge;
import service.web.system.bridge.CoreBridge;
import service.web.system.bridge.DebugBridge;
import service.web.system.bridge.FetchBridge;
import service.web.system.bridge.StorageBridge;

public class AgentWebChromeClient extends WebChromeClient {

    protected WebFlow mWebFlow;
    protected BasisView mBasisView;

    /**
     * A static map shared by every instance, with case-sensitive keys. setJsHandlers adds or
     * replaces entries, so passing a "Fetch" entry replaces the built-in one.
     */
    private static final Map<String, Method> jsHandlers = new HashMap<>();

    static {
        jsHandlers.put("Common", CommonBridge.HANDLE_METHOD);
        jsHandlers.put("CommonUI", CommonUIBridge.HANDLE_METHOD);
        jsHandlers.put("Core", CoreBridge.HANDLE_METHOD);
        jsHandlers.put("Debug", DebugBridge.HANDLE_METHOD);
        jsHandlers.put("Fetch", FetchBridge.HANDLE_METHOD);
        jsHandlers.put("Storage", StorageBridge.HANDLE_METHOD);
    }

    public static void setJsHandlers(Map<String, Method> extraJSHandlers) {
        jsHandlers.putAll(extraJSHandlers);
    }

    public void setWorkFlow(WebFlow webFlow) {
        this.mWebFlow = webFlow;
    }

    public void setBasisView(BasisView basisView) {
        this.mBasisView = basisView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mWebFlow != null) mWebFlow.onProgressChanged(newProgress, view.getUrl());
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Logger.log("Web", "url=" + url, message);
        String firstRes = null;
        try {
            JSONArray operations = JSON.parseArray(message);
            for (int i = 0; i < operations.size(); i++) {
                JSONObject msg = operations.getJSONObject(i);
                String handler = msg.getString("handler");
                String action = msg.getString("action");
                JSONObject params = null;
                try {
                    // If params is missing or is not an object, params stays null and the command
                    // still runs.
                    params = msg.getJSONObject("params");
                } catch (Exception e) {
                }
                String callbackId = msg.getString("callbackId");
                String callbackFunction = msg.getString("callbackFunction");
                String actionType = msg.getString("msgType");
                // Only the exact value "sync" marks a synchronous call; any other or absent
                // msgType is treated as asynchronous.
                boolean sync = "sync".equals(actionType);
                Method method = jsHandlers.get(handler);
                // Registered methods are invoked with a null receiver, so they must be static.
                // They take (String, boolean, String, String, JSONObject, BasisView) and return a
                // String. The fallback path needs mBasisView to be set.
                String res = method != null ? (String) method.invoke(null, action, sync, callbackId, callbackFunction, params, mBasisView) : mBasisView.onExtraBridge(handler, action, sync, callbackId, callbackFunction, params);
                // Results of later commands are dropped; with two commands, only the first one's
                // string reaches the page.
                if (i == 0) firstRes = res;
            }
            result.confirm(firstRes);
        } catch (Exception e) {
            Logger.log("Web", "bridge dispatch failed url=" + url, String.valueOf(e));
            // Even on failure, the prompt is confirmed with whatever first result exists (null if
            // the first command failed), so the page's call returns. Returning true marks the
            // prompt as handled, so no default dialog appears.
            result.confirm(firstRes);
        }
        return true;

    }

}
