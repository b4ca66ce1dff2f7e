package uniform.custom.utils.permissions;

import android.support.annotation.NonNull;

/**
 * Handles the result of a permission request.
 */
public interface IHandlerPermissions {

    // all permissions
    public static final int ALL_PERMISSIONS_REQUEST_CODE = 1024;

    // permission request result
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults);
}
