/*
 * Serves the "CommonUI" group: handle maps an action name through a fixed table to a public static
 * method here and invokes it reflectively, caching the Method softly as in the other bridges.
 * Every handler is void, so handle returns null for each action, and each reads fields from param
 * and forwards them to the view or shows a toast.
 */
package service.web.system.bridge;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import component.toolkit.utils.App;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import service.web.panel.BasisView;

public class CommonUIBridge {

	public static final String HANDLE_NAME = "CommonUI";
	public static final Method HANDLE_METHOD;

	static {
		Method handleMethod = null;
		try {
			handleMethod = CommonUIBridge.class.getMethod("handle", String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		HANDLE_METHOD = handleMethod;
	}

	/**
	 * Page action names resolve to handler names; only finishPullRefresh differs, running
	 * onRefreshFinish.
	 */
	private static final Map<String, HandlerMethod> action2Method = new HashMap<String, HandlerMethod>() {
		{
			put("finishPullRefresh", new HandlerMethod("onRefreshFinish", null));
			put("enableRefresh", new HandlerMethod("enableRefresh", null));
			put("nativeTips", new HandlerMethod("nativeTips", null));
			put("setTitle", new HandlerMethod("setTitle", null));
			put("closePage", new HandlerMethod("closePage", null));
			put("setBarButtons", new HandlerMethod("setBarButtons", null));
			put("doShare", new HandlerMethod("doShare", null));
			put("loadingControl", new HandlerMethod("loadingControl", null));
			put("openPicture", new HandlerMethod("openPicture", null));
		}
	};

	/**
	 * Unknown actions return null without error; a table entry whose handler is not a public
	 * static method with these six parameter types makes getMethod throw.
	 */
	public static String handle(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) throws Exception {
		String result = null;
		HandlerMethod handlerMethod = action2Method.get(action);
		if (handlerMethod != null) {
			Method method = handlerMethod.method == null ? null : handlerMethod.method.get();
			if (method == null) {
				method = CommonUIBridge.class.getMethod(handlerMethod.name, String.class, boolean.class, String.class, String.class, JSONObject.class, BasisView.class);
				handlerMethod.method = new SoftReference<Method>(method);
			}
			result = (String) method.invoke(null, action, sync, callbackId, callbackFunction, param, basicsView);
		}
		return result;
	}

	public static void onRefreshFinish(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		basicsView.onRefreshFinish();
	}

	public static void enableRefresh(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		basicsView.enableRefresh();
	}

	/**
	 * Shows the tips text as a short toast on the application context; missing or empty tips shows
	 * nothing.
	 */
	public static void nativeTips(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String tips = param.getString("tips");
		if (!TextUtils.isEmpty(tips)) {
			Toast.makeText(App.getInstance().context, tips, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * getString yields null when title is absent, and that null is passed straight to the view.
	 */
	public static void setTitle(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String title = param.getString("title");
		basicsView.setTitle(title);
	}

	public static void closePage(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		basicsView.closeView();
	}

	/**
	 * The whole param object goes to the view unparsed, together with the callback pair.
	 */
	public static void setBarButtons(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		basicsView.showTitleRightButtons(callbackId, callbackFunction, param);
	}

	/**
	 * Each of the four share fields is null when absent; no check is made before calling doShare.
	 */
	public static void doShare(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		String shareTitle = param.getString("shareTitle");
		String desc = param.getString("shareDesc");
		String iconUrl = param.getString("shareIconUrl");
		String url = param.getString("shareUrl");

		basicsView.doShare(shareTitle, desc, iconUrl, url);
	}

	/**
	 * getBooleanValue gives false for a missing key, so {"loading":true} calls showLoading(true)
	 * then showLoadFail(false).
	 */
	public static void loadingControl(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView) {
		boolean loading = param.getBooleanValue("loading");
		boolean error = param.getBooleanValue("error");

		basicsView.showLoading(loading);
		basicsView.showLoadFail(error);
	}
	
	/**
	 * getIntValue gives 0 for missing keys, so {"url":"u","x":10} passes x=10 with y, width and
	 * height all 0; url may be null.
	 */
	public static void openPicture(String action, boolean sync, String callbackId, String callbackFunction, JSONObject param, BasisView basicsView){
		String url = param.getString("url");
		int x = param.getIntValue("x");
		int y = param.getIntValue("y");
		int width = param.getIntValue("width");
		int height = param.getIntValue("height");

		basicsView.openPicture(url, x, y, width, height);
	}
}
