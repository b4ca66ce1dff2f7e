package uniform.custom.utils;

import component.toolkit.utils.permission.PermissionUtils;

/**
 * Checks runtime permissions of the app.
 */
public class PermissionsChecker {

    private static final PermissionsChecker INSTANCE = new PermissionsChecker();

    public static PermissionsChecker getInstance() {
        return INSTANCE;
    }

    /**
     * True when the permission is not granted to the app.
     */
    public boolean isPermissionDenied(String permission) {
        return !PermissionUtils.hasPermission(permission, null);
    }
}
