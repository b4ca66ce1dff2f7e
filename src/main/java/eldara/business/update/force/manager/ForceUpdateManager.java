/*
 * Single shared manager that drives the force-update flow: it fetches update info through the use
 * case from Injection, keeps the latest result in updateInfo, decides from it whether the
 * installed version must update, and downloads the APK. Call requestUpdateInfo first;
 * isUpdateRequired and navigateToForceUpdate follow, and downloadApk needs updateInfo set because
 * it reads its MD5 and URL. The downloading flag and throttle fields are shared with the download
 * callbacks, and ForceUpdateActivity reads updateInfo and downloading to pick which dialog to
 * show.
 */
package eldara.business.update.force.manager;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

import component.net.NetHelper;
import component.net.callback.DownloadProgressCallback;
import component.toolkit.utils.App;
import component.toolkit.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;

import service.struct.executor.UseCase;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.FileUtil;
import uniform.custom.utils.StringUtil;
import uniform.custom.utils.YdProToastUtils;

import eldara.business.update.R;
import eldara.business.update.force.data.model.ForceUpdateEntity;
import eldara.business.update.force.domain.GetForceUpdateInfoResult;
import eldara.business.update.force.presentation.view.Injection;
import eldara.business.update.force.presentation.view.panel.DownloadApkView;
import eldara.business.update.utils.UpdateUtils;

/**
 * Description:
 *      APP强制升级管理器
 */

public class ForceUpdateManager {

    private static volatile ForceUpdateManager instance;

    /**
     * Latest entity from a successful fetch; stays null until one succeeds, and a failed fetch
     * leaves the previous value in place.
     */
    private ForceUpdateEntity updateInfo ;

    /**
     * True from the start of a network download until onComplete, onFail or a
     * FileNotFoundException clears it; reusing a matching file never sets it.
     */
    private boolean downloading;

    /**
     * Throttle state for progress reports: the last reported whole percent and its time in
     * milliseconds since the download started; both are reset at each downloadApk call.
     */
    private float lastProgress=0;
    private float lastProgressTime=0;

    private ForceUpdateManager() {
    }

    public static ForceUpdateManager getInstance() {
        if(instance == null){
            instance = new ForceUpdateManager();
        }
        return instance;
    }


    /**
     *  获取更新信息
     */
    public void requestUpdateInfo(OnGetUpdateInfoListener listener){
        fetchUpdateInfo(listener);
    }

    /**
     * 请求 APP 更新数据
     *  请求结束后 无论成功或失败 都通知listener
     *
     * @param listener
     */
    private void fetchUpdateInfo(final OnGetUpdateInfoListener listener) {
        LogUtils.debug("开始请求APP更新数据");
        // Both outcomes notify the listener, so the listener cannot tell success from failure and
        // should check getUpdateInfo or isUpdateRequired afterwards.
        Injection.provideUseCaseHandler().execute(Injection.provideGetForceUpdateInfoUseCase(), new GetForceUpdateInfoResult.RequestValues(), new UseCase.UseCaseCallback<GetForceUpdateInfoResult.ResponseValue>() {
            @Override
            public void onSuccess(GetForceUpdateInfoResult.ResponseValue response) {
                updateInfo = response.entity;

                LogUtils.debug("onSuccess ..: "+String.valueOf(updateInfo));
                if(listener!=null)
                    listener.onUpdateInfoFetched();
            }

            @Override
            public void onError(Exception e) {
                LogUtils.debug("网络请求出错 :"+e);
                if(listener!=null)
                    listener.onUpdateInfoFetched();
            }
        });
    }

    /**
     * 判断此时 APP 是否需要更新
     */
    public boolean isUpdateRequired() {
        if(updateInfo != null) {
            String versionName = DeviceUtil .getPackageInfo(App.getInstance().context).versionName;
            LogUtils.debug("ForceUpdateManager");
            // An update is forced only when inActivity equals 1 and the installed versionName lies
            // in the verStart to verEnd range as judged by UpdateUtils.isVersionInRange; missing
            // info also yields false.
            if (updateInfo.inActivity == 1 && UpdateUtils.isVersionInRange(versionName, updateInfo.verStart, updateInfo.verEnd)) {
                return true;
            } else {//不是升级区间
                return false;
            }
        }
        return false;
    }





