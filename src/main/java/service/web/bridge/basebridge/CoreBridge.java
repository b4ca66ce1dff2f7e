/*
 * Serves the "Core" bridge group, which has a single action, eventBridgeInit; that action stores
 * the given eventDispatchFunction name on the view. handle passes this class and its one-entry
 * table to BridgeHandleHelper.
 */
package service.web.bridge.basebridge;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.system.bridge.HandlerMethod;
import service.web.bridge.helper.BridgeHandleHelper;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

/**
 * 通用接口处理器
 *
 */
public class CoreBridge {

    public static final String HANDLER_NAME = "Core";

    private static final Map<String,HandlerMethod> action2MethodMap = new HashMap<String,HandlerMethod>(){
        {
            put("eventBridgeInit",new HandlerMethod("eventBridgeInit",null));
        }
    };


    public final static Method HANDLE_METHOD = BridgeHandleHelper.getHandleMethod(CoreBridge.class);

    /**
    * 处理jsBridge
    *
     * @param isToJsOnly 是否只是返回给js，不需要通过view回调js
    */
    public static String handle(final String handler, final boolean isToJsOnly, final String callbackId, final String action, JSONObject dataObj, IBaseBridgeView bridgeView, IBusinessBridgeViewManager businessManager)  {
        return BridgeHandleHelper.handle(CoreBridge.class,action2MethodMap,handler,isToJsOnly,callbackId,action,dataObj,bridgeView,businessManager);
    }


    public static void eventBridgeInit(boolean isToJsOnly,final String callbackId,final String callbackFunction,JSONObject dataObj,IBaseBridgeView baseBridgeView,IBusinessBridgeViewManager businessManager){
        // Stored under the key eventDispatchFunction, and a missing field stores null. Nothing is
        // returned or called back to JS.
        baseBridgeView.putArg("eventDispatchFunction",dataObj.getString("eventDispatchFunction"));
    }

}
