package component.toolkit.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Notch ("hole screen") detection through each maker's own API, chosen by brand. Other brands and
 * devices without that API have no notch.
 */
public final class HoleScreenPhoneUtil {

    public static boolean hasNotchByBrand(Context context, String brand) {
        String name = brand == null ? "" : brand.toLowerCase(Locale.US);
        try {
            if (name.contains("huawei") || name.contains("honor")) {
                return (Boolean) Class.forName("com.huawei.android.util.HwNotchSizeUtil")
                        .getMethod("hasNotchInScreen").invoke(null);
            } else if (name.contains("xiaomi") || name.contains("redmi")) {
                return "1".equals(Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class).invoke(null, "ro.miui.notch"));
            } else if (name.contains("oppo")) {
                return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            } else if (name.contains("vivo")) {
                // 0x20: the notch feature flag
                return (Boolean) Class.forName("android.util.FtFeature")
                        .getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
            }
        } catch (Exception e) {
            // The maker's API is missing on this device.
        }
        return false;
    }

    /**
     * @return {width, height} of the notch in dp; {0, 0} when unknown
     */
    public static int[] getNotchSizeByBrand(Context context, String brand) {
        String name = brand == null ? "" : brand.toLowerCase(Locale.US);
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        try {
            if (name.contains("huawei") || name.contains("honor")) {
                int[] px = (int[]) Class.forName("com.huawei.android.util.HwNotchSizeUtil")
                        .getMethod("getNotchSize").invoke(null);
                return new int[]{(int) (px[0] / density), (int) (px[1] / density)};
            } else if (name.contains("xiaomi") || name.contains("redmi")) {
                int width = res.getIdentifier("notch_width", "dimen", "android");
                int height = res.getIdentifier("notch_height", "dimen", "android");
                if (width > 0 && height > 0) {
                    return new int[]{(int) (res.getDimensionPixelSize(width) / density),
                            (int) (res.getDimensionPixelSize(height) / density)};
                }
            } else if (name.contains("oppo")) {
                // OPPO gives a fixed notch of 324 x 80 px.
                return new int[]{(int) (324 / density), (int) (80 / density)};
            } else if (name.contains("vivo")) {
                // vivo gives a fixed notch of 100 x 27 dp.
                return new int[]{100, 27};
            }
        } catch (Exception e) {
            // The maker's API is missing on this device.
        }
        return new int[]{0, 0};
    }
}