    /**
     *  下载APK, 下载进度和结果通过view回调
     * @param view
     */
    public void downloadApk(final Activity activity, final DownloadApkView view) {
        final String localDir = FileUtil.getDownloadDir(activity);
        // The APK always uses the same name in the download directory, so an earlier download is
        // either reused or overwritten.
        final File apkFile = new File(localDir, "eldara.apk");

        final long startTime = System.currentTimeMillis();
        lastProgress = 0;
        lastProgressTime = 0;

        try {
            // A file already present whose MD5 equals appMd5 is reported finished at once with no
            // network request; a mismatch or a missing file falls through to a fresh download.
            if(apkFile.exists() && FileUtil.getFileMd5(apkFile).equals(updateInfo.appMd5)){// 已下载, 直接安装
                LogUtils.debug("downloadApk ..: "+FileUtil.getFileMd5(apkFile));
                view.onDownloadFinished(apkFile);
            }else{// 重新下载
                // A URL that StringUtil does not accept as a web URL stops here with a toast, and
                // the view gets no callback.
                if (!StringUtil.isWebUrl(updateInfo.downloadUrl)){
                    YdProToastUtils.showToast("下载URL错误");
                }else{
                    downloading = true;
                    NetHelper.getInstance().newDownloadRequest().url(updateInfo.downloadUrl)
                            .saveDir(localDir)
                            .fileName("eldara.apk")
                            .build()
                            .overwrite(true).cache(false)
                            .download(new DownloadProgressCallback() {
                                @Override
                                public void onProgress(long progress, long total, long speed) {
                                    super.onProgress(progress, total, speed);

                                    if(progress>0 && total>0){
                                        // progress*100/total is computed in long arithmetic, so it
                                        // is a whole percent before becoming a float; for example
                                        // 3,500,000 of 10,000,000 bytes gives 35.
                                        float realProgress = progress*100/total;
                                        long realProgressTime = System.currentTimeMillis() - startTime;
                                        //更新间隔频率
                                        if((realProgress-lastProgress)>=1 && (realProgressTime - lastProgressTime)>=1000){
                                            lastProgress = realProgress;
                                            lastProgressTime = realProgressTime;
                                            view.onDownloadProgress(progress, total);
                                        }
                                    }

                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    downloading = false;
                                    // The finished file is checked against appMd5 again, so a file
                                    // whose digest differs is reported as failed rather than
                                    // handed on for install.
                                    String md5 = FileUtil.calculateMd5(apkFile);
                                    if (!md5.equals(updateInfo.appMd5)) {
                                        YdProToastUtils.showToast("MD5不匹配");
                                        view.onDownloadFailed("MD5不匹配");
                                    } else {
                                        view.onDownloadFinished(apkFile);
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                    downloading = false;
                                    view.onDownloadFailed(e.getMessage());
                                }
                            });
                }

            }

        } catch (FileNotFoundException e) {
            // When the file checks throw FileNotFoundException, the flag is cleared and the view
            // receives no callback.
            downloading = false;
            e.printStackTrace();
        }
    }

    /**
     * 获取当前加载的更新数据
     */
    public ForceUpdateEntity getUpdateInfo(){
        return updateInfo;
    }


    /**
     * 当前强制升级弹框是否处于下载中
     */
    public boolean isDownloading() {
        return downloading;
    }


    /**
     * 请求到强升数据之后的回调事件
     */
    public interface OnGetUpdateInfoListener{
        void onUpdateInfoFetched();
    }


    /**
     * 跳转到强制升级页面
     */
    public void navigateToForceUpdate(Context context){
        // A null context is ignored; otherwise it routes to the path ForceUpdateActivity
        // registers, with anim_activity_in as the enter animation and none for exit.
        if(context !=null) {
            ARouter.getInstance()
                    .build("/update/force")
                    .withTransition(R.anim.anim_activity_in, 0)
                    .navigation(context);
        }
    }

}
