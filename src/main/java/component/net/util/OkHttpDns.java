package component.net.util;

import android.content.Context;

import okhttp3.Dns;

/**
 * DNS used by the shared client when {@link #enabled} is set before its first use. No HTTP-DNS
 * service is bundled, so names resolve through the system resolver.
 */
public class OkHttpDns {
    /**
     * 是否为OkHttpUtil设置此Dns
     */
    public static boolean enabled = false;

    public static Dns getInstance(Context context) {
        return Dns.SYSTEM;
    }
}
