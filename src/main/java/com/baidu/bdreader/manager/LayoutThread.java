/*
 * Drives a layout engine over a list of book files on a background handler thread. The start
 * methods set the starting file and page, then post layoutTask, which creates the engine on first
 * use, loads the current file's text through the read-content listener and hands it to the engine
 * along with the start page's offsets. Engine events come back through the handler built in
 * ensureEngine: layout events get running line counts and are re-dispatched, while event 10141
 * decides whether the next file is requested or the remaining output is forced. The running,
 * paused, stopRequested and nextRequested flags are shared between the caller's thread and the
 * handler thread, and they decide what each posted run does. A start page must be set before a run
 * lays out a file, because layoutTask reads its offsets directly.
 */
package com.baidu.bdreader.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.bdreader.event.EventBaseObject;
import com.baidu.bdreader.event.EventHandler;
import com.baidu.bdreader.jni.LayoutEngineInterface;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKEvents;
import com.baidu.bdreader.model.WKLayoutStyle;
import com.baidu.bdreader.sdf.WKSdfPage;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.utils.LogUtil;
import com.baidu.bdreader.utils.VersionUtils;

import component.toolkit.utils.LogUtils;

import java.util.Hashtable;

/**
 * Feeds the book's files one by one to the layout engine on a background handler thread.
 */
public class LayoutThread extends EventBaseObject {
    private Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    private WKBook book;
    private int startFileIndex = 0;
    private String bookId = null;
    private String[] fileNames = null;
    private WKLayoutStyle layoutStyle = null;
    private String contentPath;
    private String layoutConfigPath;
    private BDReaderActivity.OnReadContentListener readContentListener;
    /**
     * True from a start call until a layout request returns or stopLayout clears it; a run that
     * finds it false only releases the engine.
     */
    private boolean running = false;
    /**
     * Set by stopLayout and checked both before and after a layout request, so the engine is
     * cancelled and freed on the handler thread.
     */
    public boolean stopRequested = false;
    private LayoutEngineInterface engine;
    /**
     * Starts true, so resumeLayout can act right after startLayout sets running.
     */
    private boolean paused = true;
    private WKSdfPage startPage = null;
    private boolean withBookmark = false;
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    /**
     * Set by the engine's 10141 event while a file is being laid out; once the request returns,
     * layoutTask turns it into a 10143 event carrying the next file index.
     */
    private boolean nextRequested = false;
    private int fontSize = 13;
    private boolean initialized = false;
    private int layoutMode = 0;
    private int pageLimit;
    private int pageMode = 0;
    private String layoutTag = "";
    private int cacheVersion = 0;
    private String extraInfo = "";
    /**
     * Running total of lines reported by layout events; reset by startLayout, resetLayoutCount and
     * resetAtFile.
     */
    private int layoutCount = 0;
    private boolean reloadFlag = false;
    private boolean fullLayout = false;

    /**
     * Only stores the arguments; no engine or thread exists until a run is posted. The int
     * argument layoutTag goes into pageMode and the string pageMode into layoutTag; isLandscape
     * becomes fullLayout, totalCount becomes cacheVersion and screenSize becomes extraInfo, and
     * all of these are handed to the engine in ensureEngine.
     */
    public LayoutThread(Context context,
                        WKBook book,
                        String bookId,
                        WKLayoutStyle style,
                        String contentPath,
                        String layoutConfigPath,
                        String[] fileNames,
                        int startFileIndex,
                        int startCharIndex,
                        int fontSize,
                        boolean reloadFlag,
                        BDReaderActivity.OnReadContentListener readContentListener,
                        int layoutMode,
                        int pageLimit,
                        boolean isLandscape,
                        int layoutTag,
                        String pageMode,
                        int totalCount,
                        String screenSize) {
        this.context = context;
        this.book = book;
        this.bookId = bookId;
        layoutStyle = style;
        this.fileNames = fileNames;
        this.startFileIndex = startFileIndex;
        this.contentPath = contentPath;
        this.layoutConfigPath = layoutConfigPath;
        this.fontSize = fontSize;
        this.reloadFlag = reloadFlag;
        this.readContentListener = readContentListener;
        this.layoutMode = layoutMode;
        this.pageLimit = pageLimit;
        this.fullLayout = isLandscape;
        stopRequested = false;
        nextRequested = false;
        this.pageMode = layoutTag;
        this.layoutTag = pageMode;
        this.cacheVersion = totalCount;
        this.extraInfo = screenSize;
    }

