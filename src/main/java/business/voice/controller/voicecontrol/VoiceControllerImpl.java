/*
 * Runs audiobook playback by coordinating a BookController that holds book, chapter and line data,
 * a bound PlayBackService used as the static IMedia player, and the EventDispatcher. Public
 * commands such as play, playOrPause, seek, chapter navigation, stop and release change the
 * controller state, call stopPlay or the BookController, and publish events. onEvent reacts to the
 * subscribed events: it feeds each line's text into the player and saves progress and energy
 * records. The player's PlayListener callbacks report word progress back through the listener
 * wrappers. startService must run before playback so that the notifier, the receivers and the
 * audio focus objects exist; isFirstIn tracks this and stop resets it.
 */
package business.voice.controller.voicecontrol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IVoiceController;
import business.voice.controller.adcontrol.AdPresenter;
import business.voice.controller.manager.AudioFocusManager;
import business.voice.controller.notifycation.Notifier;
import business.voice.controller.receiver.NoisyAudioReceiver;
import business.voice.controller.voicecontrol.function.EnergyFunctionImpl;
import business.voice.controller.voicecontrol.function.SpeedFunctionImpl;
import business.voice.controller.voicecontrol.function.TimberFunctionImpl;
import business.voice.controller.voicecontrol.listener.AdvertListenerWrapper;
import business.voice.controller.voicecontrol.listener.EnergyListenerWrapper;
import business.voice.controller.voicecontrol.listener.ReadPageListenerWrapper;
import business.voice.controller.voicecontrol.listener.VoiceListenerWrapper;
import business.voice.controller.voicecontrol.model.Chapter;
import business.voice.controller.voicecontrol.model.Line;
import business.voice.controller.voicecontrol.util.EnergyUtil;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.thread.FunctionalThread;
import component.toolkit.utils.App;

import java.util.List;

import service.voicereading.wordmedia.service.PlayBackService;
import service.voicereading.wordplayer.action.IMedia;
import service.voicereading.wordplayer.listener.PlayListener;

import uniform.ydcustom.base.entity.BookEntity;

/**
 * 功能介绍
 * 1、管理播放器 ：启动、关闭播放服务并且回收资源
 * 2、初始化播放器配置：自动播放下一章，初始化播放器
 * 3、TTS服务、插播服务、播放链控制
 * 4、事件监听
 */

public class VoiceControllerImpl implements IVoiceController, EventHandler {
    /**
     * Singleton holding the loaded book, current chapter and play position; every query and
     * navigation call in this class delegates to it.
     */
    private BookController mController = BookController.getInstance();

    /**
     * Static flag that is true while the player speaks a notice text sent as an event 47 String
     * rather than book content. While it is true, the PlayListener callbacks skip line tracking,
     * progress and error handling, so a notice never moves the reading position.
     */
    private static boolean IS_WARN = false;
    //播放器
    private static IMedia mPlayer;

    //广告入口
    private AdPresenter adPresenter = new AdPresenter();
    //监听接口封装
    private VoiceListenerWrapper voiceListener = new VoiceListenerWrapper();
    /**
     * Each wrapper fans a callback out to every listener added through the matching add method
     * below.
     */
    private EnergyListenerWrapper energyListener = new EnergyListenerWrapper();
    private AdvertListenerWrapper advertListener = new AdvertListenerWrapper();
    private ReadPageListenerWrapper readPageListener = new ReadPageListenerWrapper();
    //监听
    private NoisyAudioReceiver mNoisyReceiver;
    /**
     * Paired with mNoisyReceiver: startService registers it on the first call after construction
     * or after stop, and stop unregisters it.
     */
    private IntentFilter mNoisyFilter;
    /**
     * Created only by init through startService; stop and the event 43 handler call it directly,
     * so both rely on startService having run first.
     */
    private AudioFocusManager mAudioFocusManager;


