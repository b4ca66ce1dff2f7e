/*
 * Defines the control surface of a text-to-speech book player. It covers playback commands and
 * chapter navigation, queries about what can play, and a State value. It also has listener
 * add/remove pairs for progress, reading position, adverts and energy. Speed, voice (timber) and
 * energy features are reached through separate sub-interfaces returned by their getters.
 */
package business.interfaces;

import java.io.Serializable;

/**
 * 播放器
 */
public interface IVoiceController extends Serializable{

    /**
     * Lifecycle values returned by getState, set by updateState and pushed through
     * OnVoiceListener.onStateChanged; errors are split into chapter-level and book-level cases.
     */
    enum State {
        NONE, LOAD_BOOK, LOAD_CHAPTER, PLAYING, PAUSE, STOP, END, CHAPTER_ERROR, BOOK_ERROR
    }

    /**
     * 播放器播放控制需要的能量
     */
    enum EnergyState {
        /**
         * Passed to OnVoiceListener.playChapter and onPlay along with each chapter or playback
         * start.
         */
        ADD, REDUCE, NOT_ENOUGH, LOCK, NEED_BUY
    }

    /**
     * Keys the advert listeners, so removeOnAdvertListener must be given the same type that was
     * used when adding.
     */
    enum ADVERT {
        TYPE_ONE, TYPE_TWO ,TYPE_THREE
    }

    /**
     * 调节语速接口
     */
    public interface SpeedFunction {
        public String setSpeed();

        public String getSpeed();
    }

    public interface EnergyFunction {

    }

    public interface TimberFunction {

        public String getTimberName();

        public int getTimber();

        public void setTimber();

        public boolean isLocal();

        public int getModelType();

        /**
         * Reports through the listener either an error code with its exception, or the finish with
         * a total count.
         */
        void downloadTimber(DownloadListener downloadListener);

        public interface DownloadListener {
            public void onDownloadError(int errorCode, Exception e);

            public void onDownloadFinish(int total);
        }

    }

    /**
     * 当机器朗读至某个词时的事件监听。
     */
    public interface OnReadPageListener {

        /**
         * Word-level callback carrying book id, chapter, page, line and word indexes, the spoken
         * text, and the word's start and end offsets.
         */
        abstract void onReadWordPosition(String xbid, int chapter, int page, int line, int word,
                String text, int wordStartIndex, int wordEndIndex);

        abstract void onAutoPage(String xbid, int chapter, int word, int line, int size);

        abstract void onLight(String xbid, int chapter, int page, int line, int totalLines,
                int pageStartIndex, int pageEndIndex);
    }

    // 设置播放器进度监听器
    public interface OnVoiceListener {
        /**
         * Progress is given as a current value against a total, while seek takes a float percent
         * instead.
         */
        public abstract void onProgress(int current, int total);

        public abstract void onStateChanged(State newState);

        public abstract void onError();

        public abstract void onBookEnd();

        public abstract void onStop();

        public abstract void onPause();

        public abstract void playChapter(String bookName, String chapterName, EnergyState energyState);

        public abstract void onPlay(EnergyState energyState, int wholeTime);
    }

    // 设置广告事件监听
    public interface OnAdvertListener {
        public abstract void hideAdvert();

        public abstract void showAdvert();
    }

    public interface OnEnergyListener {
        public abstract void lockOnEnergyLess();

        public abstract void lockOnPayArea(boolean showLock);
    }

    abstract String getBookId();

    abstract void play(String bookId);

    abstract void play(String bookId, String position);

    abstract void playOrPause();

    abstract void stop();

    abstract void seek(float percent);

    abstract void playPreChapter();

    abstract void playNextChapter();

    void addOnReadPageListener(OnReadPageListener readPageListener);

    void removeOnReadPageListener(OnReadPageListener readPageListener);

    /**
     * Advert listeners are registered per ADVERT type, unlike the other listener lists.
     */
    void removeOnAdvertListener(ADVERT type, OnAdvertListener advertListener);

    void addOnAdvertListener(ADVERT type, OnAdvertListener advertListener);

    void addOnEnergyListener(OnEnergyListener energyListener);

    void removeOnEnergyListener(OnEnergyListener energyListener);

    void addVoiceListener(OnVoiceListener listener);

    void removeVoiceListener(OnVoiceListener listener);

    void speak(String word);

    String getBookMaxImgUrl();

    String getPlayChapterPosition();

    void release();

    abstract EnergyFunction getEnergyFunction();

    abstract SpeedFunction getSpeedFunction();

    abstract TimberFunction getTimberFunction();


    /**
     * Separate checks distinguish whether an adjacent chapter exists from whether it can be
     * played.
     */
    abstract boolean isPlaying();

    abstract boolean preCanPlay();

    abstract boolean nextCanPlay();

    abstract boolean hasNextChapter();

    abstract boolean hasPreChapter();


    abstract boolean currentCanPlay();

    abstract State getState();


   /**
    * Setter counterpart of getState, taking a State value from outside the player.
    */
   void updateState(State state);

    String getReadPosition();

    String getBookImgUrl();
    int getWholeTime();

}