    public boolean isLayouting() {
        return !running && !paused;
    }

    /**
     * Creates the engine once per instance, guarded by initialized. It is called at the top of
     * every layoutTask run, so it executes on the handler thread.
     */
    public void ensureEngine() {
        if (!initialized) {
            initialized = true;
            EventHandler tempHandler = new EventHandler() {

                @Override
                public void onEvent(int eventid, Object data) {
                    Hashtable<Object, Object> dic = (Hashtable<Object, Object>) data;
                    // Layout results pass through onLayoutEvent to be counted before they are
                    // re-dispatched.
                    if (10050 == eventid) {
                        onLayoutEvent(eventid, dic);
                    } else if (10141 == eventid) {
                        // With no further file, meaning the index is out of range or already the
                        // last one, or with pageMode 1, the engine emits what it holds. Otherwise
                        // the next file is requested after the current request returns. With 5
                        // files, index 3 sets nextRequested, while index 4 forces output.
                        if ((currentFileIndex < 0)
                                || (currentFileIndex >= (fileNames.length - 1))
                                || (pageMode == 1)) {
                            nextRequested = false;
                            if (engine != null) {
                                engine.forceLdfOutput();
                            }
                        } else {
                            nextRequested = true;
                        }
                    }
                }
            };
            // Both texts are read in full from their paths before the engine is created.
            String bookContent = LayoutManager.textFromFile(context, contentPath);
            String layoutConfig = LayoutManager.textFromFile(context, layoutConfigPath);
            engine = LayoutEngineInterface.create(layoutStyle,
                    bookContent,
                    layoutConfig,
                    layoutTag,
                    reloadFlag,
                    fontSize,
                    5,
                    layoutMode,
                    pageLimit,
                    fullLayout,
                    2,
                    cacheVersion,
                    extraInfo,
                    book);
            engine.addEventHandler(10050, tempHandler);
            engine.addEventHandler(10141, tempHandler);
        }
    }

    /**
     * Replaces the book and passes its user name and pay time to the engine only when an engine
     * exists; before the first run the call is ignored and the old book is kept.
     */
    public void updateBook(WKBook book) {
        if (engine != null && book != null) {
            this.book = book;
            engine.initBookDetailInfo(book.mUserName, book.mBookPayTime);
        }
    }

    /**
     * Adds this event's line count (key 10210) to layoutCount and stores the range's start and end
     * under 10070 and 10060. With layoutCount 40 and 12 new lines, 10070 gets 40 and 10060 gets
     * 52. It also adds the start file index, font size and notifyFlag, then re-dispatches the
     * event under the same id to this object's listeners.
     */
    protected void onLayoutEvent(int eventid, Hashtable<Object, Object> dic) {
        int numLines = (Integer) dic.get(10210);
        layoutCount += numLines;
        dic.put(10070, layoutCount - numLines);
        dic.put(10060, layoutCount);

        dic.put(10040, startFileIndex);
        dic.put(10080, fontSize);
        dic.put(10440, notifyFlag);
        dispatchEvent(eventid, dic);
    }

