// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which no registry serves. It starts
// the app's push service and hands the app's intent service a client id kept in preferences, and the
// transparent messages that the push server's side (played by the host) sends through transmit.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> pushService;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the push service.
     */
    public synchronized void initialize(Context context, Class<? extends Service> serviceClass) {
        pushService = serviceClass;
        context.startService(new Intent(context, serviceClass));
        deliverClientId(context);
    }

    /**
     * The service that receives the client id and messages.
     */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        deliverClientId(context);
    }

    public synchronized void stopService(Context context) {
        if (pushService != null) {
            context.stopService(new Intent(context, pushService));
            pushService = null;
        }
    }

    /**
     * Tags are kept by the push server for targeting; with none here, they are accepted (0).
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        return 0;
    }

    /**
     * The id of this install, made on first use.
     */
    public synchronized String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).apply();
        }
        return id;
    }

    /**
     * The push server's side: a transparent message with this payload for this install, handed to the
     * intent service while the push service runs (else it is not delivered).
     */
    public synchronized void transmit(Context context, byte[] payload) {
        deliver(context, GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), payload, context.getPackageName(), getClientid(context)));
    }

    /**
     * Once the push service runs and the intent service is known, it gets the client id.
     */
    private void deliverClientId(Context context) {
        deliver(context, GTIntentService.EXTRA_CLIENT_ID, getClientid(context));
    }

    private void deliver(Context context, String extra, java.io.Serializable value) {
        if (pushService != null && intentService != null) {
            Intent intent = new Intent(context, intentService);
            intent.putExtra(extra, value);
            context.startService(intent);
        }
    }
}
