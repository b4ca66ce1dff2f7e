/*
 * Relays the update library's download broadcasts to LcUpdateManager, which owns the notification.
 * Progress actions go to updateProgress, and status changes map FAILED, FINISH and CANCEL to the
 * manager's result methods. A failed package check also reports failure and shows a toast. Merge
 * events and the pause and downloading states are only logged or ignored.
 */
package eldara.business.update.normal.presentation.view.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import component.toolkit.utils.LogUtils;

import eldara.business.update.normal.manager.LcUpdateManager;

/**
 * 更新进度、状态通知广播
 */
public class UpdateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //更新进度通知
        if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(intent.getAction())) {
            // A missing extra reads as 0, which the manager's throttle never draws right after a
            // reset.
            int progress = intent.getIntExtra("progress", 0);

            LcUpdateManager.getInstance().updateProgress(progress);
        } else if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(intent.getAction())) {
            //下载失败或成功通知
            Download download = (Download) intent.getSerializableExtra("download");
            // A FAILED state matches none of the later branches, so only the failure result is
            // shown for it.
            if (download.getState() == DownloadState.FAILED) {

                LcUpdateManager.getInstance().onDownloadFailed();
            }
            LogUtils.d("download: " + download.toString());
            if (DownloadState.FINISH == download.getState()) { // 判断任务完成
                LogUtils.d("onReceive ..:DownloadState.FINISH ");

                LcUpdateManager.getInstance().onDownloadFinished();

            } else if (DownloadState.DOWNLOADING == download.getState()) {
            } else if (DownloadState.PAUSE == download.getState()) {
                LogUtils.d("onReceive ..: DownloadState.PAUSE");
            } else if (DownloadState.CANCEL == download.getState()) {
                // Cancel shows result code 0 in the notification, then a long toast naming the
                // file.
                LcUpdateManager.getInstance().onDownloadCancelled();
                LogUtils.d("cancel download: " + download.toString());
                Toast.makeText(context, download.mFileName + ": \u5df2\u5220\u9664", Toast.LENGTH_LONG).show();
            }
        } else if ("com.baidu.clientupdate.download.STATUS_MERGE".equals(intent.getAction())) {
            // 合并文件
            Download download = (Download) intent.getSerializableExtra("download");

            LogUtils.d("download: " + download.toString() + download.getState());
            if (DownloadState.MEAGESTART == download.getState()) {
            } else if (DownloadState.MEAGEEND == download.getState()) {

            }
        } else if ("com.baidu.clientupdate.RSA.STATUS_FAIL".equals(intent.getAction())) {
            //安装包校验失败通知

            LcUpdateManager.getInstance().onDownloadFailed();

            // The failure notification is posted first, then this long toast informs the user.
            Toast.makeText(context, "安装包存在被劫持风险，已删除", Toast.LENGTH_LONG).show();

        }
    }
}