    /**
     * Taken from the latest start or resume call and sent with every layout event; cleared by
     * stopLayout.
     */
    private boolean notifyFlag = false;
    private Runnable layoutTask = new Runnable() {

        // Each posted run executes on the handler thread and acts on the flags as they stand when
        // it starts.
        public void run() {
            ensureEngine();

            LogUtils.e("miaoping", "miaoping layout mFileIndex = " + currentFileIndex);
            int count = fileNames.length;

            // A run posted after running was cleared, such as the one stopLayout posts while
            // paused, only cancels and frees the engine.
            if (!running) {
                if (engine != null) {
                    engine.cancel();
                    engine.free();
                    engine = null;
                }
            } else if (!paused) {
                if (stopRequested) {
                    if (engine != null) {
                        engine.cancel();
                        engine.free();
                        engine = null;
                    }
                } else if ((currentFileIndex >= 0)
                        && (currentFileIndex < count)) {
                    boolean loadContent = false;

                    {
                        // A non-empty cached text is reused when the index matches the last
                        // laid-out file; otherwise the file is loaded again.
                        if ((currentContent != null)
                                && (currentContent.length() != 0)) {
                            if (lastFileIndex != currentFileIndex) {
                                currentContent = loadFileContent(currentFileIndex);
                                loadContent = true;
                            } else {
                                loadContent = false;
                            }
                        } else {
                            currentContent = loadFileContent(currentFileIndex);
                            loadContent = true;
                        }
                    }

                    // Empty text is treated as missing only if it was loaded in this run.
                    if (loadContent && TextUtils.isEmpty(currentContent)) {
                        // In modes 0 and 3 the layout pauses and a 10130 event gives listeners the
                        // book id, the file index, the start file index and the font size. A later
                        // resumeLayout runs the task again, and because the cached text is empty
                        // the file is reloaded.
                        if (layoutMode == 0
                                || layoutMode == 3) {
                            pauseLayout();
                            dispatchEvent(10130,
                                    WKEvents.paramBuilder()
                                            .add(10010,
                                                    bookId)
                                            .add(10160,
                                                    currentFileIndex)
                                            .add(10040,
                                                    startFileIndex)
                                            .add(10080,
                                                    fontSize).build());

                        } else {
                            /*
                             * We read an empty file. Skip this file, try the
                             * next file.
                             */
                            lastFileIndex = currentFileIndex;
                            // In other modes the empty file is skipped. Running is cleared, and
                            // then either the engine flushes its output at the last file, or
                            // listeners get 10143 with the next index (with 5 files, index 2 asks
                            // for 3).
                            running = false;
                            int nextFileIndex = currentFileIndex + 1;
                            if (nextFileIndex >= fileNames.length) {
                                /* There is no next file, force the output. */
                                if (engine != null) {
                                    engine.forceLdfOutput();
                                }
                            } else {
                                /*
                                 * Continue to read the next file.
                                 */
                                dispatchEvent(10143, WKEvents
                                        .paramBuilder().add(
                                                10040,
                                                nextFileIndex).build());
                                nextRequested = false;
                            }
                        }
                    } else {
                        // Recording the index lets the next run at the same index reuse
                        // currentContent. The offsets below come from startPage, which must
                        // already be set.
                        lastFileIndex = currentFileIndex;
                        int fileIndex = currentFileIndex;
                        int startParaIndex = startPage.startParagraphIndex;
                        int startWordIndex = startPage.startWordIndex;
                        int startCharIndex = startPage.startCharIndex;
                        int type = getCoverType(fileIndex);
                        // Cleared before the request, so only an event raised during this request
                        // can set it.
                        nextRequested = false;
                        LogUtil.logInfo("LayoutThread", (String.format(
                                "Start layout, send file is (%s,%s,%s,%s): ",
                                fileIndex, startParaIndex, startWordIndex,
                                startCharIndex)));
                        if (engine != null) {
                            // The flags are read again right after this call returns, so an engine
                            // event or a stopLayout call that changed them by then decides what
                            // happens next.
                            engine.requestLayoutWithBookmark(fileIndex,
                                    currentContent, startParaIndex,
                                    startWordIndex, startCharIndex,
                                    type, withBookmark, layoutWidth,
                                    layoutHeight);
                            // Cleared after every request, so a further run posted without a new
                            // start call releases the engine instead of laying out again.
                            running = false;

                            if (stopRequested) {
                                if (engine != null) {
                                    engine.cancel();
                                    engine.free();
                                    engine = null;
                                }
                            } else if (nextRequested) {
                                // Asks listeners, through 10143, for the file after the one just
                                // laid out.
                                dispatchEvent(
                                        10143,
                                        WKEvents.paramBuilder()
                                                .add(10040,
                                                        currentFileIndex + 1)
                                                .build());
                                nextRequested = false;
                            }
                        }
                    }
                } else {
                    /*
                     * We have reached the end(beginning) of the book. There is
                     * no content to read any more. We print out the left
                     * content.
                     */
                    nextRequested = false;
                    // The index is before the first file or past the last, so the engine is told
                    // to emit whatever it still holds.
                    if (engine != null) {
                        engine.forceLdfOutput();
                    }
                }
            }
        }

    };

