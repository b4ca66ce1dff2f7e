/*
 * Dispatches in-app links of the form prefix/view/... or prefix/action/..., after cutting the
 * top-level segment out of the URI. View links go either to ARouter navigation or, for the
 * outbound web path, to an external browser. Action links become a path plus a parameter map
 * handed to RouterActionManager. Strings matching neither prefix are dropped with no effect.
 */
package com.baidu.eldara.base.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.eldara.base.router.RouterActionManager;

import component.toolkit.utils.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Routes URIs to pages or to actions.
 * <p>
 * PATH ,data format : eldara://app.example/view/path?param1=value1&param2=value2
 * <p>
 * or : eldara://app.example/action/path?param1=value1&param2=value2
 */
public class RouteCenter {

    /**
     * Scheme and host shared by every routable link; both branches compare against it plus a
     * top-level segment, then rebuild the URI on the prefix alone.
     */
    private static final String URI_PREFIX = "eldara://app.example";

    /**
     * 路由的一级path：view -- 进行页面路由跳转
     */
    private static final String PATH_TOP_LEVEL_VIEW = "/view";

    /**
     *                  一级path：action -- 制定对应业务模块的下的某些动作
     */
    private static final String PATH_TOP_LEVEL_ACTION = "/action";

    /**
     * 到外部浏览器
     */
    private static final String PATH_TO_OUT = "/webview/out";

    public static void route(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        //view start with eldara://app.example/view
        if (url.startsWith(URI_PREFIX + PATH_TOP_LEVEL_VIEW)) {
            url = url.replace(URI_PREFIX + PATH_TOP_LEVEL_VIEW, URI_PREFIX);
            Uri uri = Uri.parse(url);
            //外链
            if (url.startsWith(URI_PREFIX + PATH_TO_OUT)) {
                String originUrl = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(originUrl)) {
                    Uri originUri = Uri.parse(originUrl);
                    // Only http and https targets reach the browser intent; any other scheme, or
                    // none, ends the call silently.
                    if (!isWebScheme(originUri)) {
                        return;
                    }
                    try {
                        Intent intent = new Intent();
                        // Needed because the intent is started from the application context rather
                        // than from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(originUri);
                        App.getInstance().app.startActivity(intent);
                    } catch (Exception ex) {
                        // Failures such as no app able to handle the intent are only printed.
                        ex.printStackTrace();
                    }
                }
            } else {
                ARouter.getInstance().build(uri).navigation(context);
            }
            return ;
        }

        //action start with eldara://app.example/action
        if (url.startsWith(URI_PREFIX + PATH_TOP_LEVEL_ACTION)) {
            Uri uri = Uri.parse(url.replace(URI_PREFIX + PATH_TOP_LEVEL_ACTION, URI_PREFIX));
            String actionPath = uri.getPath();
            Set<String> paramName = uri.getQueryParameterNames();
            Iterator iterator = paramName.iterator();
            Map<String,String> params = new HashMap<>(16);
            // A repeated key yields only its first value, since getQueryParameter returns the
            // first match; empty keys are skipped.
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(key)) {
                    params.put(key,value);
                }
            }
            RouterActionManager.executeRounterAction(context,actionPath,params);
            return;
        }
    }

    /**
     * The comparison ignores case, so "HTTPS" passes; a null scheme fails both checks.
     */
    private static boolean isWebScheme(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
