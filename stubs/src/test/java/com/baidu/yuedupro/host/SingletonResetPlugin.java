package com.baidu.yuedupro.host;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Some process-wide singletons of the app take the Application, or settings read once, when they are built: the
 * passport helper (initialises the sign-in SDK), the client update SDK and the three update managers (the X-page one
 * reads its config once), and the support library's FileProvider, which keeps the app's directories per authority.
 * Robolectric reuses one class loader for many tests while creating a new Application for
 * each, so without a reset a test would run on an earlier test's dead Application and settings. Like
 * ARouterResetPlugin, this runs before each test's Application is created and forgets them, as a new process would.
 */
public class SingletonResetPlugin implements TestEnvironmentLifecyclePlugin {

    private static final String[][] SINGLETONS = {{"component.passport.PassportHelper", "instance"},
            {"com.baidu.clientupdate.ClientUpdater", "instance"},
            {"eldara.business.update.normal.manager.LcUpdateManager", "instance"},
            {"eldara.business.update.xpage.manager.XPageUpdateManager", "instance"},
            {"eldara.business.update.force.manager.ForceUpdateManager", "instance"},
            {"android.support.v4.content.FileProvider", "sCache"}};

    @Override
    public void onSetupApplicationState() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field instance = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                instance.setAccessible(true);
                if (instance.get(null) instanceof Map) {
                    ((Map<?, ?>) instance.get(null)).clear();
                } else {
                    instance.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
