/*
 * Checks runtime permissions for an Activity, records the ones not granted, and drives two
 * bottom-anchored dialogs. The rationale dialog's confirm button requests whatever is recorded as
 * denied. The settings dialog either opens the app's system details page or reports denial to the
 * next handler. checkPermissions has to run before showRationaleDialog, because the rationale
 * dialog is skipped when the denied list is empty and requests the list's contents at click time.
 * allowRequest is cleared when a rationale prompt is shown and set again by its confirm button or
 * by either settings-dialog button, so only one prompt is pending at a time. Subclasses implement
 * onRequestPermissionsResult and report outcomes through nextHandler.
 */
package uniform.custom.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

import uniform.custom.R;
import uniform.custom.widget.CustomBaseDialog;
import uniform.custom.widget.CustomDialog;
import uniform.custom.widget.CustomExtraDialog;

public abstract class BaseHandlerPermissions implements IHandlerPermissions {
    /**
     * Context for every dialog, string lookup and permission check here.
     */
    protected Activity activity;
    // whether the rationale dialog may be shown
    public boolean allowRequest = true;


    /**
     * Refilled by each checkPermissions call and read when the rationale confirm button is
     * clicked, so the request covers the most recent check.
     */
    protected ArrayList<String> deniedPermissions = new ArrayList<>();

    protected INextHandler nextHandler;

    /**
     * Built on first use and reused until dismissDialogs clears it.
     */
    private CustomBaseDialog settingDialog;

    /**
     * Built on the first showRationaleDialog call with that call's message. Later calls reuse it,
     * so their message and permissions don't change its text until dismissDialogs resets it.
     */
    private CustomExtraDialog<CustomExtraDialog> rationaleDialog;

    public BaseHandlerPermissions(Activity activity) {
        this.activity = activity;
    }

    public void setNextHandler(INextHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    public void showSettingDialog() {
        if(settingDialog == null) {
            settingDialog = createSettingDialog();
        }
        // Avoids showing on a finishing Activity and avoids a second show of a dialog already on
        // screen.
        if(activity != null && !activity.isFinishing() && !settingDialog.isShowing()) {
            settingDialog.setGravity(Gravity.BOTTOM);
            settingDialog.show();
        }
    }

    protected CustomBaseDialog createSettingDialog() {
        CustomBaseDialog dialog = CustomDialog.createBaseDialog(activity);
        dialog.setMessage(activity.getString(R.string.custom_dialog_require_sd_permission))
                .setNegativeText(activity.getString(R.string.custom_dialog_no_setting))
                .setPositiveText(activity.getString(R.string.custom_dialog_go_to_setting))
                .cancelable(false)
                .touchOutsideCancelable(false)
                .setOnDialogClickListener(new CustomBaseDialog.OnDialogClickListener() {

                    @Override
                    public void onConfirm() {
                        openAppSettings(activity);
                        // Re-enabled so a rationale prompt can appear again after the user returns
                        // from settings.
                        allowRequest = true;
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling also re-enables prompts, then reports the denial onward.
                        allowRequest = true;
                        if(nextHandler != null) {
                            nextHandler.onPermissionDenied();
                        }
                    }
                });
        return dialog;
    }

    /**
     * Returns true only if every given permission is granted. A null or empty argument returns
     * true and leaves deniedPermissions untouched. Example: checking A and B with only B granted
     * leaves the list as [A] and returns false.
     */
    public boolean checkPermissions(String... permissions) {
        boolean hasPermission = true;
        if(permissions == null || permissions.length <= 0) {
            return hasPermission;
        }

        int length = permissions.length;

        // Cleared first so entries from an earlier check are never requested again.
        deniedPermissions.clear(); // denied permissions list

        for(int i=0; i<length; i++) {
            String p = permissions[i];
            if (ContextCompat.checkSelfPermission(activity, p)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(p);
                hasPermission = false;
            }
        }

        return hasPermission;
    }

    /**
     * Does nothing when nothing is denied or when a prompt is already pending (allowRequest
     * false).
     */
    public void showRationaleDialog(String message, String... permissions){
        if(activity == null || activity.isFinishing()
                || deniedPermissions.isEmpty() || !allowRequest) {
            return;
        }

        allowRequest = false;

        if(rationaleDialog == null) {
            rationaleDialog = createRationaleDialog(message, permissions);
        }

        if(activity != null && !activity.isFinishing() && !rationaleDialog.isShowing()) {
            rationaleDialog.setGravity(Gravity.BOTTOM);
            rationaleDialog.show();
        }
    }

    private CustomExtraDialog<CustomExtraDialog> createRationaleDialog(
            String message, String[] permissions) {
        if(activity == null) {
            return null;
        }

        // An empty message falls back to the default tip string.
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.custom_dialog_permission_tip);
        }

        if (permissions == null || (permissions != null && permissions.length == 0)) {
            permissions = new String[]{activity.getString(R.string.custom_dialog_save_permission)};
        }

        // The first occurrence of each permission label in the message is colored. Example:
        // message "Allow storage to save" with label "storage" gives index 6 and a span 6..13.
        // Labels absent from the message are skipped.
        SpannableString ss = new SpannableString(message);
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission)) {
                int index = message.indexOf(permission);
                if (index >= 0) {
                    int length = permission.length();
                    ss.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#047DFE")),
                            index,
                            length + index,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        CustomExtraDialog dialog = CustomDialog.createExtraDialog(activity);
        // Back and outside taps can't close it, so the user leaves through the confirm button.
        dialog.setContentLayout(R.layout.dialog_confirm_permission)
                .setViewText(R.id.dialog_permission_tv_content, ss)
                .cancelable(false)
                .backCancelable(false)
                .setViewClickListener(R.id.dialog_permission_tv_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        allowRequest = true;
                        String[] permissions = new String[deniedPermissions.size()];
                        // The result comes back with ALL_PERMISSIONS_REQUEST_CODE, which the
                        // subclass's onRequestPermissionsResult matches on.
                        ActivityCompat.requestPermissions(activity,
                                deniedPermissions.toArray(permissions),
                                ALL_PERMISSIONS_REQUEST_CODE);
                    }
                });
        return dialog;
    }

    public void openAppSettings(Context context) {
        if(context != null) {
            Intent intent = new Intent();
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI with this app's own package name points the system details screen at
            // this app.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Dismisses whichever dialog is showing and forgets both, so the next show builds fresh ones.
     * If dismissing throws, the exception is printed and both fields keep their dialogs.
     */
    public void dismissDialogs() {
        if(settingDialog != null || rationaleDialog != null) {
            try {
                if (settingDialog != null && settingDialog.isShowing()) {
                    settingDialog.dismiss();
                }

                if (rationaleDialog != null && rationaleDialog.isShowing()) {
                    rationaleDialog.dismiss();
                }

                settingDialog = null;
                rationaleDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
