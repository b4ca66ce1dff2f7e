package business.interfaces;

/**
 * 播放器administer 支持有声module.
 */
public interface IMediaPlayer {

    /**
     * 播放器在通知栏打开时被拉起
     */
    int FROM_NOTIFYCATION = 2;

    /**
     * 直接打开当前在播放的书籍
     */
    void openPlayerView();

    /**
     * 打开指定书籍
     * 
     * @param bookId 书号
     */
    void openPlayerView(String bookId);

    /**
     * 打开指定书籍
     * 
     * @param bookId 书号
     * @param chapterId 章号
     */
    void openPlayerView(String bookId, String chapterId);

}
