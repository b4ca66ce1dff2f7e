/*
 * Screen for the force update that shows the update dialog and runs the download through
 * ForceUpdateManager, acting as its DownloadApkView. onResume finishes the activity when no update
 * info is loaded and otherwise shows the update dialog. Its sure button runs the permission check;
 * a grant dismisses that dialog and calls checkNetworkAndDownload, which shows the progress dialog
 * and starts downloadApk. Progress updates the dialog text, a finished download installs the APK,
 * and a failure opens a retry dialog that leads back to downloading or to the update dialog.
 */
package eldara.business.update.force.presentation.view.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import component.toolkit.utils.NetworkUtils;

import java.io.File;

import uniform.custom.activity.BaseAppCompatActivity;
import uniform.custom.utils.YdProToastUtils;
import uniform.custom.utils.permissions.BaseHandlerPermissions;
import uniform.custom.utils.permissions.INextHandler;
import uniform.custom.utils.permissions.NormalHandlerPermissions;
import uniform.custom.widget.CustomBaseDialog;
import uniform.custom.widget.CustomDialog;
import uniform.custom.widget.CustomExtraDialog;

import eldara.business.update.R;
import eldara.business.update.force.data.model.ForceUpdateEntity;
import eldara.business.update.force.manager.ForceUpdateManager;
import eldara.business.update.force.presentation.view.panel.DownloadApkView;
import eldara.business.update.utils.UpdateUtils;

/**
 * Description:
 *      1.通过ARouter找到当前Activity
 *      2.权限检测, 如果没有权限向系统申请
 *      3.查询是否有更新信息, 若有则弹出更新窗口否则结束Activity
 *      4.执行更新, 下载新版本, 并安装, 刷新下载进度
 *      5.运行期间屏蔽系统返回键
 *      6.屏蔽在Activity的返回监听和事件
 *
 */

@Route(path = "/update/force")
public class ForceUpdateActivity extends BaseAppCompatActivity implements DownloadApkView{

    private TextView progressView;//下载进度
    private CustomExtraDialog progressDialog;//下载进度窗
    private CustomExtraDialog updateDialog;//升级窗
    private String progressText;

    @Override
    protected Object getLayout() {
        return null;
    }

    @Override
    public BaseHandlerPermissions createHandlerPermissions() {
        return createPermissions();
    }

    public NormalHandlerPermissions createPermissions(){
        // 实例化
        NormalHandlerPermissions handlerPermissions = new NormalHandlerPermissions(this);
        // 设置请求申请权限后的回调监听
        handlerPermissions.setNextHandler(new INextHandler() {
            @Override
            public void onPermissionGranted() {
                // The update dialog is closed before downloading so only the progress dialog stays
                // on screen.
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                checkNetworkAndDownload();//开始下载
            }

            @Override
            public void onPermissionDenied() {
                //权限被拒时 重新弹出该窗口
                //更新信息非空时 如果还未开始更新
                if(ForceUpdateManager.getInstance().getUpdateInfo()!=null){
                    //处于下载中则继续刷新下载进度, 否则弹出更新对话框
                    if(!ForceUpdateManager.getInstance().isDownloading()){
                        showUpdateDialog(ForceUpdateManager.getInstance().getUpdateInfo());
                    }
                }else{
                    finish();//APP安全退出
                }
            }
        });

        return handlerPermissions;
    }

