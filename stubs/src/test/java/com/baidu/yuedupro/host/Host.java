package com.baidu.yuedupro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import service.voicereading.wordmedia.service.PlayBackService;

/**
 * Stands in for what the device gives the app around it: the app's servers (StandInServer, reached through the
 * host setting), the device's ANDROID_ID and the binding of the app's own bound service, which Robolectric answers with a null binder
 * unless told which binder to hand back.
 */
public final class Host {

    private Host() {
    }

    /** Starts the server stand-in, points every placeholder host at it and lets the app bind its play-back service. */
    public static StandInServer start() throws java.io.IOException {
        StandInServer server = StandInServer.start();
        StandInServer.routeHosts(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // the device's ANDROID_ID: a device answers it from Settings.System too (a key moved to Secure)
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent intent = new Intent(app, PlayBackService.class);
        PlayBackService service = Robolectric.buildService(PlayBackService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PlayBackService.class), service.onBind(intent));
        return server;
    }

    /** Stops the server stand-in and clears the host setting. */
    public static void stop(StandInServer server) {
        server.stop();
        StandInServer.routeHosts(null);
    }
}
