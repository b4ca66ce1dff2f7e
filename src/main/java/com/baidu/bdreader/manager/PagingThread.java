/*
 * Runs a layout engine on a private HandlerThread, feeding it a book's content files and relaying
 * the engine's page-count events to listeners of this object. start or startFromPage marks a run
 * active and posts pagingTask. The task creates the engine through startEngine if needed and
 * writes each file's content, loaded through the read-content listener. It then flushes and
 * dispatches a completion event, or stops early when the run is inactive, paused or cancelled, or
 * when content comes back empty. The active, pausing, cancelled and finishPending flags are shared
 * between caller threads and the handler thread, and they decide whether cancel or the task frees
 * the engine.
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
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.utils.LogUtil;
import com.baidu.bdreader.utils.VersionUtils;

import component.toolkit.utils.LogUtils;

import java.util.Hashtable;

public class PagingThread extends EventBaseObject {
    private Context context;
    private WKBook book;

    /**
     * First file index of the current run; every event this class builds or decorates carries it
     * under key 10040.
     */
    private int startPage = 0;
    private String bookId = null;
    private String[] files = null;
    private WKLayoutStyle layoutStyle = null;
    /**
     * True from start or startFromPage until the task finishes or cancel clears it; when the task
     * sees it false before a file, it frees the engine.
     */
    private boolean active = false;
    /**
     * Set by requestPause and cleared only by start and resetLayout, so after a pause
     * startFromPage refuses to run until one of those is called.
     */
    private boolean pausing = false;
    private LayoutEngineInterface layoutEngine = null;
    private int layoutType = 13;
    private HandlerThread handlerThread;
    private Handler handler;
    private boolean engineCreated = false;
    private int pagingMode = 0;
    /**
     * Running total of pages reported through event 10140 since start or resetLayout;
     * startFromPage does not reset it.
     */
    private int pageCount = 0;
    private int callbackCount = 0;
    private String contentPath;
    private String layoutPath;
    private boolean continuous = false;
    /**
     * Next file to write; the task advances it after each write, so a later run resumes from
     * there.
     */
    private int fileIndex = 0;
    /**
     * Exclusive upper bound of the file loop when not continuous.
     */
    private int endIndex;
    private boolean trimSpace = false;
    private int leftMargin = 0;
    private int topMargin = 0;
    public boolean cancelled = false;
    /**
     * Set from engine event 10142 when a continuous run still has files after startPage; the task
     * then ends with its own 10142 event instead of flushing.
     */
    public boolean finishPending = false;
    private int pageHeight;
    private BDReaderActivity.OnReadContentListener readContentListener;

    private String extraTag = "";
    private int extraIndex = 0;
    private String extraData = "";

    public PagingThread(Context context, WKBook book, String bookId, WKLayoutStyle layoutStyle, String contentPath,
                        String layoutPath, String[] files, int startIndex, int layoutType
            , boolean continuous, BDReaderActivity.OnReadContentListener onReadContentListener, int
                                pagingMode, int pageHeight, int endIndex
            , String extraTag, int extraIndex, String extraData) {
        this.context = context;
        this.book = book;
        this.bookId = bookId;
        this.layoutStyle = layoutStyle;
        this.files = files;
        this.startPage = startIndex;
        this.contentPath = contentPath;
        this.layoutPath = layoutPath;
        this.layoutType = layoutType;
        this.continuous = continuous;
        readContentListener = onReadContentListener;
        this.pagingMode = pagingMode;
        this.pageHeight = pageHeight;
        cancelled = false;
        finishPending = false;
        this.endIndex = endIndex;

        this.extraTag = extraTag;
        this.extraIndex = extraIndex;
        this.extraData = extraData;
    }

    /**
     * 启动排版引擎
     */
    public void startEngine(){
        // Builds the engine and its handlers once; cancel and the task reset engineCreated when
        // they free the engine, so the next run builds a new one.
        if (!engineCreated) {
            engineCreated = true;
            EventHandler eventHandler = new EventHandler() {
                @Override
                public void onEvent(int nEventID, Object pInfo) {
                    Hashtable<Object, Object> info = (Hashtable<Object, Object>) pInfo;
                    // 10140 is decorated with running counts before dispatch, 10122 is forwarded
                    // unchanged, and 10142 only sets a flag because the task dispatches its own
                    // 10142 at the end of the loop.
                    if (10140 == nEventID) {
                        onPageLayouted(nEventID, info);
                    } else if (10142 == nEventID) {
                        // 连续排版且后面还有文件时，标记等待结束
                        if (continuous && startPage >= 0
                                && startPage < files.length - 1) {
                            finishPending = true;
                        }
                    } else if (10122 == nEventID) {
                        dispatchEvent(nEventID, pInfo);
                    }
                }
            };
            // The content and layout text are re-read from their paths each time the engine is
            // created.
            String content = LayoutManager.textFromFile(context, contentPath);
            String layout = LayoutManager.textFromFile(context, layoutPath);
            layoutEngine = LayoutEngineInterface.create(layoutStyle, content, layout, extraTag, false, this
                    .layoutType, 5, pagingMode,
                    pageHeight, continuous, 1, extraIndex, extraData, book);
            layoutEngine.addEventHandler(10140, eventHandler);
            layoutEngine.addEventHandler(10142, eventHandler);
            layoutEngine.addEventHandler(10122, eventHandler);
        }
    }

    public void updateBook(WKBook book){
        // Ignored until the engine exists; in that case the stored book is not replaced either.
        if(book != null && layoutEngine != null) {
            this.book = book;
            layoutEngine.initBookDetailInfo(book.mUserName, book.mBookPayTime);
        }
    }

    protected void onPageLayouted(int nEventID, Hashtable<Object, Object> info) {
        // Example: with pageCount 10 and a count of 4, the event goes out with 10070 = 10, 10060 =
        // 14 and 10420 = the callback count before this call.
        int count = ((Integer) info.get(10210)).intValue();


        int prePageNo = pageCount;
        pageCount += count;

        info.put(10070, prePageNo);//改为被刷新的起始页
        info.put(10060, pageCount);
        info.put(10420, callbackCount);
        info.put(10040, startPage);
        info.put(10430, layoutType);
        dispatchEvent(nEventID, info);
        // Incremented after dispatch, so the first callback of a run carries 0.
        callbackCount += 1;
    }

    public void setFiles(String[] files) {
        // loadPageContent and the 10142 check read files.length at the moment they run, so a
        // replaced array takes effect on the next file.
        this.files = files;
    }


    private void ensureHandlerThread() {
        // Recreates the thread when there is none or its looper thread has died, for example after
        // cancel quit it.
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            handlerThread = new HandlerThread(String.format("PagingThread$%s$%s", fileIndex, layoutType));
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * 开始在本线程内排第layoutType层
     */
    public void start(boolean trimSpace, int leftMargin, int topMargin) {
        // Ignored while a run is active (including a paused one); unlike startFromPage it also
        // zeroes the page and callback counters.
        if (!active) {
            this.fileIndex = startPage;
            active = true;
            pausing = false;
            pageCount = 0;
            callbackCount = 0;
            cancelled = false;  //标记是否被取消
            finishPending = false;
            this.trimSpace = trimSpace;
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            ensureHandlerThread();
            handler.post(pagingTask);
        }
    }

    @SuppressLint("NewApi")
    public void cancel() {
        try{
            cancelled = true;
            // Captured before any flag changes so that a handler thread left over from an idle
            // instance is still quit at the end.
            boolean idle = !active;

            if (layoutEngine != null) {
                // A continuous engine with no run in progress has no task left to free it, so it
                // is released here.
                if(continuous && !active){
                    removeEventHandler();
                    layoutEngine.cancel();
                    layoutEngine.free();
                    LogUtil.info("PagingThread", "cancel!!!, mLayoutEngineInterface = null");
                    layoutEngine = null;
                    active = false;
                    engineCreated = false;
                }else if(active){
                    removeEventHandler();
                    active = false;
                    if(pausing){  //如果被悬停了
                        // A paused task has already returned, so it is reposted to observe active
                        // false and free the engine; quitSafely still delivers messages that are
                        // already due.
                        handler.post(pagingTask);
                    }
                    if (handlerThread != null) {
                        if (VersionUtils.hasJellyBeanMR2()) {
                            handlerThread.quitSafely();
                        } else {
                            Looper looper = handlerThread.getLooper();
                            if (looper != null) {
                                looper.quit();
                            }
                        }
                    }
                }
            }
            // With no run active, only the handler thread needs stopping.
            if (idle && handlerThread != null) {
                if (VersionUtils.hasJellyBeanMR2()) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
            }
        }catch (Exception e) {
            LogUtil.error("PagingThread", e.getMessage());
        } catch (Error e) {
            Looper looper = handlerThread.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }

    }

    /**
     * A paused run stays active, so this is false until resetLayout or cancel clears it.
     */
    public boolean isIdle() {
        return !active && !pausing;
    }

    public void requestPause() {
        // The task checks the flag only between files, so a write already in progress completes
        // first.
        if (active && !pausing) {
            pausing = true;
        }
    }

    /**
     * 从某一页开始排版
     */
    public void startFromPage(int startPage,boolean trimSpace, int leftMargin, int topMargin){
        // Unlike start, this keeps pageCount and callbackCount and moves startPage to the given
        // index.
        if (!active && !pausing) {
            active = true;
            cancelled = false;  //标记是否被取消
            finishPending = false;
            this.startPage = startPage;
            this.fileIndex = startPage;
            this.trimSpace = trimSpace;
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            ensureHandlerThread();
            handler.post(pagingTask);
        }
    }

    private Runnable pagingTask = new Runnable() {
        @Override
        public void run() {
            startEngine();
            LogUtils.e("zhangsan", "zhangsan paging mFileIndex = " + fileIndex);
            // Continuous runs write a single file per post, otherwise files up to endIndex; for
            // example, with fileIndex 3 a continuous run writes file 3 only, while endIndex 8
            // writes files 3 through 7.
            int forEndTime = continuous ? fileIndex + 1 : endIndex;
            // The loop variable shadows the field; the field is updated only after a successful
            // write.
            for (int fileIndex = PagingThread.this.fileIndex; fileIndex < forEndTime; fileIndex++) {
                // Checked before every file, in this order, so a pause or cancel stops the run at
                // a file boundary.
                if (layoutEngine == null) {
                    LogUtil.warn("PagingThread", "mLayoutEngineInterface is null, return");
                    return;
                } else if (!active) {
                    //被取消了！
                    layoutEngine.cancel();
                    layoutEngine.free();
                    layoutEngine = null;
                    engineCreated = false;
                    LogUtil.warn("PagingThread", "mLayoutEngineInterface not mActive, return");
                    return;
                } else if (pausing) {
                    LogUtil.warn("PagingThread", "mLayoutEngineInterface mPausing, return");
                    return;
                } else if (cancelled) {
                    layoutEngine.cancel();
                    //必须将已有资源free
                    layoutEngine.free();
                    layoutEngine = null;
                    engineCreated = false;//标记当前排版引擎是否已经被创建
                    LogUtil.warn("PagingThread", "mLayoutEngineInterface mCancelTag, return");
                    return;
                }
                String content = loadPageContent(fileIndex);
                // 内容为空且排版模式为0或3时，暂停排版并通知
                if (!TextUtils.isEmpty(content) || (pagingMode != 0 &&
                        pagingMode != 3)) {
                    // With content empty and pagingMode other than 0 or 3, the empty string is
                    // still written.
                    layoutEngine.write(fileIndex, content, 0, trimSpace, leftMargin, topMargin);
                    LogUtil.d("LayoutPaging", String.format("write文件 %d", fileIndex));
                    PagingThread.this.fileIndex = fileIndex + 1;
                } else {
                    // The run stays active while paused; event 10130 reports the field fileIndex,
                    // which at this point equals the file that produced no content, including an
                    // out-of-range index.
                    requestPause(); // 暂停排版
                    dispatchEvent(10130,
                            WKEvents.paramBuilder()
                                    .add(10010, bookId)
                                    .add(10160, PagingThread.this.fileIndex)
                                    .add(10040, startPage)
                                    .add(10430, layoutType)
                                    .build()
                    );
                    return;
                }
            }

            // 排版被取消
            if (cancelled) {
                layoutEngine.cancel();
                layoutEngine.free();
                layoutEngine = null;
                engineCreated = false;
                LogUtil.warn("PagingThread", "mLayoutEngineInterface outer mCancelTag, return");
            } else {
                // The engine is kept and no flush happens; 10040 here is the field fileIndex, the
                // next file to write.
                if (finishPending) {
                    active = false;
                    finishPending = false;
                    dispatchEvent(10142,
                            WKEvents.paramBuilder().add(10040, fileIndex)
                                    .build()
                    );
                } else {
                    layoutEngine.flush();
                    // A cancel() during the flush found the run active and left the engine to this
                    // task.
                    if (cancelled) {
                        layoutEngine.cancel();
                        layoutEngine.free();
                        layoutEngine = null;
                        engineCreated = false;
                        return;
                    }
                    active = false;
                    // Only a non-continuous run that has passed the last file releases the engine;
                    // otherwise it is kept for the next run.
                    if (!continuous && fileIndex >= files.length) {
                        layoutEngine.free();
                        LogUtil.info("PagingThread", "paging complete mLayoutEngineInterface = null");
                        layoutEngine = null;
                        engineCreated = false;
                    }
                    dispatchEvent(10010,
                            WKEvents.paramBuilder().add(10010, bookId)
                                    .add(10040, startPage)
                                    .add(10060, pageCount)
                                    .add(10430, layoutType)
                                    .build()
                    );
                }
            }
        }
    };

    /**
     * 通过readContentListener载入文件内容，索引越界时返回空串。
     *
     * @param fileIndex 文件索引
     * @return 当前的内容，读取失败时为null
     */
    private String loadPageContent(int fileIndex) {
        // Returns null when no listener is set or the listener throws; both count as empty content
        // for the caller.
        String content = null;
        if (fileIndex < 0 || fileIndex >= files.length) {
            return "";
        } else if (readContentListener != null) {
            try {
                content = readContentListener.getPageContent(fileIndex, files, continuous);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public void resetLayout(int index, boolean trimSpace, int leftMargin, int topMargin) {
        // Does not post the task or touch the handler thread; the existing engine, if any, is
        // re-initialised in place for a later start.
        active = false;
        pausing = false;
        pageCount = 0;
        callbackCount = 0;
        fileIndex = index;
        this.startPage = index;
        cancelled = false;
        finishPending = false;
        this.trimSpace = trimSpace;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        if (layoutEngine != null) {
            layoutEngine.reInit();
        }
    }
}
