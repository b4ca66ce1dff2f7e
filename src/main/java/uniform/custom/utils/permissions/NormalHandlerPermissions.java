/*
 * Specializes the base handler for WRITE_EXTERNAL_STORAGE. ensureStoragePermission checks that
 * permission and, when it is missing, shows the rationale dialog with storage-specific text.
 * proceedIfGranted notifies the next handler right away only when the permission is already held.
 * onRequestPermissionsResult receives the outcome of the dialog's request and reports it,
 * switching to the settings dialog when storage was denied and the system no longer offers a
 * rationale.
 */
package uniform.custom.utils.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import uniform.custom.R;

public class NormalHandlerPermissions extends BaseHandlerPermissions {

    public NormalHandlerPermissions(Activity activity) {
        super(activity);
    }

    /**
     * When the permission is missing, nothing is reported here; the outcome arrives later through
     * onRequestPermissionsResult.
     */
    public void proceedIfGranted() {
        if (ensureStoragePermission() && nextHandler != null) {
            nextHandler.onPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull int[] grantResults) {
        // Results carrying any other request code are ignored.
        if(requestCode == ALL_PERMISSIONS_REQUEST_CODE) {
            int length = grantResults.length;
            // Each granted entry calls onPermissionGranted, so two granted permissions notify
            // twice. Denied entries other than storage produce no callback.
            for(int i=0; i<length; i++) {
                // denied
                if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // check sd permission
                    if(permissions.length > i && permissions[i].equals(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // After a denial, false means the system will not prompt again, so only
                        // the settings screen can grant it. The break skips the remaining results.
                        boolean denied = ActivityCompat.shouldShowRequestPermissionRationale(
                                activity, permissions[i]);
                        // denied with "never ask again"
                        if (!denied) {
                            showSettingDialog();
                            break;
                        }

                        // denied
                        if(nextHandler != null) {
                            nextHandler.onPermissionDenied();
                        }
                    }
                } else {
                    if(nextHandler != null) {
                        nextHandler.onPermissionGranted();
                    }
                }
            }
        }
    }

    /**
     * Returns true only if storage is granted. A false result means the rationale dialog was
     * shown, unless a prompt was already pending or the Activity is finishing.
     */
    public boolean ensureStoragePermission() {
        boolean success = false;
        // storage permission not granted
        if (!checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRationaleDialog(activity.getString(R.string.custom_dialog_save_permission_tip),
                    activity.getString(R.string.custom_dialog_save_permission));

        } else {
            success = true;
        }

        return success;
    }
}
