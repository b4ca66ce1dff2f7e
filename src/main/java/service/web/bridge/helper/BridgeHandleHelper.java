/*
 * Dispatches bridge actions by reflection. Each module resolves its own static handle method
 * through getHandleMethod, and routes calls through handle. handle looks up the action in the
 * module's table, finds and caches the target Method, and invokes it statically.
 */
package service.web.bridge.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.Map;

import service.web.system.bridge.HandlerMethod;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

public class BridgeHandleHelper {

    private static final String HANDLE_METHOD_NAME = "handle";

    /**
     * 获取模块的handle方法
     */
    public static Method getHandleMethod(Class klass) {
        try {
            if (klass != null) {
                // Returns null if the class is null or has no matching public handle method.
                return klass.getMethod(HANDLE_METHOD_NAME, String.class, boolean.class, String.class, String.class, JSONObject.class, IBaseBridgeView.class, IBusinessBridgeViewManager.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 处理JS消息
     */
    public static String handle(Class klass, Map<String, HandlerMethod> action2MethodMap, String action, boolean returnResult, String callbackId, String callbackFunction, JSONObject paramJson, IBaseBridgeView targetView, IBusinessBridgeViewManager businessBridgeViewManager) {
        if (klass != null && action2MethodMap != null && !action2MethodMap.isEmpty() && !TextUtils.isEmpty(action)) {
            HandlerMethod handlerMethod = action2MethodMap.get(action);
            if (handlerMethod != null) {
                // The Method is kept in a SoftReference, so it can be collected under memory
                // pressure and is then looked up again here.
                Method method = handlerMethod.method == null ? null : handlerMethod.method.get();
                if (method == null) {
                    try {
                        // Only public methods with exactly these six parameter types are found. If
                        // no such method exists, the action yields null.
                        method = klass.getMethod(handlerMethod.name, boolean.class, String.class, String.class, JSONObject.class, IBaseBridgeView.class, IBusinessBridgeViewManager.class);

                        handlerMethod.method = new SoftReference<>(method);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (method != null) {
                    try {
                        // The invocation is static, so the handler must be static. A void handler
                        // yields null, and any exception is printed and also yields null.
                        return (String) method.invoke(null, returnResult, callbackId, callbackFunction, paramJson, targetView, businessBridgeViewManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
}
