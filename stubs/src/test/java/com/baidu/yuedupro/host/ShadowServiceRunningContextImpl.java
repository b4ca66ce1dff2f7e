package com.baidu.yuedupro.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part in starting a service, which Robolectric only records: as a device does, the service that a
 * start names runs on the main thread (created and handed the start command, and destroyed if it stopped itself).
 * Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceRunningContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName started = super.startService(service);
        if (service.getComponent() != null) {
            Intent start = new Intent(service);
            new Handler(Looper.getMainLooper()).post(() -> run(start));
        }
        return started;
    }

    private static void run(Intent start) {
        try {
            Class<? extends Service> type = Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, start).create().startCommand(0, 1);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such service: " + start.getComponent(), e);
        }
    }
}
