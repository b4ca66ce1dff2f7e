/*
 * Serves the "Core" group with a single action, eventBridgeInit, dispatched through the same table
 * lookup and softly cached reflective call as the other bridges; it returns nothing to the page.
 */
package service.web.system.bridge;

import com.alibaba.fastjson.JSONObject;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.panel.BasisView;

public class CoreBridge {

	public static final String HANDLE_NAME = "Core";
	public static final Method HANDLE_METHOD;

	static {
		Method handleMethod = null;
		try {
			handleMethod = CoreBridge.class.getMethod("handle", String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		HANDLE_METHOD = handleMethod;
	}

	private static final Map<String, HandlerMethod> action2Method = new HashMap<String, HandlerMethod>() {
		{
			put("eventBridgeInit", new HandlerMethod("eventBridgeInit", null));
		}
	};

	/**
	 * Returns null for any action, known or not, because the only handler is void.
	 */
	public static String handle(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) throws Exception {
		String result = null;
		HandlerMethod handlerMethod = action2Method.get(action);
		if (handlerMethod != null) {
			Method method = handlerMethod.method == null ? null : handlerMethod.method.get();
			if (method == null) {
				method = CoreBridge.class.getMethod(handlerMethod.name, String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
				handlerMethod.method = new SoftReference<Method>(method);
			}
			result = (String) method.invoke(null, action, sync, callbackId, callbackFunction, param, basicsView);
		}
		return result;
	}

	/**
	 * Saves the page's eventDispatchFunction name on the view under the same key; if the field is
	 * absent, null is passed to putArg.
	 */
	public static void eventBridgeInit(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		basicsView.putArg("eventDispatchFunction", param.getString("eventDispatchFunction"));
	}
}
