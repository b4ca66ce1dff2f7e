// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent), which no registry serves. Each
// share request is recorded and answered with success on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    private static final List<Bundle> SENT = Collections.synchronizedList(new ArrayList<Bundle>());

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(params, listener);
    }

    /**
     * Answers come straight to the listener here, never as an activity result: nothing to handle.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * The share requests sent so far, oldest first.
     */
    public static List<Bundle> sentRequests() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    private void send(Bundle params, final IUiListener listener) {
        SENT.add(new Bundle(params));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ret", 0);
                    } catch (JSONException ignored) {
                    }
                    listener.onComplete(result);
                }
            }
        });
    }
}
