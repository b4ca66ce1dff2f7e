/*
 * Runs the home screen's permission step. requestPermissions checks a fixed list and asks the
 * system only for what is missing, under request code 1024. onRequestPermissionsResult reads the
 * system's answer and tells nextHandler about a grant or a denial, or shows the settings dialog
 * when a denied permission can no longer be asked for. allowRequest, deniedPermissions and
 * nextHandler are shared with the base class across these steps.
 */
package com.baidu.yuedupro.splash.presentation.view.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.baidu.yuedupro.R;

import uniform.custom.utils.permissions.BaseHandlerPermissions;
import uniform.custom.widget.CustomBaseDialog;
import uniform.custom.widget.CustomDialog;

/**
 * 首页授权管理类
 */
public class MainHandlerPermissions extends BaseHandlerPermissions {

    /**
     * Public flag that the settings button clears; nothing in this class sets it to true.
     */
    public boolean needsRecheck = false;

    public MainHandlerPermissions(Activity activity) {
        super(activity);
    }

    @Override
    protected CustomBaseDialog createSettingDialog() {
        CustomBaseDialog dialog = CustomDialog.create(activity);
        // The dialog cannot be closed with back or an outside touch, so the user has to press one
        // of its two buttons.
        dialog.setMessage(activity.getString(R.string.common_permission_tip))
                .setNegativeText(activity.getString(R.string.common_no_setting))
                .setPositiveText(activity.getString(R.string.common_dialog_go_to_setting))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setOnDialogClickListener(new CustomBaseDialog.OnDialogClickListener() {

                    @Override
                    public void onConfirmClick() {
                        // Unlike the cancel button, going to settings does not notify nextHandler.
                        allowRequest = true;
                        needsRecheck = false;
                        openAppSettings(activity);
                    }

                    @Override
                    public void onCancelClick() {
                        allowRequest = true;
                        if (nextHandler != null) {
                            nextHandler.onPermissionDenied();
                        }
                    }
                });
        return dialog;
    }

    public void requestPermissions() {
        // With no activity nothing can be requested, so the chain is told the permissions were
        // granted and carries on.
        if (activity != null) {
            String[] allPermissions = {
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE
            };
            // Only the entries in deniedPermissions are requested, not the full list. The code
            // 1024 must match the check in onRequestPermissionsResult.
            if (!checkPermissions(allPermissions)) {
                allowRequest = true;
                String[] permissions = new String[deniedPermissions.size()];
                ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(permissions), 1024);
            } else {
                if (nextHandler != null) {
                    nextHandler.onPermissionGranted();
                }
            }
        } else {
            if (nextHandler != null) {
                nextHandler.onPermissionGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (activity == null) {
            return;
        }
        // The first denied entry decides the outcome, because every denial branch returns. Granted
        // entries move the loop on, and only the last one reports a grant. An empty
        // grantResults, as after an interrupted request, notifies nobody.
        if (requestCode == 1024) {
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // When the system no longer shows a rationale for a denied entry, as after the
                    // user chose not to be asked again, it can only be granted in settings, so the
                    // dialog is shown. The length check keeps permissions[i] in range; if the
                    // array is shorter, the code takes the plain denial branch.
                    if (permissions.length > i && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        showSettingDialog();
                        return;
                    } else {
                        // If nextHandler is null, the loop goes on past this denial, so a granted
                        // last entry can still report a grant.
                        if (nextHandler != null) {
                            nextHandler.onPermissionDenied();
                            return;
                        }
                    }
                } else {
                    if (i == length - 1 && nextHandler != null) {
                        nextHandler.onPermissionGranted();
                        return;
                    }
                }
            }
        }
    }
}
