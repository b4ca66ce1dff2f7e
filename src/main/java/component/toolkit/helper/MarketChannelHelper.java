/*
 * Resolves the app's market channel name and caches it in a process-wide singleton. getChannelId
 * returns the cached value when it is non-empty. Otherwise it reads the "channel" asset, trims it,
 * and falls back to a name built from the app's version when the asset is missing, unreadable or
 * blank. The Context given to the first getInstance call is kept for asset access, and later calls
 * ignore their argument.
 */
package component.toolkit.helper;

import android.content.Context;
import android.text.TextUtils;

import component.toolkit.utils.AppUtils;
import component.toolkit.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MarketChannelHelper {

    private String mChannelId = null;
    private Context context = null;

    private static MarketChannelHelper instance = null;

    private MarketChannelHelper(Context context) {
        this.context = context;
    }

    public static synchronized MarketChannelHelper getInstance(Context context) {
        if (null == instance) {
            instance = new MarketChannelHelper(context);
        }
        return instance;
    }

    public String getChannelId() {
        LogUtils.log("MarketChannelHelper", "getChannelID:" + "newChannel:" + mChannelId + " :" + "mChannelId:" + mChannelId);

        if (!TextUtils.isEmpty(mChannelId)) {
            return mChannelId;
        } else {
            try {
                // The asset reader returns an empty string on IOException instead of throwing, so
                // this catch covers other failures, such as a null context. In both cases the
                // channel ends up empty and the default is built below.
                mChannelId = readChannelFromAssets().trim();
            } catch (Exception e) {
                mChannelId = "";
            }

            if (TextUtils.isEmpty(mChannelId)) {
                // The built default is cached like a real channel, so the asset is not read again
                // on later calls.
                mChannelId = buildDefaultChannel();
            }

            return mChannelId;
        }
    }

    public String readChannelFromAssets() {
        InputStream is = null;
        String channel = "";
        try {
            is = context.getAssets().open("channel");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            //convert to string
            try {
                // The bytes are decoded as UTF-8. If that charset name is rejected, the fallback
                // decodes with the platform default charset.
                channel = new String(buffer, 0, buffer.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                channel = new String(buffer, 0, buffer.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Returns an empty string when the asset cannot be opened or read, and getChannelId treats
        // that as no channel.
        return channel;
    }

    private String buildDefaultChannel() {
        String channel = null;
        try {
            String appVersion = AppUtils.getVersionName(AppUtils.getPackageName());
            if (appVersion != null) {
                // For example, version name 2.1 gives DEFAULT_2.1.
                channel = "DEFAULT" + "_" + appVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plain "DEFAULT" is used only when the version name is unavailable or building the
        // versioned name threw.
        if (TextUtils.isEmpty(channel)) {
            channel = "DEFAULT";
        }
        return channel;
    }
}
