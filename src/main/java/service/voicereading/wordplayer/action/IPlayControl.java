package service.voicereading.wordplayer.action;

/**
 * The string passed to load is where model parameters are read from, so load comes before play.
 */
public interface IPlayControl {

    /**
     * 录音中一般需准备模型，模型载入参数路径
     */
    void load(String url);

    /**
     * start or restart
     */
    void play();

    /**
     * pause running task
     */
    void pause();

    /**
     * stop running task
     */
    void stop();
}
