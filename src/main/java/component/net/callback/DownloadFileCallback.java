package component.net.callback;

/**
 * 下载回调：onStart、onComplete（文件已写完）、onCancel、onFail，见{@link BaseCallback}。
 * 需要进度时使用{@link DownloadProgressCallback}。
 */
public class DownloadFileCallback extends BaseCallback {
}
