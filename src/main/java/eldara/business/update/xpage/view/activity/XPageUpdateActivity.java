/*
 * Shows an update prompt with no layout of its own: after creation it shows a bottom dialog whose
 * message is XPageUpdateManager's description. Confirming calls the permission handler's
 * proceedIfGranted. The handler's INextHandler then either starts the update and shows a toast, or
 * shows a cancel toast. Both paths finish the activity. Declining, tapping outside or cancelling
 * the dialog also finishes it, so the activity lasts only as long as the prompt.
 */
package eldara.business.update.xpage.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.StatusBarUtil;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.utils.permissions.BaseHandlerPermissions;
import uniform.custom.utils.permissions.INextHandler;
import uniform.custom.utils.permissions.NormalHandlerPermissions;
import uniform.custom.widget.CustomBaseDialog;
import uniform.custom.widget.CustomDialog;

import eldara.business.update.R;
import eldara.business.update.xpage.manager.XPageUpdateManager;

@Route(path = "/update/xpage")
public class XPageUpdateActivity extends BaseAppCompatActivity {

    /**
     * Built on the first showUpdateDialog call and reused after that, so later calls don't stack
     * extra dialogs.
     */
    private CustomBaseDialog updateDialog;

    @Override
    public BaseHandlerPermissions createHandlerPermissions() {
        return createNormalHandlerPermissions();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected Object getLayout() {
        return null;
    }

    @Override
    protected boolean isStateBarTransparent() {
        return false;
    }

    /**
     * The outcome of this handler decides the update. Granted starts XPageUpdateManager's update,
     * denied only shows the cancel toast. Either way the activity finishes, because once the
     * dialog is gone nothing is left to show.
     */
    public NormalHandlerPermissions createNormalHandlerPermissions() {
        NormalHandlerPermissions handlerPermissions = new NormalHandlerPermissions(this);
        handlerPermissions.setNextHandler(new INextHandler() {
            @Override
            public void onPermissionGranted() {
                XPageUpdateManager.getInstance().startUpdate();
                YdProToastUtils.showToast(getString(R.string.update_update));
                finish();
            }

            @Override
            public void onPermissionDenied() {
                YdProToastUtils.showToast(getString(R.string.update_update_cancel));
                finish();
            }
        });
        return handlerPermissions;
    }


    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        setupStatusBar();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart have completed, so the dialog is shown on a
        // started activity.
        showUpdateDialog();
    }

    private void setupStatusBar() {
        // On API 21 and up, content is laid out under a transparent status bar. On API 19–20 the
        // translucent-status flag is set instead. Below 19 only the icon call below applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        StatusBarUtil.setDarkStatusIcon(this, true);
    }

    private void showUpdateDialog() {
        String description = XPageUpdateManager.getInstance().getDescription();
        String now = getString(R.string.update_now_update);
        String title = getString(R.string.update_app_update);
        if (updateDialog == null) {
            updateDialog = CustomDialog.createDialog(this);
            updateDialog.setTitleText(title)
                    .setMessageText(description)
                    .setDialogCancelable(true).setCancelOutside(true)
                    .setSingleButton(false)
                    .setPositiveText(now)
                    .setNegativeText(getString(R.string.common_cancel))
                    .setOnDialogClickListener(new CustomBaseDialog.OnDialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            // The cast expects the base class's handler to be a
                            // NormalHandlerPermissions. When no handler is returned, the tap
                            // starts nothing and the activity stays open.
                            NormalHandlerPermissions handlerPermissions = (NormalHandlerPermissions)getHandlerPermissions();
                            if(handlerPermissions != null){
                                handlerPermissions.proceedIfGranted();
                            }

                        }

                        @Override
                        public void onNegativeClick() {
                            finish();
                        }
                    });
            // Back press and outside taps both cancel the dialog, as enabled above. Without this
            // listener the activity would stay open with nothing visible.
            updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        // isFinishing avoids showing a dialog on an activity being torn down, and isShowing avoids
        // a second show.
        if (!isFinishing() && !updateDialog.isShowing()) {
            updateDialog.setGravity(Gravity.BOTTOM);
            updateDialog.show();
        }
    }

    @Override
    public void finish() {
        // super.finish() runs first so that the zero-animation override applies to the transition
        // that finish starts.
        super.finish();
        //屏蔽 Activity 切换动画
        overridePendingTransition(0, 0);
    }

}
