/*
 * Initialises ARouter at app start: it enables logging and debug mode only in debug builds,
 * optionally sets its executor, and then records the scheme, host and params in AppRouterHelper.
 */
package component.route;

import android.app.Application;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class AppRouterManager {
    /**
     * 初始化
     *
     * @param application Application
     * @param isDebug      是否调试
     */
    public static void init(@NonNull Application application, boolean isDebug,
                            @NonNull String scheme, @NonNull String host, ThreadPoolExecutor threadPoolExecutor) {
        // The five-argument form stores null params.
        init(application, isDebug, scheme, host, null, threadPoolExecutor);
    }

    /**
     * 初始化
     *
     * @param application Application
     * @param isDebug      是否调试
     */
    public static void init(@NonNull Application application, boolean isDebug,
                            @NonNull String scheme, @NonNull String host, Map<String, String> params, ThreadPoolExecutor threadPoolExecutor) {
        // Log and debug modes are switched on before ARouter.init so they apply during
        // initialisation.
        if (isDebug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(application);
        // With a null executor, ARouter keeps its own default.
        if (threadPoolExecutor != null) {
            ARouter.setExecutor(threadPoolExecutor);
        }
        AppRouterHelper.setConfig(scheme, host, params);
    }
}
