/*
 * Serves the "Debug" bridge group, which lets page JavaScript write to the Android log or raise a
 * native alert. handle passes this class and its action table to BridgeHandleHelper. naLog and
 * naError write the info field under the tag DebugBridge at debug and error level, and naAlert
 * shows it in a dialog. None of the methods answers JS.
 */
package service.web.bridge.basebridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.system.bridge.HandlerMethod;
import service.web.bridge.helper.BridgeHandleHelper;
import service.web.bridge.view.IBaseBridgeView;
import service.web.bridge.view.IBusinessBridgeViewManager;

/**
 * 调试
 *
 */
public class DebugBridge{

    public static final String HANDLER_NAME = "Debug";

    /**
     * Three actions, each matched by a static method of the same name below.
     */
    private static final Map<String,HandlerMethod> action2MethodMap = new HashMap<String,HandlerMethod>(){
        {
            put("naLog",new HandlerMethod("naLog",null));
            put("naError",new HandlerMethod("naError",null));
            put("naAlert",new HandlerMethod("naAlert",null));
        }
    };

    public final static Method HANDLE_METHOD = BridgeHandleHelper.getHandleMethod(DebugBridge.class);

    /**
     * 处理jsBridge
     *
     * @param isToJsOnly 是否只是返回给js，不需要通过view回调js
     * @param bridgeView 视图Receiver
     */
    public static String handle(final String handler, final boolean isToJsOnly, final String callbackId, final String action, JSONObject dataObj, IBaseBridgeView bridgeView, IBusinessBridgeViewManager businessManager) {
        return BridgeHandleHelper.handle(DebugBridge.class,action2MethodMap,handler,isToJsOnly,callbackId,action,dataObj,bridgeView,businessManager);
    }


    public static void naLog(boolean isToJsOnly,final String callbackId, String callbackFunction, JSONObject dataObj, IBaseBridgeView mulBridgeView, IBusinessBridgeViewManager businessManager){
        // Only the info field is read; all other fields of the request are ignored.
        Log.d("DebugBridge",dataObj.getString("info"));
    }

    public static void naError(boolean isToJsOnly,final String callbackId,String callbackFunction, JSONObject dataObj, IBaseBridgeView mulBridgeView, IBusinessBridgeViewManager businessManager){
        Log.e("DebugBridge",dataObj.getString("info"));
    }

    public static void naAlert(boolean isToJsOnly,final String callbackId,String callbackFunction, JSONObject dataObj, IBaseBridgeView mulBridgeView, IBusinessBridgeViewManager businessManager){
        String info = dataObj.getString("info");
        // JS 弹窗以原生alert形式展示
        AlertDialog.Builder builder =new AlertDialog.Builder(mulBridgeView.getWebView().getContext());
        builder.setTitle("警告");
        builder.setMessage(info);
        // The listener does nothing: pressing the button only closes the dialog, which an
        // AlertDialog button does by default.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // show builds and displays the dialog in one step, and the method returns at once without
        // waiting for the user.
        builder.show();
    }

}
