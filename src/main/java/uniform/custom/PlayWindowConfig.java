/*
 * Holds video playback window settings (window index, muted, autoplay) whose setters return this
 * so calls can be chained; windowIndex defaults to -1 and both flags default to false.
 */
package uniform.custom;

public class PlayWindowConfig {
    /**
     * 视频窗口的索引
     */
    private int windowIndex = -1;

    /**
     * 播放的时候视频是否静音
     */
    private boolean muted;

    /**
     * 是否自动播放视频
     */
    private boolean autoPlay;


    /**
     * Returns this so the next setter can be chained on the same instance.
     */
    public PlayWindowConfig setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
        return this;
    }


    public PlayWindowConfig setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public PlayWindowConfig setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

}