    /**
     * Changed only through updateState, so listeners see every transition; playOrPause, seek and
     * chapter navigation branch on its value.
     */
    private State controllerState = State.NONE;
    //能量功能
    private EnergyFunction energyFunction;
    //倍速转发
    private SpeedFunction speedFunction;
    //音色转发
    private TimberFunction timberFunction;
    //正在播放的句子
    private Line currentLine;
    //句子播放进度标示
    private int lastIndex;
    //进度回调计数
    private int timeCount;
    //阅读换行标示
    private int lineCount = 0;
    //能量计算计数
    private int energyCount = 0;
    /**
     * Set by each play call; the first event 44 that loads a line publishes event 55 once and
     * clears it, so progress is saved right after playback starts.
     */
    private boolean replay = true;
    //服务启动标示
    private boolean isFirstIn = true;
    //上一次保存时间戳
    private long mReadTimeStamp;

    /**
     * Subscribes to every event type that onEvent handles, then binds PlayBackService with
     * BIND_AUTO_CREATE. Binding completes asynchronously, so mPlayer stays null until
     * onServiceConnected runs.
     */
    public VoiceControllerImpl() {
        //订阅 onEvent 中处理的事件
        EventDispatcher.getInstance().subscribe(41, this);
        EventDispatcher.getInstance().subscribe(15, this);
        EventDispatcher.getInstance().subscribe(43, this);
        EventDispatcher.getInstance().subscribe(44, this);
        EventDispatcher.getInstance().subscribe(45, this);
        EventDispatcher.getInstance().subscribe(46, this);
        EventDispatcher.getInstance().subscribe(47, this);
        EventDispatcher.getInstance().subscribe(49, this);
        EventDispatcher.getInstance().subscribe(48, this);
        EventDispatcher.getInstance().subscribe(50, this);
        EventDispatcher.getInstance().subscribe(53, this);
        EventDispatcher.getInstance().subscribe(51, this);
        EventDispatcher.getInstance().subscribe(57, this);
        EventDispatcher.getInstance().subscribe(54, this);
        EventDispatcher.getInstance().subscribe(55, this);
        EventDispatcher.getInstance().subscribe(56, this);
        App.getInstance().app.bindService(new Intent(App.getInstance().app, PlayBackService.class), connection,
                Context.BIND_AUTO_CREATE);
        adPresenter.showAd();
    }

    /**
     * Returns null until the service connection has delivered the binder.
     */
    public static IMedia getPlayer() {
        return mPlayer;
    }

    /**
     * 播放器初始化配置
     */
    private void init() {
        // Order matters: the receiver and focus manager must exist before startService registers
        // them, and initNotifier hands the current mPlayer to Notifier.
        initMediaManager();
        initNotifier();
    }

    /**
     * 初始化媒体播放器
     */
    private void initMediaManager() {
        mNoisyReceiver = new NoisyAudioReceiver();
        mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mAudioFocusManager = new AudioFocusManager();
    }


    /**
     * 初始化通知配置器
     */
    private void initNotifier() {
        //创建通知栏目
        Notifier.createNotificationChannel();
        //配置额外参数
        Bundle bundle = new Bundle();
        // Notifier receives this bundle as extras through setExtras.
        bundle.putInt("sourceType", 2);
        Notifier.setExtras(bundle);
        //配置播放器服务
        Notifier.setService((PlayBackService) mPlayer);
        //通知栏监听播放状态
        addVoiceListener(Notifier.getVoiceListener());
        addOnEnergyListener(Notifier.getEnergyListener());
    }

    @Override
    public void play(final String bookId) {
        // An empty position makes handlePlay start a different book at "1-1", its beginning.
        play(bookId, "");
    }

