/*
 * Lets a web page issue HTTP GET or POST requests through the app's network stack: both actions
 * resolve to httpRequest, which merges the page's data into a parameter map, adds common
 * parameters and a signature only for the app's own hosts, and sends the request asynchronously.
 * The response body, or {"network":"fail"} on failure, reaches the page later through
 * onJsCallback; handle itself always returns null.
 */
package service.web.system.bridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.net.util.OkHttpUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

import service.interfaces.ServiceTransfer;
import service.web.panel.BasisView;

public class FetchBridge {

	public static final String HANDLE_NAME = "Fetch";
	public static final Method HANDLE_METHOD;

	static {
		Method handleMethod = null;
		try {
			handleMethod = FetchBridge.class.getMethod("handle", String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		HANDLE_METHOD = handleMethod;
	}

	/**
	 * Both actions share one handler name but have separate HandlerMethod entries, so each caches
	 * its own Method; httpRequest tells them apart by the action argument.
	 */
	private static final Map<String, HandlerMethod> action2Method = new HashMap<String, HandlerMethod>() {
		{
			put("httpGet", new HandlerMethod("httpRequest", null));
			put("httpPost", new HandlerMethod("httpRequest", null));
		}
	};

	public static String handle(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) throws Exception {
		String result = null;
		HandlerMethod handlerMethod = action2Method.get(action);
		if (handlerMethod != null) {
			Method method = handlerMethod.method == null ? null : handlerMethod.method.get();
			if (method == null) {
				method = FetchBridge.class.getMethod(handlerMethod.name, String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
				handlerMethod.method = new SoftReference<Method>(method);
			}
			result = (String) method.invoke(null, action, sync, callbackId, callbackFunction, param, basicsView);
		}
		return result;
	}

	public static void httpRequest(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, final BasisView basisView) {
		String url = param.getString("url");

		// A missing or empty url sends nothing and fires no callback.
		if (!TextUtils.isEmpty(url)) {
			JSONObject dataDic = param.getJSONObject("data");
			Map dataMap = null;
			if (dataDic != null) {
				dataMap = JSONObject.toJavaObject(dataDic, Map.class);
			}

			// The app's parameters and signature go only to the app's own hosts.
			HttpUrl target = HttpUrl.parse(url);
			// An unparseable url gives a null HttpUrl, so it is treated as a foreign host and gets
			// an empty map.
			boolean ownHost = target != null && OkHttpUtil.getInstance().isOwnHost(target);
			Map<String, String> params = ownHost ? ServiceTransfer.$().getBaseApi().getCommonParamsMap() : new HashMap<String, String>();

			// Page data is added after the common parameters, so a data key with the same name
			// replaces the common value.
			if (dataMap != null) {
				Set<Map.Entry<String, Object>> entrys = dataMap.entrySet();
				Object value;
				for (Map.Entry<String, Object> entry : entrys) {
					value = entry.getValue();
					// Only non-empty strings, booleans and numbers are kept, as strings; empty
					// strings, nulls and nested objects or arrays are dropped. For example
					// {"page":2,"q":"","on":true} adds page=2 and on=true.
					if ((value instanceof String) && !TextUtils.isEmpty((String) value)) {
						params.put(entry.getKey(), (String) value);
					} else if (value instanceof Boolean) {
						params.put(entry.getKey(), value.toString());
					} else if (value instanceof Integer) {
						params.put(entry.getKey(), value.toString());
					} else if (value instanceof Number) {
						params.put(entry.getKey(), value.toString());
					}
				}
			}

			// Signing runs after the merge so it is given the final parameter set, including the
			// page's data.
			if (ownHost) {
				ServiceTransfer.$().getBaseApi().setSignature(url, params);
			}

			if ("httpGet".equals(action)) {
				NetHelper.getInstance().newGetRequest().url(url).params(params).build().setAsync(true).execute(new NetWorkCallback<String>() {
					@Override
					public void onSuccess(String response) {
						// With a null callbackId the response is dropped.
						if (callbackId != null) {
							basisView.onJsCallback(callbackId, callbackFunction, response);
						}
					}

					@Override
					public void onFail(Exception e) {
						// Failures give the page only {"network":"fail"}, not the exception
						// details.
						if (callbackId != null) {
							JSONObject json = new JSONObject();
							json.put("network", "fail");
							basisView.onJsCallback(callbackId, callbackFunction, json.toJSONString());
						}
					}
				});
			} else if ("httpPost".equals(action)) {
				NetHelper.getInstance().newPostRequest().url(url).params(params).build().setAsync(true).execute(new NetWorkCallback<String>() {
					@Override
					public void onSuccess(String response) {
						if (callbackId != null) {
							basisView.onJsCallback(callbackId, callbackFunction, response);
						}
					}

					@Override
					public void onFail(Exception e) {
						if (callbackId != null) {
							JSONObject json = new JSONObject();
							json.put("network", "fail");
							basisView.onJsCallback(callbackId, callbackFunction, json.toJSONString());
						}
					}
				});
			}
		}
	}
}
