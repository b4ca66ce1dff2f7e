/*
 * Checks runtime permissions, optionally together with an app-op, and runs a permission request
 * through a helper activity. The results are sorted into granted, denied and forever-denied lists.
 * The static instance carries the request state: PermissionActivity reads its permission list and
 * offers a rationale first when a listener is set. Otherwise it asks the system, and on the result
 * it calls back into the instance to classify permissions and notify the callbacks. Callbacks are
 * cleared after they fire.
 */
package component.toolkit.utils.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import component.toolkit.utils.App;

import java.util.List;
import java.util.Map;

/**
 * Use: 权限申请
 */
public final class PermissionUtils {

    /**
     * Shared with PermissionActivity, which finishes at once when this is null and otherwise reads
     * its lists and callbacks.
     */
    private static PermissionUtils instance;
    private SimpleCallback simpleCallback;
    private FullCallback fullCallback;
    private OnRationaleListener rationaleListener;
    private ThemeCallback themeCallback;
    /**
     * Maps a permission to an app-op name; a permission with no entry gets a null op and is judged
     * by the runtime check alone.
     */
    private Map<String, String> permissionOps;
    private List<String> permissions;
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    private List<String> foreverDeniedPermissions;

    /**
     * A denied runtime permission returns false at once, and an empty op returns true after that
     * check. Any throwable, for example from App or the context lookup, makes the answer false.
     */
    public static boolean hasPermission(String permission, String op) {
        try {
            if (ContextCompat.checkSelfPermission(App.getInstance().context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
            if (TextUtils.isEmpty(op)) {
                return true;
            }
            // if the app-op check fails, the mode stays allowed
            int mode = AppOpsManager.MODE_ALLOWED;
            try {
                AppOpsManager appOps = (AppOpsManager) App.getInstance().context.getSystemService(Context.APP_OPS_SERVICE);
                // Below KitKat the mode is 0, which equals MODE_ALLOWED, so the op counts as
                // granted.
                mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        appOps.checkOp(op, android.os.Process.myUid(),
                                App.getInstance().context.getPackageName()) : 0;
            } catch (Throwable ignore) {
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable ignore) {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean handleRationale(Activity activity) {
        if (rationaleListener != null) {
            boolean flag = false;
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                classifyPermissions(activity);
                rationaleListener.onRationale(new OnRationaleListener.ShouldRequest() {
                });
            }
            rationaleListener = null;
            return flag;
        }
        return false;
    }

    private void classifyPermissions(Activity activity) {
        for (String permission : permissions) {
            if (hasPermission(permission, permissionOps.get(permission))) {
                grantedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
                // A denied permission for which the system no longer offers a rationale is also
                // listed as forever denied.
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    foreverDeniedPermissions.add(permission);
                }
            }
        }
    }

    private void invokeCallbacks() {
        if (simpleCallback != null) {
            // All permissions count as granted when nothing was requested or when the granted
            // count equals the number of op entries. For example, two entries and two grants call
            // onGranted, while one grant and one denial call onDenied. If neither holds and
            // nothing was denied, no callback runs.
            if (permissions.size() == 0 || permissionOps.size() == grantedPermissions.size()) {
                simpleCallback.onGranted();
            } else if (!deniedPermissions.isEmpty()) {
                simpleCallback.onDenied();
            }
            simpleCallback = null;
        }
        if (fullCallback != null) {
            if (permissions.size() == 0 || permissionOps.size() == grantedPermissions.size()) {
                fullCallback.onGranted(grantedPermissions);
            } else if (!deniedPermissions.isEmpty()) {
                fullCallback.onDenied(foreverDeniedPermissions, deniedPermissions);
            }
            fullCallback = null;
        }
        rationaleListener = null;
        themeCallback = null;
    }

    private void handleRequestResult(Activity activity) {
        classifyPermissions(activity);
        invokeCallbacks();
    }

    public interface ThemeCallback {
        void onActivity(Activity activity);
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface OnRationaleListener {
        void onRationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // The theme callback runs before super.onCreate so that a theme it applies takes
            // effect before the window is built.
            if (instance != null && instance.themeCallback != null) {
                instance.themeCallback.onActivity(this);
            }
            super.onCreate(savedInstanceState);
            if (instance == null) {
                finish();
                return;
            }
            if (instance.handleRationale(this)) {
                finish();
                return;
            }
            if (instance.permissions != null) {
                int size = instance.permissions.size();
                requestPermissions(instance.permissions.toArray(new String[size]), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (instance != null) {
                // The passed arrays are ignored: each permission is checked again against the
                // system before the callbacks run, and then the activity closes.
                instance.handleRequestResult(this);
            }
            finish();
        }
    }
}
