package com.baidu.yuedupro.host;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * ARouter keeps everything in statics (the 'initialised' flags, the route tables, the Application it was given),
 * and Robolectric reuses one class loader for many tests while creating a new Application for each. Without a
 * reset, the Application's onCreate ARouter.init(this) is a no-op from the second test on and ARouter keeps the first test's
 * Application (navigation() without a Context then starts activities on a dead Application).
 *
 * Robolectric calls this plugin (found with ServiceLoader: META-INF/services/org.robolectric.pluginapi
 * .TestEnvironmentLifecyclePlugin, loaded inside the sandbox) before it creates each test's Application, so every
 * test gets a fresh ARouter.init(). destroy() only works in ARouter's debug mode, hence openDebug() (tests then
 * always run ARouter in debug mode, as a debug build of the app would).
 */
public class ARouterResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ARouter.openDebug();
        try {
            ARouter.getInstance().destroy();
        } catch (InitException notInitialisedYet) {
            // first test in this sandbox: nothing to reset
        }
    }
}
