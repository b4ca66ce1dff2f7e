/*
 * Shows the update changelog as a bottom dialog and turns the user's choice into a download start
 * or an exit. Confirming runs the permission handler from createPermissions: on grant it starts
 * the download through LcUpdateManager, shows a toast and finishes; on denial it finishes with a
 * cancel toast. Declining, pressing back or touching outside also finishes, so the activity does
 * not outlive its dialog.
 */
package eldara.business.update.normal.presentation.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;

import com.alibaba.android.arouter.facade.annotation.Route;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.utils.permissions.BaseHandlerPermissions;
import uniform.custom.utils.permissions.INextHandler;
import uniform.custom.utils.permissions.NormalHandlerPermissions;
import uniform.custom.widget.CustomBaseDialog;
import uniform.custom.widget.CustomDialog;

import eldara.business.update.R;
import eldara.business.update.normal.manager.LcUpdateManager;

/**
 * 弹框进行更新显示
 */
@Route(path = "/update/lc")
public class LcUpdateActivity extends BaseAppCompatActivity {
    /**
     * Built once on the first show and reused, so a repeated showUpdateDialog only shows it again.
     */
    private CustomBaseDialog dialog;

    @Override
    public BaseHandlerPermissions createHandlerPermissions() {
        // Hands the base class the handler whose next steps start or abandon the download.
        return createPermissions();
    }


    @Override
    protected Object getLayout() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public NormalHandlerPermissions createPermissions() {
        NormalHandlerPermissions permissions = new NormalHandlerPermissions(this);
        permissions.setNextHandler(new INextHandler() {
            @Override
            public void onPermissionGranted() {
                // startDownload does nothing when no update info was stored by an earlier check.
                LcUpdateManager.getInstance().startDownload();
                YdProToastUtils.showToast(LcUpdateActivity.this.getString(R.string.update_update));
                LcUpdateActivity.this.finish();
            }

            @Override
            public void onPermissionDenied() {
                LcUpdateActivity.this.finish();
                YdProToastUtils.showToastResId(R.string.update_update_cancel);
            }
        });
        return permissions;
    }

    @Override
    protected void initViews(Intent extras) {
        super.initViews(extras);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so the dialog opens once the activity is
        // set up.
        showUpdateDialog();

    }

    private void showUpdateDialog() {
        String description = LcUpdateManager.getInstance().getDescription();
        if (dialog == null) {
            dialog = CustomDialog.create(this).setTitle(getString(R.string.update_app_update)).setContent(description).setPositiveText(getString(R.string.update_now_update)).setNegativeText(getString(R.string.cancel)).setCancelable(true).setCanceledOnTouchOutside(true).setSingleButton(false).setOnDialogClickListener(new CustomBaseDialog.OnDialogClickListener() {
                @Override
                public void onPositiveClick() {
                    //  开始下载
                    NormalHandlerPermissions handlerPermissions = (NormalHandlerPermissions) getHandlerPermissions();
                    if (handlerPermissions != null) {
                        // This handler decides whether onPermissionGranted or onPermissionDenied
                        // runs; the cast holds because createHandlerPermissions returns a
                        // NormalHandlerPermissions.
                        handlerPermissions.proceedIfGranted();
                    }
                }

                @Override
                public void onNegativeClick() {
                    LcUpdateActivity.this.finish();
                }
            });
            // Back press or a touch outside cancels the dialog; without this the activity would
            // stay open with nothing shown.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LcUpdateActivity.this.finish();
                }
            });
        }
        // Guards against a second show while the dialog is already visible.
        if (!dialog.isShowing()) {
            dialog.setGravity(Gravity.BOTTOM);
            dialog.show();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation matches the out animation given when openUpdatePage routes here.
        overridePendingTransition(0, R.anim.anim_activity_out);
    }
}