    @Override
    protected void initViews(Intent intent) {
        super.initViews(intent);
        ARouter.getInstance().inject(this);// ARouter依赖注入

    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新信息非空时 如果还未开始更新
        if(ForceUpdateManager.getInstance().getUpdateInfo()!=null){
            //检查是否处于下载中, 如果是则继续对话框刷新下载进度, 否则弹出更新对话框
            if(!ForceUpdateManager.getInstance().isDownloading() || (progressDialog!=null && !progressDialog.isShowing())){
                showUpdateDialog(ForceUpdateManager.getInstance().getUpdateInfo());
            }
        }else{
            finish();//APP安全退出
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returning true consumes every key event, back included, so none reaches the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        return true;
    }



    @Override
    public void onDownloadFinished(File update) {
        // The dialog is closed only while the activity is alive and the dialog is showing; the APK
        // then goes to UpdateUtils for install.
        if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        UpdateUtils.installApk(this, update);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the activity goes away, since a dialog still showing then
        // would leak its window.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadProgress(long progress, long total) {

        if(progress>0 && total>0){
            // Percent uses long arithmetic, e.g. 4,000,000 of 16,000,000 bytes gives "25%".
            progressText =  (progress* 100L / total) + "%";
        }else{
            progressText =  (progress*100L / 16720299L) + "%";
        }

        // progressView is set in checkNetworkAndDownload before the download starts, so it exists
        // when progress arrives.
        progressView.setText(progressText);
    }

    @Override
    public void onDownloadFailed(String message) {
        // The progress dialog is dropped so the retry path builds a new one in
        // checkNetworkAndDownload.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        //下载失败

        showRetryDialog();
    }

    private void checkNetworkAndDownload() {
        // With no network, a toast is shown and the update dialog returns instead of a download
        // starting.
        if (!NetworkUtils.isNetworkAvailable()) {
            YdProToastUtils.showToast("网络不可用，请检查网络");
            showUpdateDialog(ForceUpdateManager.getInstance().getUpdateInfo());
        } else {
            if (progressDialog == null) {
                progressDialog = CustomDialog.createExtraDialog(this)
                        .layout(R.layout.dialog_force_update_progress)
                        .cancelable(false)
                        .backPressCancelable(false);
            }
            // A download starts only when the progress dialog is not already showing, so repeated
            // calls while it is visible do not start a second download.
            if (!progressDialog.isShowing()) {
                progressDialog.gravity(Gravity.BOTTOM);
                progressDialog.show();
                progressView = (TextView) progressDialog.findView(R.id.force_update_progress_tv_progress);
                ForceUpdateManager.getInstance().downloadApk(this, this);
            }
        }
    }

    /**
     * 设置更新窗口
     *
     * @param info
     */
    private void showUpdateDialog(ForceUpdateEntity info) {

        if (info == null) {
            return;
        }

        // The dialog is built once per activity instance, so its text comes from the info of the
        // first call; later calls only show it again.
        if (updateDialog == null) {

            updateDialog = CustomDialog.createExtraDialog(this)
                    .layout(R.layout.dialog_force_update)
                    .text(R.id.force_update_tv_content, info.verDesc)
                    .cancelable(false)
                    .backPressCancelable(false)
                    .outsideCancelable(false)
                    .onClick(R.id.force_update_tv_sure, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Hands off to the permission handler built in createPermissions,
                            // whose grant and denial callbacks continue the flow.
                            NormalHandlerPermissions handlerPermissions = (NormalHandlerPermissions) getHandlerPermissions();
                            if(handlerPermissions!=null)
                                handlerPermissions.proceedIfGranted();//检测权限和开始下载
                        }
                    });
        }

        if (!updateDialog.isShowing()) {
            updateDialog.gravity(Gravity.BOTTOM);
            updateDialog.show();
        }
    }


    /**
     * 显示更新失败的提示框
     */
    private void showRetryDialog() {
        //提示UI
        CustomDialog.createDialog(this)
                .title(getString(R.string.update_update_tip))
                .message(getString(R.string.update_update_fail_tip))
                .cancelText(getString(R.string.common_cancel))
                .sureText(getString(R.string.common_sure))
                .listener(new CustomBaseDialog.OnDialogClickListener() {
                    // Confirm retries from the network check, which builds a fresh progress
                    // dialog; cancel returns to the update dialog, so the user stays in the update
                    // flow.
                    @Override
                    public void onConfirm() {
                        checkNetworkAndDownload();  //重新下载
                    }

                    @Override
                    public void onCancel() {
                        showUpdateDialog(ForceUpdateManager.getInstance().getUpdateInfo());//弹出更新窗口
                    }
                })
                .cancelable(false)
                .outsideCancelable(false)
                .show();
    }


    /**
     * 窗口退出后的动画处理
     */
    @Override
    public void finish(){
        // The exit animation is set right after super.finish() so it applies to this activity's
        // closing transition.
        super.finish();
        //退场动画
        overridePendingTransition(0, R.anim.anim_activity_out);
    }
}
