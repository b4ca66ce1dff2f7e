/*
 * Serves the "Common" group of page calls: handle looks up the action in a fixed table, resolves
 * the named public static method of this class by reflection and invokes it with the six shared
 * arguments. Handlers that answer with data return a JSON string when sync is true, or pass it to
 * onJsCallback and return null otherwise. HANDLE_METHOD exposes handle itself for reflective
 * dispatch under HANDLE_NAME.
 */
package service.web.system.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import component.toolkit.utils.App;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.interfaces.ServiceTransfer;
import service.web.panel.BasisView;

public class CommonBridge {

	public static final String HANDLE_NAME = "Common";
	/**
	 * Resolved once at class load; if handle's parameter list ever changes, the lookup fails, the
	 * trace is printed and this stays null.
	 */
	public static final Method HANDLE_METHOD;

	static {
		Method handleMethod = null;
		try {
			handleMethod = CommonBridge.class.getMethod("handle", String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		HANDLE_METHOD = handleMethod;
	}

	/**
	 * Maps page action names to handler names in this class; several differ, e.g. "copyContent"
	 * runs nativeClip. Each entry starts with no cached Method.
	 */
	private static final Map<String, HandlerMethod> action2Method = new HashMap<String, HandlerMethod>() {
		{
			put("nativeLog", new HandlerMethod("nativeStatistics", null));
			put("copyContent", new HandlerMethod("nativeClip", null));
			put("getPastboard", new HandlerMethod("getNativeClip", null));
			put("commonStatus", new HandlerMethod("nativeCommonParams", null));
			put("deviceStatus", new HandlerMethod("nativeDeviceParams", null));
			put("loginStatus", new HandlerMethod("nativeLoginStatus", null));
			put("appFullStatus", new HandlerMethod("appFullStatus", null));
			put("signCuid", new HandlerMethod("nativeSignCuid", null));

			put("exeRouter", new HandlerMethod("exeRoute", null));
			put("tryLogin", new HandlerMethod("tryLogin", null));
		}
	};

	/**
	 * Returns null for an unknown action and for void handlers, as Method.invoke returns null for
	 * them; a handler that is not public static with exactly these six parameter types makes
	 * getMethod throw.
	 */
	public static String handle(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) throws Exception {
		String result = null;
		HandlerMethod handlerMethod = action2Method.get(action);
		if (handlerMethod != null) {
			// The Method is held through a SoftReference, so it may be cleared under memory
			// pressure; the lookup below then runs again and refills the cache.
			Method method = handlerMethod.method == null ? null : handlerMethod.method.get();
			if (method == null) {
				method = CommonBridge.class.getMethod(handlerMethod.name, String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
				handlerMethod.method = new SoftReference<Method>(method);
			}
			result = (String) method.invoke(null, action, sync, callbackId, callbackFunction, param, basicsView);
		}
		return result;
	}

	/**
	 * A missing or empty url does nothing and sends no callback; otherwise the view runs the route
	 * and is given the callback pair.
	 */
	public static void exeRoute(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String url = param.getString("url");
		if (!TextUtils.isEmpty(url)) {
			basicsView.exeRoute(url, callbackId, callbackFunction);
		}
	}

	/**
	 * Converts the page's dataDic object to a Map and hands it to addAct with an empty first
	 * argument; without dataDic nothing is recorded and no callback is sent.
	 */
	public static void nativeStatistics(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		JSONObject dataDic = param.getJSONObject("dataDic");

		Map dataMap = null;
		if (dataDic != null) {
			dataMap = JSONObject.toJavaObject(dataDic, Map.class);
		}

		if (dataMap != null)
			ServiceTransfer.$().getCtj().addAct("", dataMap);
	}

	/**
	 * Copies the str field as plain text labelled with the app's package name, then shows a short
	 * confirmation toast; an empty str or a missing clipboard service skips both.
	 */
	public static void nativeClip(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String content = param.getString("str");
		if (!TextUtils.isEmpty(content)) {
			ClipboardManager cmb = (ClipboardManager) App.getInstance().context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb != null) {
				ClipData clipData = ClipData.newPlainText(App.getInstance().context.getPackageName(), content);
				cmb.setPrimaryClip(clipData);
				Toast.makeText(App.getInstance().context, "成功复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads only the first clipboard item, e.g. text abc becomes {"content":"abc"}. When the
	 * clipboard is empty or that item has no text, it returns null and, in async mode, no callback
	 * fires at all.
	 */
	public static String getNativeClip(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		ClipboardManager cmb = (ClipboardManager) App.getInstance().context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb != null && cmb.hasPrimaryClip()) {
			ClipData clipData = cmb.getPrimaryClip();
			ClipData.Item item = clipData.getItemAt(0);
			if (item != null && item.getText() != null) {
				JSONObject json = new JSONObject();
				json.put("content", item.getText().toString());
				if (sync) {
					return json.toJSONString();
				} else {
					basicsView.onJsCallback(callbackId, callbackFunction, json.toJSONString());
				}
			}
		}
		return null;
	}

	/**
	 * Same pattern as the four status handlers below: fetch one JSON string, return it when sync,
	 * otherwise deliver it through onJsCallback and return null.
	 */
	public static String nativeCommonParams(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String result = ServiceTransfer.$().getBaseApi().getCommonParamsJsonString(false);
		if (sync) {
			return result;
		} else {
			basicsView.onJsCallback(callbackId, callbackFunction, result);
		}
		return null;
	}

	public static String nativeDeviceParams(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String result = ServiceTransfer.$().getBaseApi().getDeviceParamsJsonString();
		if (sync) {
			return result;
		} else {
			basicsView.onJsCallback(callbackId, callbackFunction, result);
		}
		return null;
	}

	public static String nativeLoginStatus(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String result = ServiceTransfer.$().getBaseApi().getLoginStatusJsonString();
		if (sync) {
			return result;
		} else {
			basicsView.onJsCallback(callbackId, callbackFunction, result);
		}
		return null;
	}

	public static String appFullStatus(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String result = ServiceTransfer.$().getBaseApi().getAppFullParamsJsonString();
		if (sync) {
			return result;
		} else {
			basicsView.onJsCallback(callbackId, callbackFunction, result);
		}
		return null;
	}

	public static String nativeSignCuid(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String result = ServiceTransfer.$().getBaseApi().getSignCuidJsonString();
		if (sync) {
			return result;
		} else {
			basicsView.onJsCallback(callbackId, callbackFunction, result);
		}
		return null;
	}

	/**
	 * Stores the callback pair on the view before starting login, so the values are in place when
	 * tryLogin runs; nothing is returned here.
	 */
	public static void tryLogin(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		basicsView.putArg("callbackId", callbackId);
		basicsView.putArg("callbackFunction", callbackFunction);
		basicsView.tryLogin();
	}
}