    @Override
    public void play(final String bookId, final String position) {
        // A null or empty id is ignored with no state change and no service start.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        replay = true;
        // startService runs on the caller's thread, so the notifier and receivers are set up
        // before the background load begins.
        startService(App.getInstance().app);
        // Book loading runs on a FunctionalThread background task, so play returns before any
        // chapter is loaded.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                handlePlay(bookId, position);
            }
        }).onBackground().execute();
    }

    private void handlePlay(String bookId, String position) {
        // Same book: only playChapterByName jumps to the position, with no reload; an empty
        // position is passed through unchanged in this branch.
        if (bookId.equals(mController.getBookId())) {
            //播放当前书籍
            mController.playChapterByName(voiceListener, position);
        } else {
            // The current playback is stopped, which saves its progress through stopPlay, and the
            // controller is cleared only when both a player and a loaded book exist.
            if (mPlayer != null && mController.getBook() != null) {
                //播放其他书籍，先停止当前书籍，释放回调
                //需要回收播放队列
                stopPlay();
                mController.clear();
            }
            // Example: play("123") gives position "", which becomes "1-1" here.
            if (TextUtils.isEmpty(position)) {
                //没有阅读进度，说明是直接播放书籍
                //需要从头开始播放
                position = "1-1";
            }
            // Id and source are stored first, so the BOOK_ERROR retries in playOrPause, seek and
            // chapter navigation can call handlePlay again with the same values.
            mController.setBookId(bookId);
            mController.setBookSource(position);
            // State goes LOAD_BOOK then LOAD_CHAPTER; PLAYING is reached only in the event 43
            // handler once audio focus is granted.
            updateState(State.LOAD_BOOK);
            //加载新书
            mController.loadBook(bookId, position);
            //准备播放章节
            updateState(State.LOAD_CHAPTER);
            //播放当前章节
            mController.playCurrentChapter(voiceListener);
        }
    }

    @Override
    public void playOrPause() {
        Chapter chapter = mController.getCurrentChapter();
        // A chapter that is not loaded is played whatever the controller state is, through the same pay and
        // reading-time checks as any other.
        if (chapter != null && chapter.getState() == Chapter.ChapterState.NO_LOADED) {
            updateState(State.LOAD_CHAPTER);
            mController.playCurrentChapter(voiceListener);
        } else {
            // In PLAYING the call pauses; every other state resumes or retries.
            if (controllerState == State.PLAYING) {
                pause();
            } else {
                // Calling startService again re-registers the receivers and notifier if stop has
                // reset isFirstIn.
                startService(App.getInstance().app);
                // Cleared so the player callbacks track book lines again after any notice.
                IS_WARN = false;
                // BOOK_ERROR retries the whole book load; here handlePlay runs on the calling
                // thread, not the background thread that play uses.
                if (controllerState == State.BOOK_ERROR) {
                    String bookId = mController.getBookId();
                    String bookSource = mController.getBookSource();
                    handlePlay(bookId, bookSource);
                } else if (controllerState == State.CHAPTER_ERROR) {
                    //上一次故障是章节加载问题
                    updateState(State.LOAD_CHAPTER);
                    mController.playCurrentChapter(voiceListener);
                } else {
                    // After STOP or END the player holds no book line, so publishing event 44
                    // makes onEvent fetch the controller's current line and load its text,
                    // restarting the feed.
                    if (controllerState == State.STOP) {
                        stopPlay();
                        EventDispatcher.getInstance()
                                .publish(new Event(44, null));
                    } else if (controllerState == State.END) {
                        stopPlay();
                        // In END, onPlay is sent here and again below, after the state becomes
                        // PLAYING.
                        voiceListener.onPlay(mController.getEnergyState(),
                                mController.getWholeTime());
                        EventDispatcher.getInstance()
                                .publish(new Event(44, null));
                    } else {
                        //其他状态直接恢复播放
                        if (mPlayer != null) mPlayer.play();
                    }
                    // All three non-error branches end in PLAYING with an onPlay callback and an
                    // event 50 energy record.
                    updateState(State.PLAYING);
                    //调用监听回调
                    voiceListener.onPlay(mController.getEnergyState(), mController.getWholeTime());
                    EventDispatcher.getInstance().publish(new Event(50, null));
                }
            }
        }
    }

    @Override
    public void stop() {
        // stopPlay comes first because it saves progress while the book id and current line are
        // still set; the notifier and receivers are torn down afterwards.
        stopPlay();
        updateState(State.STOP);
        voiceListener.onStop();
        //移除所有监听
        Notifier.unregisterScreenOffReceiver();
        Notifier.cancelNotification();
        removeVoiceListener(Notifier.getVoiceListener());
        removeOnEnergyListener(Notifier.getEnergyListener());
        try {
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // stop; the exception is caught and printed.
            App.getInstance().app.unregisterReceiver(mNoisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAudioFocusManager.releaseAudio();
        // Resetting this makes the next startService run init and register the receivers again.
        isFirstIn = true;
        // Progress is synced two seconds later on a background thread, after the event 55 save
        // published by stopPlay.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                BusinessTransfer.$().getAction().syncProgress();
            }
        }).onBackground().executeDelay(2000L);
    }

    @Override
    public void playNextChapter() {
        // In BOOK_ERROR, asking for the next chapter retries loading the book at the stored
        // position instead.
        if (controllerState == State.BOOK_ERROR) {
            String bookId = mController.getBookId();
            String bookSource = mController.getBookSource();
            handlePlay(bookId, bookSource);
        } else {
            stopPlay();
            // The reader data is synced after stopPlay so that it reflects the stopped line.
            BusinessTransfer.$().getReader().syncReadData();
            if (hasNextChapter()) {
                updateState(State.LOAD_CHAPTER);
                mController.playNextChapter(voiceListener);
            } else {
                IS_WARN = false;
                // At the last chapter a notice is spoken through event 47 and the state becomes
                // STOP, so a later playOrPause restarts through event 44.
                EventDispatcher.getInstance().publish(new Event(47, "已经是最后一章了"));
                updateState(State.STOP);
            }
        }
    }

    @Override
    public void playPreChapter() {
        // Same error retry and stop-then-sync order as playNextChapter, moving backwards.
        if (controllerState == State.BOOK_ERROR) {
            String bookId = mController.getBookId();
            String bookSource = mController.getBookSource();
            handlePlay(bookId, bookSource);
        } else {
            stopPlay();
            BusinessTransfer.$().getReader().syncReadData();
            if (hasPreChapter()) {
                updateState(State.LOAD_CHAPTER);
                mController.playPreChapter(voiceListener);
            } else {
                IS_WARN = false;
                // At the first chapter the notice text differs; the rest matches the last-chapter
                // case.
                EventDispatcher.getInstance().publish(new Event(47, "已经是第一章了"));
                updateState(State.STOP);
            }
        }
    }

    @Override
    public boolean hasNextChapter() {
        return mController.hasNextChapter();
    }

    @Override
    public boolean hasPreChapter() {
        return mController.hasPreChapter();
    }

    @Override
    public void seek(float progress) {
        // seek retries after a book or chapter error; otherwise it stops playback and passes
        // progress to setLocatePosition, and no player call is made here.
        if (controllerState == State.BOOK_ERROR) {
            String bookId = mController.getBookId();
            String bookSource = mController.getBookSource();
            handlePlay(bookId, bookSource);
        } else if (controllerState == State.CHAPTER_ERROR) {
            //上一次故障是章节加载问题
            updateState(State.LOAD_CHAPTER);
            mController.playCurrentChapter(voiceListener);
        } else {
            stopPlay();
            //定义当前播放位置
            mController.setLocatePosition(progress);
        }
    }

    @Override
    public int getWholeTime() {
        return mController.getWholeTime();
    }

    @Override
    public String getReadPosition() {
        return mController.getBookSource();
    }

    @Override
    public EnergyFunction getEnergyFunction() {
        return energyFunction;
    }

    @Override
    public TimberFunction getTimberFunction() {
        return timberFunction;
    }

    @Override
    public SpeedFunction getSpeedFunction() {
        return speedFunction;
    }

    @Override
    public void release() {
        // stop runs only if startService has run since the last stop, so the receivers are
        // unregistered only when they were registered.
        if (!isFirstIn) {
            stop();
        }
        mController.clear();
        // The service is unbound and stopped only when the running-services check lists it.
        if (isServiceRunning(App.getInstance().app, PlayBackService.class.getName())) {
            // The binding is dropped before the service is stopped.
            App.getInstance().app.unbindService(connection);
            App.getInstance().app.stopService(new Intent(App.getInstance().app, PlayBackService.class));
        }
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                BusinessTransfer.$().getAction().syncProgress();
            }
        }).onBackground().executeDelay(2000L);
    }

    @Override
    public String getBookId() {
        return mController.getBookId();
    }

    @Override
    public String getPlayChapterPosition() {
        return mController.getChapterHref();
    }

    @Override
    public String getBookImgUrl() {
        return mController.getCoverUrl();
    }

    @Override
    public String getBookMaxImgUrl() {
        return mController.getBigCoverUrl();
    }

    /**
     * Reflects the controller state, not the player's own state.
     */
    @Override
    public boolean isPlaying() {
        return controllerState == State.PLAYING;
    }

    @Override
    public State getState() {
        return controllerState;
    }

    @Override
    public boolean currentCanPlay() {
        return mController.canPlayCurrent();
    }

    @Override
    public boolean preCanPlay() {
        return mController.canPlayPrevious();
    }

    @Override
    public boolean nextCanPlay() {
        return mController.canPlayNext();
    }

    @Override
    public void speak(String content) {
        // The state is set to END before stopPlay; the event 47 handler then stops the player,
        // sets IS_WARN and speaks the content. Because of END, the next playOrPause restarts the
        // book through event 44.
        updateState(State.END);
        stopPlay();
        EventDispatcher.getInstance().publish(new Event(47, content));
    }

    @Override
    public void addVoiceListener(OnVoiceListener listener) {
        voiceListener.addListener(listener);
    }

    @Override
    public void removeVoiceListener(OnVoiceListener listener) {
        voiceListener.removeListener(listener);
    }

    @Override
    public void addOnAdvertListener(ADVERT advert, OnAdvertListener listener) {
        advertListener.addListener(advert, listener);
    }

    @Override
    public void removeOnAdvertListener(ADVERT advert, OnAdvertListener listener) {
        advertListener.removeListener(advert, listener);
    }

    @Override
    public void addOnReadPageListener(OnReadPageListener pageListener) {
        readPageListener.addListener(pageListener);
    }

    @Override
    public void removeOnReadPageListener(OnReadPageListener pageListener) {
        readPageListener.removeListener(pageListener);
    }

    @Override
    public void addOnEnergyListener(OnEnergyListener energyListener) {
        this.energyListener.addListener(energyListener);
    }

    @Override
    public void removeOnEnergyListener(OnEnergyListener energyListener) {
        this.energyListener.removeListener(energyListener);
    }

    @Override
    public void onEvent(Event event) {
        // Branches by event type; several branches publish events 47, 50 or 55, which come back
        // into this method.
        if (event.getType() == 41) {
            //章节文件下载完成
            mController.onChapterDownloaded(event.getData());
        } else if (event.getType() == 15) {
            //章节文件下载失败
            mController.onChapterDownloadFailed(event.getData());
        } else if (event.getType() == 43) {
            // Acts only when the payload is the same Chapter instance as the current chapter, so
            // callbacks for a chapter already navigated away from are ignored.
            Chapter callbackChapter = (Chapter) event.getData();
            Chapter chapter = mController.getCurrentChapter();
            if (callbackChapter == chapter) {
                stopPlay();
                // If focus is refused, the state stays LOAD_CHAPTER and nothing plays.
                if (mAudioFocusManager.requestFocus()) {
                    IS_WARN = false;
                    updateState(State.PLAYING);
                    voiceListener.onPlay(mController.getEnergyState(),
                            mController.getWholeTime());
                    //章节设置完成后开始播放
                    mController.resetLocate();
                }
            }
        } else if (event.getType() == 44) {
            String bookId = mController.getBookId();
            Line currentLine = mController.getPlayLine();
            // A null play line means the chapter has no line left; resetLocate lets the controller
            // move on.
            if (currentLine == null) {
                //章节播放完毕
                mController.resetLocate();
            } else {
                //监听阅读回调
                readPageListener.lightLine(bookId, currentLine);
                if (replay) {
                    replay = false;
                    EventDispatcher.getInstance().publish(new Event(55, null));
                }
                lineCount++;
                if (lineCount >= 10) {
                    EventDispatcher.getInstance().publish(new Event(55, null));
                    lineCount = 0;
                }
                energyCount++;
                // energyCount reaches 1 on every pass, so event 50 is published for every line.
                if (energyCount >= 1) {
                    EventDispatcher.getInstance().publish(new Event(50, null));
                    energyCount = 0;
                }
                String content = mController.getPlayContent();
                // The line text goes to mPlayer with no null check, so this branch relies on the
                // service being connected.
                mPlayer.load(content);
            }
        } else if (event.getType() == 45) {
            // The next chapter is started and then the reader data is synced.
            updateState(State.LOAD_CHAPTER);
            mController.playNextChapter(voiceListener);
            BusinessTransfer.$().getReader().syncReadData();
        } else if (event.getType() == 46) {
            // An advert is forwarded only for an unpaid book and only when the payload is an
            // ADVERT value.
            if (!mController.hasPaid()) {
                Object data = event.getData();
                if (data instanceof ADVERT) {
                    advertListener.notifyAdvert((ADVERT) data);
                }
            }
        } else if (event.getType() == 47) {
            Object data = event.getData();
            // Only String payloads are spoken; IS_WARN is set before load so the callbacks for
            // this notice are skipped.
            if (data instanceof String) {
                mPlayer.stop();
                IS_WARN = true;
                mPlayer.load((String) data);
            }
        } else if (event.getType() == 49) {
            stopPlay();
        } else if (event.getType() == 48) {
            // Progress is reported as complete (whole time over whole time) before onBookEnd, then
            // END is set and a finishing notice is spoken.
            stopPlay();
            voiceListener.onProgress(mController.getWholeTime(), mController.getWholeTime());
            voiceListener.onBookEnd();
            updateState(State.END);
            EventDispatcher.getInstance().publish(new Event(47, "图书播放完毕"));
        } else if (event.getType() == 50) {
            Chapter currentChapter = mController.getCurrentChapter();
            if (currentChapter != null) {
                int jsonIndex;
                int paragraphIndex;
                // The current line's indices are used when a paragraph is selected and has a
                // current line; otherwise the chapter-level indices are used.
                if (currentChapter.getCurrentParagraphIndex() != -1 &&
                        currentChapter.getCurrentParagraph().getCurrentLine() != null) {
                    jsonIndex = currentChapter.getCurrentParagraph().getCurrentLine().getJsonIndex();
                    paragraphIndex = currentChapter.getCurrentParagraph().getCurrentLine().getParagraphIndex();
                } else {
                    jsonIndex = currentChapter.getJsonIndex();
                    paragraphIndex = currentChapter.getParagraphIndex();
                }
                // The timestamp is in seconds and is kept in mReadTimeStamp before being passed to
                // addRealTimeExperience.
                mReadTimeStamp = System.currentTimeMillis() / 1000L;
                EnergyUtil.addRealTimeExperience(mReadTimeStamp, jsonIndex, mController.getBookId(), paragraphIndex, false);
            }
        } else if (event.getType() == 53) {
            stopPlay();
            boolean noUnlockNeeded;
            try {
                // True only for an Integer payload equal to 0; null, another type or another value
                // gives false.
                noUnlockNeeded = event.getData() instanceof Integer && ((Integer) event.getData()) == 0;
            } catch (Exception e) {
                noUnlockNeeded = false;
                e.printStackTrace();
            }
            energyListener.lockOnPayArea(noUnlockNeeded);
            // For example, payload 0 speaks "试读部分结束" alone, while any other payload appends "请解锁".
            String textId = String.format("试读部分结束%s", noUnlockNeeded ? "" : "请解锁");
            EventDispatcher.getInstance().publish(new Event(47, textId));
        } else if (event.getType() == 51) {
            // Acts only while PLAYING, ending playback and notifying the energy listeners.
            if (controllerState == State.PLAYING) {
                updateState(State.END);
                stopPlay();
                energyListener.lockOnEnergyLess();
            }
        } else if (event.getType() == 54 || event.getType() == 57) {
            // 当前书籍信息变化需要刷新
            if (event.getData().toString().equals(BookController.getInstance().getBookId())) {
                updateState(State.LOAD_CHAPTER);
                mController.refresh();
                mController.playCurrentChapter(voiceListener);
            }
        } else if (event.getType() == 55) {
            // Progress is saved only when a current line exists, using its position and a
            // timestamp in seconds.
            Line line = mController.getPlayLine();
            if (line != null) {
                BookEntity book = new BookEntity();
                book.pmBookId = mController.getBookId();
                book.pmBookReadPosition = line.getPosition();
                book.readTime = System.currentTimeMillis() / 1000;
                // The percentage is a float division turned into text, for example read time 30
                // over whole time 120 gives "0.25"; a whole time of 0 gives "Infinity", or "NaN"
                // when the read time is also 0.
                book.pmBookReadPercentage = "" + (float) mController.getReadTime() / mController.getWholeTime();
                book.readType = 2;
                BusinessTransfer.$().getAction().setProgress(book, null);
            }
        } else if (event.getType() == 56) {
            try {
                // The payload is an Object[] whose first element selects the case, and case 2
                // reads a Chapter at index 4. Any cast or index failure is caught and printed, and
                // unmatched values do nothing.
                Object[] data = (Object[]) event.getData();
                switch ((int) data[0]) {
                    case 1:
                        EventDispatcher.getInstance().publish(new Event(47, "无网络，请链接网络后再试吧"));
                        voiceListener.onError();
                        // BOOK_ERROR makes the next playOrPause, seek or chapter move reload the
                        // book; CHAPTER_ERROR makes them replay the current chapter.
                        updateState(State.BOOK_ERROR);
                        break;
                    case 2:
                        Chapter chapter = (Chapter) data[4];
                        // A chapter data error is reported only when it concerns the current
                        // chapter.
                        if (chapter == mController.getCurrentChapter()) {
                            EventDispatcher.getInstance().publish(new Event(47, "章节数据错误,请稍后重试"));
                            voiceListener.onError();
                            updateState(State.CHAPTER_ERROR);
                        }
                        break;
                    case 3:
                        EventDispatcher.getInstance().publish(new Event(47, "无网络，请链接网络后再试吧"));
                        voiceListener.onError();
                        updateState(State.CHAPTER_ERROR);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateState(State state) {
        // Every state change passes through here so that the listeners receive onStateChanged.
        controllerState = state;
        voiceListener.onStateChanged(controllerState);
    }

    /**
     * 播放暂停
     */
    private void pause() {
        // Progress (55) and energy (50) are saved before the player pauses, and both counters
        // reset so that the next saves count from zero.
        EventDispatcher.getInstance().publish(new Event(55, null));
        lineCount = 0;
        EventDispatcher.getInstance().publish(new Event(50, null));
        energyCount = 0;
        mPlayer.pause();
        updateState(State.PAUSE);
        voiceListener.onPause();
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // The same two-second delayed background sync used by stop and release.
                BusinessTransfer.$().getAction().syncProgress();
            }
        }).onBackground().executeDelay(2000L);
    }

    /**
     * 关闭播放并同步进度
     */
    private void stopPlay() {
        // Does nothing when no book id is set; event 55 is published before the player stops so
        // the current line is still available for the save.
        if (!TextUtils.isEmpty(mController.getBookId())) {
            EventDispatcher.getInstance().publish(new Event(55, null));
            lineCount = 0;
            // mPlayer may still be null here if the service has not connected yet.
            if (mPlayer != null) mPlayer.stop();
            EventDispatcher.getInstance().publish(new Event(50, null));
        }
    }

    /**
     * 启动播放服务
     */
    public void startService(Context context) {
        // Binding happens only when the service is not listed as running; the connection then sets
        // mPlayer asynchronously.
        if (!isServiceRunning(context, PlayBackService.class.getName())) {
            App.getInstance().app.bindService(new Intent(App.getInstance().app, PlayBackService.class),
                    connection, Context.BIND_AUTO_CREATE);
        }
        // This setup runs once per cycle between construction or stop and the next stop.
        if (isFirstIn) {
            //配置初始化播放器
            this.init();
            //注册屏幕关闭
            Notifier.registerScreenOffReceiver();
            //注册媒体按键
            mAudioFocusManager.registerMediaButton();
            //注册外界异常监听
            App.getInstance().app.registerReceiver(mNoisyReceiver, mNoisyFilter);
            isFirstIn = false;
        }
    }

    /**
     * 检查服务是否在运行
     */
    public boolean isServiceRunning(Context mContext, String className) {
        // Scans up to 200 entries from getRunningServices and compares class names; an empty list
        // gives false.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(200);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * On connect, mPlayer is stored statically, the play listener is added and the function
     * objects are created; until then the three function getters return null.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayBackService.ServiceBinder binder = (PlayBackService.ServiceBinder) service;
            mPlayer = binder.getService();
            Notifier.setService((PlayBackService) mPlayer);
            mPlayer.addListener(new PlayListener() {
                @Override
                public void onStart(String musicId) {
                    // Records the line being spoken so that the progress, error and result
                    // callbacks refer to it; skipped for notices.
                    if (!IS_WARN) currentLine = mController.getPlayLine();
                }

                @Override
                public void onError(String errorMusic) {
                    // On a book-line error, a line already started is handed to autoPageLine, then
                    // resetLocate moves playback on.
                    if (!IS_WARN) {
                        if (currentLine != null) {
                            String bookId = mController.getBookId();
                            //自动跳转覆盖
                            readPageListener.autoPageLine(bookId, currentLine);
                        }
                        mController.resetLocate();
                    }
                }

                @Override
                public void onProgress(String musicId, int progress) {
                    if (IS_WARN) return;
                    // Repeated progress values, progress with no current line, and progress equal
                    // to the line length are all ignored.
                    if (lastIndex == progress || currentLine == null) return;
                    if (progress == currentLine.getLength()) return;

                    lastIndex = progress;
                    String bookId = mController.getBookId();
                    //播放当前进度
                    readPageListener.readWordLine(bookId, currentLine, progress);
                    timeCount++;
                    //每5次进度回调同步一次
                    if (timeCount == 5) {
                        mController.addReadLength(timeCount);
                        timeCount = 0;
                        voiceListener.onProgress(mController.getReadTime(),
                                mController.getWholeTime());
                    }

                }

                @Override
                public void onResult(String musicId, String error, int errorCode) {
                    if (!IS_WARN) {
                        // These three codes flush the uncounted progress and call resetLocate to
                        // continue; any other code ends playback with onError, END and stopPlay.
                        if (errorCode == -10 ||
                                errorCode == -7 ||
                                errorCode == -111) {
                            if (/**当前正在播放图书*/currentLine != null) {
                                //进度补充
                                mController.addReadLength(timeCount);
                                timeCount = 0;
                                voiceListener.onProgress(mController.getReadTime(),
                                        mController.getWholeTime());
                            }
                            mController.resetLocate();
                        } else {
                            //播放错误，停止书籍播放
                            voiceListener.onError();
                            updateState(State.END);
                            stopPlay();
                        }
                    }
                }
            });
            // These objects are created only here, once the service has connected.
            energyFunction = new EnergyFunctionImpl();
            speedFunction = new SpeedFunctionImpl();
            timberFunction = new TimberFunctionImpl();
        }

        // The disconnect callback does nothing, so mPlayer keeps the last connected service.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

}
