/*
 * Keeps the router scheme, host and optional extra params in static fields; each
 * AppRouterManager.init call replaces all three.
 */
package component.route;

import java.util.Map;

/**
 * 路由管理
 */
public class AppRouterHelper {
    private static String scheme;
    private static String host;
    private static Map<String, String> params = null;

    public static void setConfig(String scheme, String host, Map<String, String> params) {
        AppRouterHelper.scheme = scheme;
        AppRouterHelper.host = host;
        AppRouterHelper.params = params;
    }

}
