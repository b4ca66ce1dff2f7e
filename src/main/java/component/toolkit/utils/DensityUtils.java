/*
 * Converts dp values to pixels using the display density, taken either from a supplied Context or
 * from the app context held by App. The variants differ only in rounding: truncation, adding 0.5
 * and then truncating, or Math.round. rectDipToPx converts each edge of a Rect the same way.
 */
package component.toolkit.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

public class DensityUtils {
    /**
     * 直接传 dp 单位的参数
     */
    public static int dipToPx(Context context, float dp) {
        Resources r = context.getResources();
        // applyDimension multiplies dp by the density, and the cast truncates. For example, 1.5 dp
        // at density 1.5 is 2.25 px, which gives 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    /**
     * 使用表达式将dp转换为px(App Context)
     */
    public static int dipToPxFromApp(float dipValue) {
        final float scale = App.getInstance().appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up for positive values. For example, 1 dp at
        // density 2.75 is 2.75, plus 0.5 is 3.25, which gives 3.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 直接传 dp 单位的参数(四舍五入)
     */
    public static int dipToPxRounded(float dp) {
        // Math.round rounds to the nearest int, so 2.5 px becomes 3, the same result as the +0.5
        // variant for positive values.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getInstance().appContext.getResources().getDisplayMetrics()));
    }

    /**
     * 直接传 dp 单位的参数
     */
    public static int dipToPxDouble(Context context, double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * 将 dp 单位的矩形转换为 px
     */
    public static Rect rectDipToPx(Context context, Rect rect) {
        int l = dipToPxDouble(context, rect.left);
        int t = dipToPxDouble(context, rect.top);
        int r = dipToPxDouble(context, rect.right);
        int b = dipToPxDouble(context, rect.bottom);

        // Builds a new Rect from the converted edges and leaves the argument unchanged.
        return new Rect(l, t, r, b);
    }
}
