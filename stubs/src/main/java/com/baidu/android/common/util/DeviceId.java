// Stand-in for the Baidu device id library (com.baidu.android.common.util.DeviceId): the CUID is the MD5 of
// ANDROID_ID, or of a random id kept in SharedPreferences when the device has none.
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceId {

    /**
     * 32 upper-case hex digits, the same on every call on this device.
     */
    public static String getCUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            synchronized (DeviceId.class) {
                id = prefs.getString("id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("id", id).commit();
                }
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(id.getBytes(Charset.forName("UTF-8")));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
