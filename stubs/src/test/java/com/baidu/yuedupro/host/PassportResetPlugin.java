package com.baidu.yuedupro.host;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The passport helper (component.passport.PassportHelper) is built once per process and initialises the sign-in
 * SDK with the Application of that moment. Robolectric reuses one class loader for many tests while creating a new
 * Application for each, so without a reset every test after the first would sign in on the first test's dead
 * Application. Like ARouterResetPlugin, this runs before each test's Application is created and forgets the helper,
 * so the app's own start builds it again.
 */
public class PassportResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = Class.forName("component.passport.PassportHelper").getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
