package component.net.callback;

/**
 * See {@link DownloadFileCallback}
 *
 * @see DownloadFileCallback
 */
public class DownloadProgressCallback extends DownloadFileCallback {
    /**
     * 下载进度回调
     *
     * @param progress       已经下载或上传字节数
     * @param total          总字节数
     * @param speedKbPerSecond 下载或上传速度 速度 kb/s
     */
    public void onProgress(long progress, long total, long speedKbPerSecond) {
    }
}
