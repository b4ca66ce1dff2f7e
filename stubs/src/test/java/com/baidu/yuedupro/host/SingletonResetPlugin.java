package com.baidu.yuedupro.host;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Some process-wide state of the app takes the Application, or settings read once, when it is built: the passport
 * helper (initialises the sign-in SDK), the client update SDK, the three update managers (the X-page one reads its
 * config once), the statistics log (NLog: its Application and the records waiting to be sent), Glide (its disk
 * cache lies in the Application's cache directory) and the support library's FileProvider (the app's directories
 * per authority); the push set-up (MagiHandsManager's, which a second init ignores) and the notification manager
 * that push notifications go to. Robolectric reuses one class loader for many tests while creating a new Application for each, so
 * without a reset a test would run on an earlier test's dead Application, settings and records. Like
 * ARouterResetPlugin, this runs before each test's Application is created and forgets that state, as a new process
 * would.
 */
public class SingletonResetPlugin implements TestEnvironmentLifecyclePlugin {

    private static final String[][] STATE = {{"component.passport.PassportHelper", "instance"},
            {"com.baidu.clientupdate.ClientUpdater", "instance"},
            {"eldara.business.update.normal.manager.LcUpdateManager", "instance"},
            {"eldara.business.update.xpage.manager.XPageUpdateManager", "instance"},
            {"eldara.business.update.force.manager.ForceUpdateManager", "instance"},
            {"service.ctj.nlog.NLog", "initialized", "context", "pending", "trackers", "sessionStart"},
            {"com.bumptech.glide.Glide", "glide"}, {"com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper", "wrapper"},
            {"android.support.v4.content.FileProvider", "sCache"}, {"service.push.MagiHandsManager", "cofiguration"},
            {"com.baidu.yuedupro.push.pushcenter.manager.PushNotificationHelper", "notificationManager"}};

    /**
     * Singletons held in final fields, which cannot be forgotten: they take the state of a newly built one. The
     * mobile-data reminder keeps the network receiver it registered on an earlier test's Application and would
     * never register it on this one. The push SDK stand-in would keep the services an earlier test's app started.
     */
    private static final String[] FRESH = {"eldara.business.listenbook.flow.FlowRemindManager", "com.igexin.sdk.PushManager"};

    @Override
    public void onSetupApplicationState() {
        try {
            for (String[] state : STATE) {
                Class<?> type = Class.forName(state[0]);
                for (int i = 1; i < state.length; i++) {
                    forget(type.getDeclaredField(state[i]));
                }
            }
            for (String name : FRESH) {
                Class<?> type = Class.forName(name);
                renew(type.getMethod("getInstance").invoke(null), type);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives each instance field of a singleton the value a newly built instance has. */
    private static void renew(Object singleton, Class<?> type) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> build = type.getDeclaredConstructor();
        build.setAccessible(true);
        Object fresh = build.newInstance();
        for (Field field : type.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }

    /** Empties a static map or collection, sets a static flag or time back, drops any other static value. */
    private static void forget(Field field) throws IllegalAccessException {
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (field.getType() == boolean.class) {
            field.setBoolean(null, false);
        } else if (field.getType() == long.class) {
            field.setLong(null, 0L);
        } else {
            field.set(null, null);
        }
    }
}
