/*
 * Callback for download progress values and for failures carrying a result code and exception.
 */
package service.voicereading.wordplayer.voicemodel.listener;

public interface DownloadListener {

    void onProgress(int progress);

    void onError(int resCode, Exception e);

}
