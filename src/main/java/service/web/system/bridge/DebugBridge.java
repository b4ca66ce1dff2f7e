/*
 * Serves the "Debug" group: handle resolves the action through a fixed table to a public static
 * handler here and invokes it reflectively, caching each Method in a SoftReference. All three
 * handlers are void and read the info field of param, writing it to the debug or error log or
 * showing it in a modal dialog.
 */
package service.web.system.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.panel.BasisView;

public class DebugBridge {

	public static final String HANDLE_NAME = "Debug";
	public static final Method HANDLE_METHOD;

	static {
		Method handleMethod = null;
		try {
			handleMethod = DebugBridge.class.getMethod("handle", String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		HANDLE_METHOD = handleMethod;
	}

	private static final Map<String, HandlerMethod> action2Method = new HashMap<String, HandlerMethod>() {
		{
			put("naLog", new HandlerMethod("naLog", null));
			put("naError", new HandlerMethod("naError", null));
			put("naAlert", new HandlerMethod("naAlert", null));
		}
	};

	public static String handle(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) throws Exception {
		String result = null;
		HandlerMethod handlerMethod = action2Method.get(action);
		if (handlerMethod != null) {
			Method method = handlerMethod.method == null ? null : handlerMethod.method.get();
			if (method == null) {
				method = DebugBridge.class.getMethod(handlerMethod.name, String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
				handlerMethod.method = new SoftReference<Method>(method);
			}
			result = (String) method.invoke(null, action, sync, callbackId, callbackFunction, param, basicsView);
		}
		return result;
	}

	/**
	 * Logs info at debug level under the tag DebugBridge; naError below does the same at error
	 * level.
	 */
	public static void naLog(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		Log.d("DebugBridge", param.getString("info"));
	}

	public static void naError(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		Log.e("DebugBridge", param.getString("info"));
	}

	/**
	 * An empty or missing info shows no dialog. The builder uses the web view's context rather
	 * than the application context, because showing a dialog needs a context tied to a window.
	 */
	public static void naAlert(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String info = param.getString("info");
		if (!TextUtils.isEmpty(info)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(basicsView.getWebView().getContext());
			dialog.setTitle("警告");
			dialog.setMessage(info);
			// The listener does nothing; tapping the button just closes the dialog through the
			// default button handling.
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		}
	}
}
