package service.voicereading.wordplayer.listener;

/**
 * The tag passed to each callback ties it to one submitted text, so several texts can be told
 * apart.
 */
public interface PlayListener {

    /**
     * it'll be called when playing started.
     *
     * @param tag used to track single text.
     */
    void onStart(String tag);

    /**
     * it'll be called when playing progress has been changed
     *
     * @param tag      used to track single text.
     * @param progress progress
     */
    void onProgress(String tag, int progress);

    /**
     * it'll be called when playing ended
     *
     * @param tag  used to track single text.
     * @param text text
     * @param code result code
     */
    void onResult(String tag, String text, int code);

    /**
     * it'll be called when an error has occurred
     */
    void onError(String msg);
}