    /**
     * Makes a new handler thread when none exists or the old looper's thread has ended, as happens
     * after stopLayout quits it. The thread name includes the current file index and the font
     * size.
     */
    private void ensureHandlerThread() {
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            handlerThread = new HandlerThread(String.format("LayoutThread$%s$%s", currentFileIndex, fontSize));
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    public void resetLayoutCount() {
        layoutCount = 0;
    }

    /**
     * Acts only when not running. It sets running and paused, moves back to startFileIndex with a
     * zero line count, and resumeLayout then clears paused and posts the task. startPage is not
     * set here, so setStartPage must have been called first.
     */
    public void startLayout(boolean notifyFlag) {
        if (!running) {
            running = true;
            paused = true;
            currentFileIndex = startFileIndex;
            layoutCount = 0;
            stopRequested = false;
            nextRequested = false;
            resumeLayout(notifyFlag);
        }
    }

    /**
     * Stores the start page and screen size without posting anything; a null page leaves every
     * value unchanged, including withBookmark and the size.
     */
    public void setStartPage(WKSdfPage page, boolean withBookmark, int screenWidth, int screenHeight) {
        if (page != null) {
            startPage = page;
            currentFileIndex = startPage.startFileIndex;
            startFileIndex = startPage.startFileIndex;
            this.withBookmark = withBookmark;
            this.layoutWidth = screenWidth;
            this.layoutHeight = screenHeight;
        }
    }

    /**
     * Unlike startLayout it does not check running or reset layoutCount, and it posts the task
     * directly. The page must be non-null because its file index is read immediately.
     */
    public void startLayoutFromPage(WKSdfPage page, boolean notifyFlag, boolean withBookmark,
                                    int screenWidth, int screenHeight) {
        startPage = page;
        currentFileIndex = startPage.startFileIndex;
        startFileIndex = startPage.startFileIndex;
        this.notifyFlag = notifyFlag;
        this.withBookmark = withBookmark;
        this.layoutWidth = screenWidth;
        this.layoutHeight = screenHeight;

        running = true;
        stopRequested = false;
        paused = false;

        ensureHandlerThread();
        handler.post(layoutTask);
    }

    /**
     * stopRequested is set first, so a run already in progress cancels and frees the engine once
     * its request returns. If an engine exists and nothing is running, it is flushed and freed
     * here on the caller's thread. If running and paused, a run is posted to free it on the
     * handler thread. If running and not paused, the current or queued run frees it.
     */
    @SuppressLint("NewApi")
    public void stopLayout() {
        stopRequested = true;
        notifyFlag = false;
        try {
            if (engine != null) {
                removeEventHandler();

                if (!running) {
                    engine.flush();
                    engine.free();
                    engine = null;
                } else {
                    running = false;
                    if (paused) {
                        handler.post(layoutTask);
                    }
                }
            }

            if (handlerThread != null) {
                // From API 18, quitSafely still delivers messages already due, such as the run
                // posted above; older versions quit the looper at once.
                if (VersionUtils.isAtLeastJellyBeanMr2()) {
                    handlerThread.quitSafely();
                } else {
                    Looper layoutLooper = handlerThread.getLooper();
                    if (layoutLooper != null) {
                        layoutLooper.quit();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logError("LayoutThread", e.getMessage());
        } catch (Error e) {
            // If an Error is thrown, the fallback quits the looper directly.
            Looper layoutLooper = handlerThread.getLooper();
            if (layoutLooper != null) {
                layoutLooper.quit();
            }
        }
    }

    /**
     * Only sets the flag. A run that is executing finishes its current request, and runs posted
     * later do nothing until resumeLayout.
     */
    public void pauseLayout() {
        if (running && !paused) {
            paused = true;
        }
    }

    /**
     * Acts only when running and paused, and posts a fresh run on a thread created if needed.
     */
    public void resumeLayout(boolean notifyFlag) {
        if (running && paused) {
            paused = false;
            stopRequested = false;
            this.notifyFlag = notifyFlag;
            ensureHandlerThread();
            handler.post(layoutTask);
        }
    }

    /**
     * Start layout at file of fileIndex. If layout engine is not started or
     * running, a new thread is created to re-layout from the file of fileIndex.
     *
     * @param fileIndex index of the file to start the layout with
     */
    public void startLayoutAtFile(int fileIndex, boolean notifyFlag, boolean withBookmark,
                                  int screenWidth, int screenHeight) {
        /*
         * If engine is running or paused, just ignore this request.
         */
        if ((!running) && (!paused)) {
            // Reached only from the state where both flags are false, as left by flushAndStop,
            // resetAtFile or a finished layout request.
            running = true;
            stopRequested = false;
            paused = false;
            startFileIndex = fileIndex;
            currentFileIndex = startFileIndex;
            this.notifyFlag = notifyFlag;

            startPage = new WKSdfPage(0, startFileIndex, 0, 0, 0, startFileIndex,
                    0, 0, 0);
            this.withBookmark = withBookmark;
            this.layoutWidth = screenWidth;
            this.layoutHeight = screenHeight;

            ensureHandlerThread();
            handler.post(layoutTask);
        }
    }

    /**
     * Works only from the running and paused state. It flushes and frees the engine on the
     * caller's thread and leaves both flags false, which is the state startLayoutAtFile accepts.
     */
    public void flushAndStop() {
        if (running && paused) {
            if (engine != null) {
                engine.flush();
                engine.free();
                engine = null;
            }
            paused = false;
            running = false;
        }
    }

    /**
     * Returns "" for an index outside fileNames, and null when there is no listener or the
     * listener throws; layoutTask treats both as empty through TextUtils.isEmpty.
     */
    private String loadFileContent(int fileIndex) {
        String ret = null;
        if ((fileIndex >= 0) && (fileIndex < fileNames.length)) {
            ret = null;

            if (readContentListener != null) {
                try {
                    ret = readContentListener.getPageContent(fileIndex, fileNames, reloadFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.logVerbose("LayoutThread", "error-fileIndex:" + fileIndex);
            ret = "";
        }
        return ret;
    }

    /**
     * Puts the object in the idle state at fileIndex without touching the handler thread; an
     * existing engine is reinitialised rather than freed. currentContent and lastFileIndex are
     * kept, so a later run at lastFileIndex reuses the cached text.
     */
    public void resetAtFile(int fileIndex) {
        running = false;
        paused = false;
        layoutCount = 0;
        currentFileIndex = fileIndex;
        startFileIndex = fileIndex;
        stopRequested = false;
        nextRequested = false;

        if (engine != null) {
            engine.reInit();
        }
    }

    /**
     * Maps the suffix of the file name to the type code sent to the engine. The checks run in
     * order and the first match wins; any other name gives 0.
     */
    private int getCoverType(int fileIndex) {
        String fileName = fileNames[fileIndex];
        int type = 0; // normal text file
        if (fileName.endsWith(LayoutManager.FILE_NAME_COVERPAGE)) {
            type = 1;
        } else if (fileName.endsWith(LayoutManager.FILE_NAME_TITLEPAGE)) {
            type = 2;
        } else if (fileName.endsWith(LayoutManager.FILE_NAME_COPYRIGHT)) {
            type = 3;
        } else if (fileName.endsWith("chapterbuypage.json")) {
            type = 6;
        } else if (fileName.endsWith(LayoutManager.FILE_NAME_RECOMMAND)) {
            type = 5;
        }
        return type;
    }

    /**
     * Replaces the list used by later runs; currentFileIndex and lastFileIndex are left as they
     * are.
     */
    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }

    /**
     * Text of the file at lastFileIndex, cached between runs.
     */
    private String currentContent = null;
    /**
     * File to lay out. It is moved only by the start, setStartPage and reset methods; layoutTask
     * reads it but never advances it.
     */
    private int currentFileIndex = 0;
    private int lastFileIndex = 0;

}
