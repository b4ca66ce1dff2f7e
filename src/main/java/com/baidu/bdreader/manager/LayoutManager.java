/*
 * Coordinates paging and page rendering for a reader view. Background paging threads turn book
 * files into per-page position records (SDF JSON), which are kept in two SdfCacheManager
 * instances: one for the whole book and one for a sliding window of files. A layout thread
 * produces LDF text, which is assigned into a LayoutEngineInterface that draws pages onto a Canvas
 * and answers page queries. Callers open() a book, wait for event 10080, then jump with
 * requestToBookmark or requestToScreen and draw view-group page numbers, which are real page
 * indexes offset by 10000 minus the pages prepended by backward pre-analysis. Paging and layout
 * starts are posted to one shared HandlerThread, and thread and engine results return through
 * EventHandler callbacks that update the shared index fields and re-dispatch events.
 */
package com.baidu.bdreader.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.baidu.bdreader.consts.ReaderConsts;
import com.baidu.bdreader.event.EventBaseObject;
import com.baidu.bdreader.event.EventHandler;
import com.baidu.bdreader.jni.LayoutEngineInterface;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.model.WKEvents;
import com.baidu.bdreader.model.WKFragmentSDFInfo;
import com.baidu.bdreader.model.WKIdeaInfo;
import com.baidu.bdreader.model.WKLayoutCoreSwap;
import com.baidu.bdreader.model.WKLayoutStyle;
import com.baidu.bdreader.model.WKLdf;
import com.baidu.bdreader.model.WKPosition;
import com.baidu.bdreader.sdf.SdfCacheManager;
import com.baidu.bdreader.sdf.WKSdfPage;
import com.baidu.bdreader.storage.LayoutStorage;
import com.baidu.bdreader.ui.BDReaderActivity;
import com.baidu.bdreader.utils.FileUtil;
import com.baidu.bdreader.utils.LogUtil;

import component.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;

public class LayoutManager extends EventBaseObject {
    /**
     * File-name suffixes that mark non-chapter pages. The *Screen, *Json and isNormalPage checks
     * compare book file names against them with endsWith, so any name with the same ending
     * matches.
     */
    public static final String FILE_NAME_COVERPAGE = "coverpage.json";
    public static final String FILE_NAME_COPYRIGHT = "copyright.json";
    public static final String FILE_NAME_TITLEPAGE = "titlepage.json";
    public static final String FILE_NAME_PAY = "pay.json";
    public static final String FILE_NAME_CHAPTERBUY = "chapterbuypage.json";
    public static final String FILE_NAME_RECOMMAND = "recommendpage.json";
    /**
     * Base name that getFitBeginFileIndex treats as the first ordinary chapter, so no earlier file
     * is paged before it.
     */
    public static final String FILE_FIRSET_NORMAL_JSON = "1.json";
    private static final String LOG_TAG = "LayoutManager";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_DRAW = false;
    private static final int PAGE_PreLoad_LDF_Single = 5;
    public static final int NEXT_PAGE_DELAY_TIME = 500;
    public static final int BOOKTYPE_BOOK = 1;
    public static final int BOOKTYPE_NOVEL = 2;
    /**
     * Upper bound for canRetry. retryTag counts the grants made since the last resetRetry.
     */
    private static final int MAX_ALLOW_RETRY = 5;
    private int retryTag = 0;
    private PagingThread mFullPagingThread = null;
    private PagingThread mPartialPagingThread = null;
    private LayoutThread mLayoutThread = null;
    /**
     * mDrawEngineInterface draws pages and answers page queries, and
     * mCodeDrawLayoutEngineInterface is a second engine exposed through getCodeEngineInterface.
     * Both stay null until the background part of open() runs initEngines, and cancel sets them to
     * null again, so most public methods check for null first.
     */
    private LayoutEngineInterface mDrawEngineInterface = null;
    private LayoutEngineInterface mCodeDrawLayoutEngineInterface = null;
    private Context mApplicationContext = null;
    private LayoutStorage mLayoutStorage = null;
    private BDReaderActivity.OnReadContentListener mReadContentListener
            = null;
    /**
     * mSdfCacheManager holds page positions from the stored full index and is created only for
     * layout types 0 and 3. mPartialSdfCacheManager holds the window of files produced by partial
     * paging.
     */
    private SdfCacheManager mSdfCacheManager = null;
    private SdfCacheManager mPartialSdfCacheManager = null;
    private String mBookUri = null;
    /**
     * Book file names indexed by file index. mBookFilesCount is passed to the threads and engines
     * as the file total, and reInitLayoutmanager resets it to mBookFiles.length.
     */
    private String[] mBookFiles = null;
    private boolean[] mChapterFileIndexInfo = null;
    private int mBookFilesCount = 0;
    private String mCssFile = null;
    private String mCssText = null;
    private String mGeneralStyleFile = null;
    private String mGeneralStyleText = null;
    private String mDefineStyle = "";         // 自定义cst
    private WKLayoutStyle mLayoutStyle = null;
    /**
     * mFullScreenCount is the page count of the stored full index. mPartialScreenCount counts the
     * pages in the partial window, including pages prepended by pre-analysis.
     */
    private int mFullScreenCount = 0;
    private int mPartialScreenCount = 0;
    /**
     * False until the current partial run has announced its page count with event 10160.
     * startPartialPagingThread clears it so the next run announces again.
     */
    private boolean mPartialDraw = false;
    /**
     * Static, so every LayoutManager shares it. getPrivateHandler recreates it when its looper
     * thread has died, and all posted paging and layout starts run one after another on that
     * thread.
     */
    private static Handler mHandler = null;       // 异步
    /**
     * Real (not view-group) index of the page being read. A value of -1 means unknown, until
     * paging output locates mCurrentBookmark.
     */
    private int mCurrentScreenIndex = -1;

    /**
     * Page index before the latest setCurrentScreen call. ldfReady and isTurnToNext compare
     * against it to tell a forward turn from a backward one.
     */
    private int mPreScreenIndex = -1;
    public WKBookmark mCurrentBookmark = null;
    /**
     * Start page of the most recent layoutBook request. mDrawEventHandler compares it with
     * requested pages so it does not restart a layout that is already there.
     */
    private int mCurrentLayoutingScreenIndex = -1;
    // 更换sdf缓存进行排版时的状态标记
    private boolean mChangeSdfPageCache = false;
    private boolean mPartialPagingCompleted = false;
    /**
     * Set when the layout thread reports it needs a file that is not yet paged (event 10143).
     * mDrawEventHandler can also set mPartialNextFileIndex. mDonePartialPagingNextFile records
     * whether paging of that file has started, and handlePartialPagingSdfoutputEvent clears both
     * flags when it resumes layout there.
     */
    private boolean mPartialPagingNextFile = false;
    private int mPartialNextFileIndex = 0;
    private boolean mDonePartialPagingNextFile = false;
    /**
     * Book file the next partial paging run starts from. Many paths move it just before calling
     * startPartialPagingThread, which reads it later on the handler thread.
     */
    private int mFileOffset = 0;
    private int mFileType = 0;
    private int mBookType = BOOKTYPE_BOOK;
    /**
     * Real page range the draw engine holds after the last LDF assignment, or -1 while nothing is
     * assigned. ldfReady, getDrawReadyState and setCurrentScreen test pages against it, and
     * refreshSwapEdge publishes it.
     */
    private int mSwapEndScreenIndex = -1;
    private int mSwapBeginScreenIndex = -1;
    // 记录上一次ldf排版的属于哪个文件
    private int mAssignLdfFileIndex = -1;
    /**
     * True once the latest LDF has been assigned or was found absent. It is false while a result
     * parked in the mPreAssign fields waits for draw() to apply it.
     */
    private boolean mAssignLdfText = false;
    /**
     * True when the last assignment used partial numbering. Once full paging is complete, this
     * makes handleLdfAssign reinitialize the engines and makes setCurrentScreen refuse pages.
     */
    private boolean mPreAssignPartialLdfText = false;
    /**
     * LDF result and its begin/end positions, parked by handleLdfOutput while a draw or backward
     * insert is in progress. A file index of -1 or null content means nothing is parked.
     */
    private int mPreAssignLdfFileIndex = -1;
    private int mPreAssignLdfParaIndex = -1;
    private int mPreAssignLdfWordIndex = -1;
    private int mPreAssignLdfEndFileIndex = -1;
    private int mPreAssignLdfEndParaIndex = -1;
    private int mPreAssignLdfEndWordIndex = -1;
    private String mPreAssignLdfContent = null;
    private int mPreLayoutingScreenIndex = -1;
    private boolean mPreLdfNeedRefresh = false;

    /**
     * Makes the next handleLdfAssign call reInit on both engines before assigning, so pages from
     * an earlier range are not mixed in.
     */
    private boolean mNeedReinitDrawEngineInterface = false;
    /**
     * True only while draw() is inside the engine's draw call. handleLdfOutput parks results that
     * arrive during that time.
     */
    private boolean mPageDrawing = false;
    /**
     * mFullPaginging is set when a full paging start is queued, and guards fileAllReady and
     * startFullPagingThreadFromUI against queuing a second one. mFullPagingCompleted selects the
     * full index over the partial window throughout the class.
     */
    private boolean mFullPaginging = false;
    private boolean mFullPagingCompleted = false;
    /**
     * Set for the one handleLdfAssign call that moves from partial to full page numbering, so the
     * current page is remapped and the view always notified.
     */
    private boolean mPartialChangeToFull = false;

    /**
     * Layout types 0 and 3 aim for a full stored index, while other types only page a window of
     * files. Layout state 1 together with type 2 enables backward pre-analysis, and state 1 also
     * gates endOfCurrentPageRange and the failure notice.
     */
    private int mLayoutType = 0;
    private int mLayoutState = 0;
    private EventHandler mlayoutEventHandler = null;
    /**
     * Set when partial paging stopped because its start file was not loaded. filePrepared restarts
     * partial paging only while this is set.
     */
    private boolean mpartialPagingLackOfFile = false;
    /**
     * Page number passed to appendNewSdfPages for partial output. Every reset of the partial
     * window sets it back to 0.
     */
    private int mPartialPagingPrePageNum = 0;
    private WKBook wkBook;
    /**
     * Range and view page of a one-shot highlight that draw() paints after the page itself,
     * clearing mDrawRetrievalState.
     */
    private WKPosition mRetrievalBeginPos = null;
    private WKPosition mRetrievalEndPos = null;
    private boolean mDrawRetrievalState = false;
    private int mDrawRetrievalPageIndex = 0;
    /**
     * True while a fragment re-paging run is active. Full paging output is then buffered in
     * mWKFragmentSDFInfoArray instead of being saved, and completion merges it through
     * reConstructFullPageSdf.
     */
    private boolean mFragmentFullPagingState = false;
    private ArrayList<WKFragmentSDFInfo> mWKFragmentSDFInfoArray = new ArrayList<WKFragmentSDFInfo>();
    private int mFragmentFileIndex;
    private int mFragmentFileCount;
    /**
     * Recent LDF results with their screen and file index. addLdfInfo keeps at most one older
     * entry beside the newest, and assignPreLdf reassigns that entry after a backward insert.
     */
    private ArrayList<WKLdf> ldfArray = new ArrayList<WKLdf>();
    /**
     * Backward pre-analysis state. When pages before the first cached page are needed, earlier
     * files are paged into preFilePagingSDFList, counted in preFilePagingPageCount, until
     * preNeedLDFPageCount pages exist; they are then prepended to the partial window.
     * preFilePagingPageTotalCount sums every prepended page and shifts the view-group mapping.
     */
    private boolean preAnalysisLayout;
    private int preAnalysisPagingFileIndex;
    private int preAnalysisPagingEndFileIndex;
    private boolean needInsertPreLDF;
    private boolean preNeedAnalysisPaging;
    private int preNeedLDFPageCount;
    private int preFilePagingPageCount;
    private ArrayList<String> preFilePagingSDFList;
    private int preFilePagingPageTotalCount;
    private boolean bPayChapter;
    private int mEndWordIndex;
    private boolean preLDFPaging;
    /**
     * Set by requestToBookmark. The next addLdfInfo then drops the whole LDF history, because
     * positions from before the jump no longer apply.
     */
    private boolean jumpRequesttoBookmark;
    /**
     * Passed unchanged to every paging and layout thread start. open and reInitLayoutmanager set
     * them.
     */
    private boolean _probation = false;
    private int _end_file_index = 0;
    private int _end_para_index = 0;
    protected int mLayoutProcessType;
    protected String mHyphenFilePath = "";
    /**
     * Set by setEngineLockReady and cleared by open, requestToBookmark and finishPageChange.
     */
    private boolean readyForEngineLock;

    /**
     * A need-LDF request parked while the next file is being paged.
     * handlePartialPagingSdfoutputEvent lays out mNeedLdfScreenIndex when output for that file
     * arrives.
     */
    private boolean mNeedLdfState = false;
    private int mNeedLdfScreenIndex = 0;

    public boolean isFullPagingCompleted() {
        return mFullPagingCompleted;
    }

    public int getPreFilePagingPageCount() {
        return preFilePagingPageCount;
    }

    public void setEngineLockReady() {
        readyForEngineLock = true;
    }

    public boolean getEngineLockReady() {
        return readyForEngineLock;
    }

    public int getFileType() {
        return mFileType;
    }

    public void resetRetry() {
        retryTag = 0;
    }

    /**
     * Grants up to MAX_ALLOW_RETRY attempts between resets and counts each grant. After
     * resetRetry, calls one through five return true and the sixth returns false.
     */
    public boolean canRetry() {
        boolean isCanRetry = false;
        if (retryTag < MAX_ALLOW_RETRY) {
            isCanRetry = true;
            retryTag += 1;
        } else {
            isCanRetry = false;
        }
        return isCanRetry;
    }

    public int getFileOffset() {
        return mFileOffset;
    }

    // 异步
    private synchronized Handler getPrivateHandler() {
        // Lazily starts one HandlerThread and wraps its looper. If the cached handler's looper
        // thread is no longer alive, the handler is dropped and the method recurses once to build
        // a new one, so work is never posted to a dead looper.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(LOG_TAG);
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        } else {
            Thread layoutManagerThread = mHandler.getLooper().getThread();
            if (!layoutManagerThread.isAlive()) {
                mHandler = null;
                return getPrivateHandler();
            }
        }
        return mHandler;
    }

    /**
     * Only stores configuration and initializes the engine statics with the context; no book is
     * loaded until open() is called.
     */
    public LayoutManager(Context context, BDReaderActivity.OnReadContentListener l,
                         int fileType, int mode, int layoutState, int bookType) {
        mApplicationContext = context;
        mLayoutStorage = new LayoutStorage(ConfigureCenter.ldfDirPath);
        LayoutEngineInterface.init(mApplicationContext);
        mReadContentListener = l;
        mFileType = fileType;
        mLayoutType = mode;
        mLayoutState = layoutState;
        mBookType = bookType;
    }

    /**
     * Same as the other constructor, except that saved layout data goes to cachePath instead of
     * the configured LDF directory.
     */
    public LayoutManager(Context context, String cachePath,
                         BDReaderActivity.OnReadContentListener l, int fileType, int mode, int layoutState, int bookType) {
        mApplicationContext = context;
        mLayoutStorage = new LayoutStorage(cachePath);
        LayoutEngineInterface.init(mApplicationContext);
        mReadContentListener = l;
        mFileType = fileType;
        mLayoutType = mode;
        mLayoutState = layoutState;
        mBookType = bookType;
    }

    /**
     * Must run before any paging, layout or draw request. It first cancels all running threads and
     * engines, so old work cannot write into the fields reset below. The synchronous part resets
     * state, and a background thread reads the style files, loads any stored index and creates the
     * engines.
     */
    public void open(WKBook book, String bookUri, WKLayoutStyle layoutStyle,
                     String cssFileName, String generalStyleFile, String[] bookFiles, int bookFilesCount,
                     boolean[] chapterFileIndexInfo, String strDefineCst, int strLayoutProcessType,
                     String strHyphenFilePath, boolean probation, int end_file_index, int end_para_index) {
        wkBook = book;

        // 取消正在进行的排版进程
        cancel();

        mLayoutStyle = layoutStyle;
        mBookUri = bookUri;
        mBookFiles = bookFiles;
        mChapterFileIndexInfo = chapterFileIndexInfo;
        mCssFile = cssFileName;
        mGeneralStyleFile = generalStyleFile;
        mBookFilesCount = bookFilesCount;

        // Every page index, swap edge and parked-LDF field goes back to its empty value, so no
        // page number from the previous book survives.
        mCurrentScreenIndex = -1;
        mPreScreenIndex = -1;
        mSwapEndScreenIndex = -1;
        mSwapBeginScreenIndex = -1;
        mAssignLdfFileIndex = -1;
        mPreAssignLdfFileIndex = -1;
        mPreAssignLdfParaIndex = -1;
        mPreAssignLdfWordIndex = -1;
        mPreAssignLdfEndFileIndex = -1;
        mPreAssignLdfEndParaIndex = -1;
        mPreAssignLdfEndWordIndex = -1;
        mPreAssignLdfContent = null;
        mPreLdfNeedRefresh = false;
        mPreLayoutingScreenIndex = -1;
        mNeedReinitDrawEngineInterface = false;
        mPageDrawing = false;
        mFullPaginging = false;
        mDefineStyle = strDefineCst;

        mFileOffset = 0;
        mPartialPagingNextFile = false;
        mPartialNextFileIndex = 0;
        mDonePartialPagingNextFile = false;
        mFullPagingCompleted = false;
        mAssignLdfText = false;
        mPreAssignPartialLdfText = false;
        mPartialChangeToFull = false;
        mNeedLdfState = false;
        mNeedLdfScreenIndex = 0;
        mFragmentFullPagingState = false;

        mLayoutProcessType = strLayoutProcessType;
        mHyphenFilePath = strHyphenFilePath;
        _probation = probation;
        _end_file_index = end_file_index;
        _end_para_index = end_para_index;

        jumpRequesttoBookmark = false;
        if (ldfArray != null) {
            if (ldfArray.size() > 0) {
                ldfArray.clear();
            }
        } else {
            ldfArray = new ArrayList<WKLdf>();
        }
        // Also drops any backward pre-analysis still in progress.
        initPreAnalysisParameters();

        readyForEngineLock = false;
        // Only types 0 and 3 keep a full-book cache. mPreAssignPartialLdfText starts true, so the
        // first assignment after full paging completes reinitializes the engines.
        if (mLayoutType == 0 || mLayoutType == 3) {
            mPreAssignPartialLdfText = true;
            if (mSdfCacheManager == null) {
                mSdfCacheManager = new SdfCacheManager(mBookUri, 0);
            } else {
                mSdfCacheManager.cleanCache();
                mSdfCacheManager.setBookUri(mBookUri);
            }
            mSdfCacheManager.setChapterFileIndexInfo(mChapterFileIndexInfo);
        } else {
            mSdfCacheManager = null;
        }

        // Style reads and index loading run on a plain new thread, not the private handler. The
        // engines exist only after it finishes, so callers should wait for event 10080, which
        // carries mFullScreenCount, before drawing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 读取css
                mCssText = textFromFile(mApplicationContext,
                        mCssFile);
                // 读取大样式
                mGeneralStyleText = textFromFile(mApplicationContext,
                        mGeneralStyleFile);

                if (mLayoutType == 0 || mLayoutType == 3) {
                    // 加载目录信息
                    String indexJson = mLayoutStorage.loadIndex(
                            mBookUri, mLayoutStyle, ReaderConsts.bufferSize);
                    if (indexJson != null && indexJson.length() > 0) {
                        mSdfCacheManager.appendIndexsPages(indexJson);
                        mFullScreenCount = Math.max(mSdfCacheManager.getAllPageCount(), 0);
                    } else {
                        mFullScreenCount = 0;
                    }
                    mFullPagingCompleted = (mFullScreenCount > 0);
                    // A stored index counts as finished full paging only if it has pages and the
                    // cache also holds the book's last file. Otherwise the stored book data is
                    // deleted and the count goes back to 0.
                    if (mFullPagingCompleted) {
                        // 最后一个sdf是否在sdf文件中
                        if (!mSdfCacheManager.haveCacheSpecialFile(mBookFiles.length - 1)) {
                            // 不在则清理掉排版数据
                            mLayoutStorage.deleteBook(mBookUri);
                            mSdfCacheManager.cleanCache();
                            mSdfCacheManager.setBookUri(mBookUri);
                            mFullPagingCompleted = false;
                            mFullScreenCount = 0;
                        }
                    }
                } else {
                    mFullPagingCompleted = false;
                }
                // Type 3 never gets a partial window. Type 0 creates its cache with mode 2, type 1
                // with mode 3 and any other type with mode 4; an existing window is cleared and
                // reused instead.
                if (!mFullPagingCompleted && mLayoutType != 3) {
                    if (mPartialSdfCacheManager == null) {
                        if (mLayoutType == 0) {
                            mPartialSdfCacheManager = new SdfCacheManager(mBookUri, 2);
                        } else if (mLayoutType == 1) {
                            mPartialSdfCacheManager = new SdfCacheManager(mBookUri, 3);
                        } else {
                            mPartialSdfCacheManager = new SdfCacheManager(mBookUri, 4);
                        }
                    } else {
                        mPartialSdfCacheManager.cleanCache();
                        mPartialPagingPrePageNum = 0;
                        mPartialSdfCacheManager.setBookUri(mBookUri);
                    }
                    mPartialSdfCacheManager.setChapterFileIndexInfo(mChapterFileIndexInfo);
                } else {
                    // When full paging is already usable, or the type is 3, partial paging is not
                    // set up and the start offset returns to the first file.
                    mFileOffset = 0;
                }

                // 初始化排版引擎
                initEngines();
                // Event 10080 fires only after initEngines has run, so draw and the page queries
                // can use the engines once it arrives.
                dispatchEvent(10080,
                        WKEvents.paramBuilder()
                                .add(10060, mFullScreenCount)
                                .build()
                        , true);
            }
        }).start();
    }

    // 将指定文件的sdf加载到缓存
    private boolean loadSdfToCache(int fileOffset, boolean fullPaging) {
        // Brings the SDF pages of book file fileOffset into the full or partial cache and returns
        // true when they are present afterwards. mChangeSdfPageCache rejects a nested or
        // overlapping call: such a call, or a negative offset, returns false without loading.
        boolean loadSuccess = false;
        if (fileOffset >= 0) {
            if (!mChangeSdfPageCache) {
                mChangeSdfPageCache = true;
                if (fullPaging) {  //精排图书，缓存 整本书
                    if (mSdfCacheManager == null) {
                        mChangeSdfPageCache = false;
                        return false;
                    }
                    // The full cache holds one stored SDF file at a time. A request for the
                    // current file returns at once; any other file first discards the cached pages
                    // and chapter-begin marks.
                    if (fileOffset == mSdfCacheManager.getCurrentSdfFileIndex()) {
                        mChangeSdfPageCache = false;
                        return true;
                    }
                    mSdfCacheManager.cleanSdfPageCache();
                    mSdfCacheManager.cleanChapterBeginPageCache();
                    String sdfJson = mLayoutStorage.loadSdf(
                            mBookUri, mLayoutStyle, fileOffset, 0, ReaderConsts.bufferSize);
                    if (sdfJson != null && sdfJson.length() > 0) {
                        loadSuccess = mSdfCacheManager.appendNewSdfPages(sdfJson, 0);
                        if (loadSuccess) {
                            mSdfCacheManager.setCurrentSdfFileIndex(fileOffset);
                        }
                    }
                } else {   //粗排和图书取缓存odd文件到当前页面的前后逻辑
                    if (mPartialSdfCacheManager == null) {
                        mChangeSdfPageCache = false;
                        return false;
                    }
                    // The partial cache keeps a contiguous range of files, so an offset inside
                    // that range needs no load.
                    int beginFileIndex = mPartialSdfCacheManager.getSdfCacheBeginFileIndex();
                    int endFileIndex = mPartialSdfCacheManager.getSdfCacheEndFileIndex();
                    if (fileOffset >= beginFileIndex && fileOffset <= endFileIndex) {
                        mChangeSdfPageCache = false;
                        return true;
                    }
                    // Type 1 always replaces the window. Type 2 appends when the file directly
                    // follows the window (window 3-5, file 6) and replaces the window otherwise.
                    // For types 0 and 3 nothing is loaded here and false is returned.
                    if (mLayoutType == 1) {
                        loadSuccess = resetAndLoadSdfToCache(fileOffset);
                        mPartialPagingCompleted = loadSuccess;
                    } else if (mLayoutType == 2) {
                        if (endFileIndex + 1 == fileOffset) {
                            loadSuccess = addSdfToCache(fileOffset);
                        } else {
                            loadSuccess = resetAndLoadSdfToCache(fileOffset);
                        }
                        mPartialPagingCompleted = loadSuccess;
                    }
                }
                mChangeSdfPageCache = false;
            }
        }
        return loadSuccess;
    }

    /**
     * Replaces the partial window with stored file fileOffset, numbered from page 0. An idle
     * partial thread is rewound to mFileOffset first. On success it refreshes the page count, the
     * current index (from mCurrentBookmark, or 0 when not found) and the view-group edges. If
     * storage returns nothing or appending fails, the window stays empty and false is returned.
     */
    private boolean resetAndLoadSdfToCache(int fileOffset) {
        boolean loadSuccess = false;
        if (mPartialPagingThread != null && mPartialPagingThread.isIdle()) {
            mPartialPagingThread.resetLayout(mFileOffset, _probation, _end_file_index, _end_para_index);
        }
        mPartialSdfCacheManager.cleanCache();
        mPartialPagingPrePageNum = 0;
        String sdfJson = mLayoutStorage.loadSdf(
                mBookUri, mLayoutStyle, fileOffset, 0, ReaderConsts.bufferSize);
        if (sdfJson != null && sdfJson.length() > 0) {
            loadSuccess = mPartialSdfCacheManager.appendNewSdfPages(sdfJson, 0);
            if (loadSuccess) {
                mPartialSdfCacheManager.setCurrentSdfFileIndex(fileOffset);
                mPartialSdfCacheManager.changeIndexsPages(sdfJson, false);
                mPartialScreenCount = mPartialSdfCacheManager.getAllPageCount();
                mPartialPagingPrePageNum = mPartialScreenCount;
                mCurrentScreenIndex = mPartialSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
                if (mCurrentScreenIndex < 0) {
                    mCurrentScreenIndex = 0;
                }
                mPreScreenIndex = mCurrentScreenIndex;
                refreshViewGroupEdge();
            }
        }
        return loadSuccess;
    }

    /**
     * Appends a stored file after the pages already in the partial window, numbering its pages
     * from the current count: with 40 pages cached, the file's first page becomes page 40. The
     * partial thread is rewound whether or not it is idle, but only when the file was found.
     */
    private boolean addSdfToCache(int fileOffset) {
        boolean addSuccess = false;
        String sdfJson = mLayoutStorage.loadSdf(
                mBookUri, mLayoutStyle, fileOffset, 0, ReaderConsts.bufferSize);
        if (sdfJson != null && sdfJson.length() > 0) {
            if (mPartialPagingThread != null) {
                mPartialPagingThread.resetLayout(mFileOffset, _probation, _end_file_index, _end_para_index);
            }
            int currentPageNum = mPartialSdfCacheManager.getAllPageCount();
            addSuccess = mPartialSdfCacheManager.appendNewSdfPages(sdfJson, currentPageNum);
            if (addSuccess) {
                mPartialSdfCacheManager.setCurrentSdfFileIndex(fileOffset);
                mPartialSdfCacheManager.changeIndexsPages(sdfJson, false);
                mPartialScreenCount = mPartialSdfCacheManager.getAllPageCount();
                mPartialPagingPrePageNum = mPartialScreenCount;
                mCurrentScreenIndex = mPartialSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
                if (mCurrentScreenIndex < 0) {
                    mCurrentScreenIndex = 0;
                }
                mPreScreenIndex = mCurrentScreenIndex;
                refreshViewGroupEdge();
            }
        }
        return addSuccess;
    }

    /**
     * Pushes the book's user and pay-time details into both engines and hands the new book to
     * every existing thread.
     */
    private void refreshEngineInterface(WKBook book) {
        wkBook = book;
        if (mDrawEngineInterface != null) {
            mDrawEngineInterface.initBookDetailInfo(book.mUserName, book.mBookPayTime);
        }
        if (mCodeDrawLayoutEngineInterface != null) {
            mCodeDrawLayoutEngineInterface.initBookDetailInfo(book.mUserName, book.mBookPayTime);
        }

        if (mFullPagingThread != null) {
            mFullPagingThread.updateBook(book);
        }
        if (mPartialPagingThread != null) {
            mPartialPagingThread.updateBook(book);
        }
        if (mLayoutThread != null) {
            mLayoutThread.updateBook(book);
        }
    }

    /**
     * Creates the drawing engine from the loaded CSS, general-style and custom-style text, and
     * registers mDrawEventHandler for the engine's 10110, 10060 and 10170 events. That handler is
     * a field initializer, so it already exists here. The second engine is created with
     * single-page settings only when the first succeeds, so it is null whenever
     * mDrawEngineInterface is.
     */
    private void initEngines() {
        mDrawEngineInterface = LayoutEngineInterface.create(
                mLayoutStyle, mCssText, mGeneralStyleText, mDefineStyle,
                true, 13,
                PAGE_PreLoad_LDF_Single, mFileType, mBookFilesCount, false, 3,
                mLayoutProcessType, mHyphenFilePath, wkBook);// 加载ldf
        if (mDrawEngineInterface != null) {
            mDrawEngineInterface.addEventHandler(10110, mDrawEventHandler);
            mDrawEngineInterface.addEventHandler(10060, mDrawEventHandler);
            mDrawEngineInterface.addEventHandler(10170, mDrawEventHandler);

            mCodeDrawLayoutEngineInterface = LayoutEngineInterface.create(
                    mLayoutStyle, mCssText, mGeneralStyleText, mDefineStyle,
                    true, 1,
                    1, mFileType, 1, false, 3,
                    mLayoutProcessType, mHyphenFilePath, wkBook);// 仅获取BLF
        }
    }

    /**
     * Stops everything open() started. For full-layout types with unfinished full paging, stored
     * book data is cleared, but only when a layout thread exists. Each engine field is set to null
     * inside a block synchronized on that engine, before cancel and free, so code that reads the
     * field afterwards gets null rather than a freed engine.
     */
    public void cancel() {
        if (mLayoutThread != null) {
            // 未完成精排之前都认为在精排（也可能在粗排），清理book
            if (mLayoutType == 0 || mLayoutType == 3) {
                if (!mFullPagingCompleted) {
                    mLayoutStorage.clearBook(mBookUri);
                }
            }
        }
        mLayoutStorage.clearAll();
        cancelLayoutThread();
        cancelFullPagingThread();
        cancelPartialPagingThread();
        // 清理渲染器
        if (mDrawEngineInterface != null) {
            synchronized (mDrawEngineInterface) { // 等待绘制完成
                LayoutEngineInterface engineInterface = mDrawEngineInterface;
                mDrawEngineInterface = null;
                engineInterface.cancel();
                engineInterface.free();
            }
        }
        if (mCodeDrawLayoutEngineInterface != null) {
            synchronized (mCodeDrawLayoutEngineInterface) { // 等待绘制完成
                LayoutEngineInterface engineInterface = mCodeDrawLayoutEngineInterface;
                mCodeDrawLayoutEngineInterface = null;
                engineInterface.cancel();
                engineInterface.free();
            }
        }
    }

    /**
     * Builds, without starting, a thread that pages the whole book from file 0 in
     * ReaderConsts.bufferSize chunks. Its output and completion go to the full-paging handlers,
     * and event 10131 is forwarded as is. A constructor exception is dropped, leaving the field at
     * its previous value, which every caller has already set to null.
     */
    private void createFullPagingThread() {
        EventHandler mPagingThreadEventHandler = new EventHandler() {
            @Override
            public void onEvent(int eventId, Object data) {
                if (data != null) {
                    // 提取出事件参数
                    Hashtable<Object, Object> dataTable = (Hashtable<Object, Object>) data;
                    if (10140 == eventId) {
                        handleFullPagingSdfoutputEvent(eventId, dataTable);
                    } else if (10010 == eventId) {
                        handleFullPagingBookCompeleted(eventId, dataTable);
                    } else if (10131 == eventId) {
                        dispatchEvent(eventId, data, true);
                    }
                }
            }
        };
        try {
            mFullPagingThread = new PagingThread(
                    mApplicationContext, wkBook, mBookUri, mLayoutStyle, mCssFile,
                    mGeneralStyleFile, mBookFiles, 0, ReaderConsts.bufferSize, false, mReadContentListener, mFileType,
                    mBookFilesCount, mBookFilesCount, mDefineStyle, mLayoutProcessType, mHyphenFilePath);
            if (mFullPagingThread != null && mPagingThreadEventHandler != null) {
                mFullPagingThread.addEventHandler(10140, mPagingThreadEventHandler);
                mFullPagingThread.addEventHandler(10010, mPagingThreadEventHandler);
                mFullPagingThread.addEventHandler(10131,
                        mPagingThreadEventHandler);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like createFullPagingThread, but pages only the files from mFragmentFileIndex onward,
     * passing mFragmentFileIndex + mFragmentFileCount as the end (index 10 and count 3 give 13)
     * and the full file count as the total. Its output reaches the same handlers, which check
     * mFragmentFullPagingState to buffer the pages instead of saving them.
     */
    private void createFragmentFullPagingThread() {
        EventHandler mPagingThreadEventHandler = new EventHandler() {
            @Override
            public void onEvent(int eventId, Object data) {
                if (data != null) {
                    // 提取出事件参数
                    Hashtable<Object, Object> dataTable = (Hashtable<Object, Object>) data;
                    if (10140 == eventId) {
                        handleFullPagingSdfoutputEvent(eventId, dataTable);
                    } else if (10010 == eventId) {
                        handleFullPagingBookCompeleted(eventId, dataTable);
                    } else if (10131 == eventId) {
                        dispatchEvent(eventId, data, true);
                    }
                }
            }
        };
        try {
            mFullPagingThread = new PagingThread(
                    mApplicationContext, wkBook, mBookUri, mLayoutStyle, mCssFile,
                    mGeneralStyleFile, mBookFiles, mFragmentFileIndex, ReaderConsts.bufferSize, false, mReadContentListener, mFileType,
                    mBookFiles.length, mFragmentFileCount + mFragmentFileIndex, mDefineStyle, mLayoutProcessType, mHyphenFilePath);
            if (mFullPagingThread != null && mPagingThreadEventHandler != null) {
                mFullPagingThread.addEventHandler(10140, mPagingThreadEventHandler);
                mFullPagingThread.addEventHandler(10010, mPagingThreadEventHandler);
                mFullPagingThread.addEventHandler(10131,
                        mPagingThreadEventHandler);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the field before cancelling so that new requests see no thread. It also leaves
     * fragment mode.
     */
    private void cancelFullPagingThread() {
        mFragmentFullPagingState = false;
        if (mFullPagingThread != null) {
            PagingThread pagingThread = mFullPagingThread;
            mFullPagingThread = null;
            if (pagingThread != null) {
                pagingThread.cancel();
            }
        }
    }

    private void cancelAndReInitFullPagingThread() {
        if (mFullPagingThread != null) {
            cancelFullPagingThread();
        }
        createFullPagingThread();
    }


    private void cancelAndReInitFragmentFullPagingThread() {
        if (mFullPagingThread != null) {
            cancelFullPagingThread();
        }
        createFragmentFullPagingThread();
    }

    /**
     * Builds a thread that pages from mFileOffset with a buffer of 13 and the partial flag set.
     * Besides output and completion it reports 10142, which continues with the next file through
     * handlePartialPagingNextFile, and forwards 10131 and 10122.
     */
    private void createPartialPagingThread() {
        EventHandler mPagingThreadEventHandler = new EventHandler() {
            @Override
            public void onEvent(int eventId, Object data) {
                if (data != null) {
                    // 提取出事件参数
                    Hashtable<Object, Object> dataTable = (Hashtable<Object, Object>) data;
                    if (10140 == eventId) {
                        handlePartialPagingSdfoutputEvent(eventId, dataTable);
                    } else if (10010 == eventId) {// 当前文件粗排完成
                        handlePartialPagingBookCompeleted(eventId, dataTable);
                    } else if (10131 == eventId) {
                        dispatchEvent(eventId, data, true);
                    } else if (10142 == eventId) {
                        handlePartialPagingNextFile(eventId, dataTable);
                    } else if (10122 == eventId) {
                        dispatchEvent(eventId, data, true);
                    }
                }
            }
        };
        try {
            mPartialPagingThread = new PagingThread(
                    mApplicationContext, wkBook, mBookUri, mLayoutStyle, mCssFile,
                    mGeneralStyleFile, mBookFiles, mFileOffset, 13, true, mReadContentListener, mFileType,
                    mBookFilesCount, mBookFilesCount, mDefineStyle, mLayoutProcessType, mHyphenFilePath);
            if (mPartialPagingThread != null && mPagingThreadEventHandler != null) {
                mPartialPagingThread.addEventHandler(10140,
                        mPagingThreadEventHandler);
                mPartialPagingThread.addEventHandler(10010,
                        mPagingThreadEventHandler);
                mPartialPagingThread.addEventHandler(10131,
                        mPagingThreadEventHandler);
                mPartialPagingThread.addEventHandler(10142,
                        mPagingThreadEventHandler);
                mPartialPagingThread.addEventHandler(10122,
                        mPagingThreadEventHandler);
            }
        } catch (Exception e) {
        }
    }

    private void cancelPartialPagingThread() {
        if (mPartialPagingThread != null) {
            PagingThread pagingThread = mPartialPagingThread;
            mPartialPagingThread = null;
            if (pagingThread != null) {
                pagingThread.cancel();
            }
        }
    }


    /**
     * Builds a layout thread that starts at file 0 and runs in partial mode for every type except
     * 0 and 3. Its events reach mlayoutEventHandler only when that handler already exists, which
     * startLayoutThreadAsync ensures; a thread created earlier through waitLayoutThreadCanRuning
     * gets no listeners.
     */
    private void createLayoutThread() {
        boolean isPartialLayoutType = mLayoutType != 0 && mLayoutType != 3;
        try {
            mLayoutThread = new LayoutThread(
                    mApplicationContext, wkBook, mBookUri, mLayoutStyle, mCssFile,
                    mGeneralStyleFile, mBookFiles, 0, 0, 13, true, mReadContentListener, mFileType,
                    mBookFilesCount, isPartialLayoutType, mLayoutType, mDefineStyle, mLayoutProcessType, mHyphenFilePath);
            if (mlayoutEventHandler != null && mLayoutThread != null) {
                mLayoutThread.addEventHandler(10050, mlayoutEventHandler);
                mLayoutThread.addEventHandler(10100, mlayoutEventHandler);
                mLayoutThread.addEventHandler(10130, mlayoutEventHandler);
                mLayoutThread.addEventHandler(10131, mlayoutEventHandler);
                mLayoutThread.addEventHandler(10143, mlayoutEventHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelLayoutThread() {
        if (mLayoutThread != null) {
            LayoutThread layoutThread = mLayoutThread;
            mLayoutThread = null;
            if (layoutThread != null) {
                layoutThread.stopLayout();
            }
        }
    }

    private void cancelAndReInitLayoutThread() {
        if (mLayoutThread != null) {
            cancelLayoutThread();
        }
        createLayoutThread();
    }

    /**
     * Jumps reading to bookmark and returns its real page index, or -1 when the page is not yet
     * known and partial paging has been started to find it. A null bookmark means the start of the
     * book. A negative file index moves to the book start, and an index past the last file moves
     * to the start of the last file, so later code can index mBookFiles.
     */
    public int requestToBookmark(WKBookmark bookmark) {
        int pageIndex = -1;
        if (bookmark == null) {
            bookmark = new WKBookmark(mBookUri, 0, 0, 0);
        }
        int fileIndex = bookmark.mFileIndex;
        if (fileIndex < 0) {
            bookmark.mFileIndex = 0;
            bookmark.mParagraphIndex = 0;
            bookmark.mWordIndex = 0;
            fileIndex = 0;
        }
        if (fileIndex >= mBookFiles.length) {
            bookmark.mFileIndex = mBookFiles.length - 1;
            bookmark.mParagraphIndex = 0;
            bookmark.mWordIndex = 0;
            fileIndex = bookmark.mFileIndex;
        }
        // A running layout thread only has its count reset here, not stopped; later layout
        // requests redirect it.
        if (mLayoutThread != null && mLayoutThread.isLayouting()) {
            mLayoutThread.resetLayoutCount();
        }
        mFileOffset = fileIndex;
        mCurrentBookmark = bookmark;
        // Any pre-analysis in progress is abandoned, and the swap range is cleared, so no page
        // counts as held by the engine until a new LDF is assigned.
        initPreAnalysisParameters();
        jumpRequesttoBookmark = true;
        readyForEngineLock = false;
        mSwapEndScreenIndex = -1;
        mSwapBeginScreenIndex = -1;
        boolean validateBookmarkInCache = false;
        // With a full index, the stored file holding the bookmark is loaded and its page is looked
        // up directly.
        if (mFullPagingCompleted) {  //图书精排
            swapSdfCacheByBookmark(mCurrentBookmark, mFullPagingCompleted);
            reInitLayout();
            if (mSdfCacheManager != null) {
                pageIndex = mSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
            }
        } else {
            // In layout state 1 with type 2, this decides whether earlier files must be paged
            // first. A cached bookmark with more than 6 pages before it already covers the
            // six-page lead that requestToLayoutWithRealScreenIndex subtracts. Otherwise the
            // window is dropped and paging restarts from the file chosen by getFitBeginFileIndex,
            // with pre-analysis marked when that file is earlier than the bookmark's.
            if (mLayoutState == 1 && mLayoutType == 2) {
                boolean needsFullPaging = true;
                if (mPartialSdfCacheManager != null && mPartialSdfCacheManager.isValidateBookmarkInCache(mCurrentBookmark)) {
                    if (mPartialSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark) > 6) {
                        needsFullPaging = false;
                    }
                }
                if (needsFullPaging) {
                    preFilePagingPageTotalCount = 0;
                    mPartialSdfCacheManager.cleanCache();
                    mFileOffset = getFitBeginFileIndex(mCurrentBookmark.mFileIndex);
                    if (mFileOffset != mCurrentBookmark.mFileIndex) {
                        preNeedAnalysisPaging = true;
                        preAnalysisPagingFileIndex = mFileOffset;
                        preAnalysisPagingEndFileIndex = mCurrentBookmark.mFileIndex;
                    } else {
                        preNeedAnalysisPaging = false;
                        preAnalysisPagingFileIndex = mCurrentBookmark.mFileIndex;
                        preAnalysisPagingEndFileIndex = mCurrentBookmark.mFileIndex;
                    }
                } else {
                    preNeedAnalysisPaging = false;
                    preAnalysisPagingFileIndex = mPartialSdfCacheManager.getSdfCacheBeginFileIndex();
                    preAnalysisPagingEndFileIndex = preAnalysisPagingFileIndex;
                }
            }

            // Unfinished full-layout types always re-page from mFileOffset, leaving pageIndex at
            // -1.
            if (mLayoutType == 0 || mLayoutType == 3) {
                reInitPartialPagingAndLayout();
            } else {
                if (mPartialSdfCacheManager != null) {
                    validateBookmarkInCache = mPartialSdfCacheManager.isValidateBookmarkInCache(mCurrentBookmark);
                }
                // Partial types reuse the window when it already holds the bookmark. Otherwise
                // they reset and try to load the bookmark's stored file straight into the window.
                if (validateBookmarkInCache) {   //在当前范围
                    reInitLayout();
                } else {
                    reInitPartialPagingAndLayout();
                    validateBookmarkInCache = swapSdfCacheByBookmark(mCurrentBookmark, mFullPagingCompleted);
                    if (mPartialSdfCacheManager != null) {
                        mPartialScreenCount = mPartialSdfCacheManager.getAllPageCount();
                    }
                }
                if (validateBookmarkInCache) {
                    pageIndex = mPartialSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
                    mPartialPagingCompleted = true;
                } else {
                    mPartialPagingCompleted = false;
                }
            }
        }

        // Fallback when the page is unknown. With a full index the last page is used, because the
        // clamped bookmark always has a non-negative file index. With the bookmark's file cached,
        // page 0 is used. Otherwise partial paging starts and the page is announced later through
        // event 10160.
        if (pageIndex < 0) {  //页面不在范围内时重新定位，或者开始排版
            if (mFullPagingCompleted) {
                int realIndex = 0;
                if (mCurrentBookmark.getFileIndex() >= 0) {
                    realIndex = mFullScreenCount - 1;
                }
                mCurrentScreenIndex = Math.max(realIndex, 0);
                requestToLayoutWithRealScreenIndex(mCurrentScreenIndex, false);
                mPreScreenIndex = mCurrentScreenIndex;
                pageIndex = mCurrentScreenIndex;
            } else {
                if (validateBookmarkInCache) {
                    mCurrentScreenIndex = 0;
                    mPreScreenIndex = 0;
                    requestToLayoutWithRealScreenIndex(mCurrentScreenIndex, false);
                    pageIndex = mCurrentScreenIndex;
                } else {
                    mPartialScreenCount = 0;
                    startPartialPagingThread();
                }
            }
        } else {
            requestToLayoutWithRealScreenIndex(pageIndex, false);
        }
        return pageIndex;
    }

    /***
     * 外部调用 与 系统知道的页码的偏移量的抽象层。
     */
    public int requestToScreen(int screenIndex) {
        // Takes a view-group page number, converts it to a real index and lays out around it. A
        // negative real page becomes 0 until full paging is complete. The return value is always
        // 0.
        showLog(String.format("requestToScreen: page is: %s", screenIndex));
        int page = getRealScreenIndexFromViewGroup(screenIndex);

        // 未精排完成时负数页码回到0
        if (!mFullPagingCompleted && page < 0) {
            page = 0;
        }

        requestToLayoutWithRealScreenIndex(page, false);

        return 0;
    }

    /**
     * Records the target as the current page and starts layout up to six pages before it: page 10
     * starts at 4 and page 3 at 0. fontChange is passed on to a running layout thread.
     */
    public void requestToLayoutWithRealScreenIndex(int screenIndex, boolean fontChange) {
        mCurrentScreenIndex = screenIndex;

        int startIndex = 0;
        int i = mCurrentScreenIndex - 6;
        startIndex = i >= 0 ? i : 0;

        layoutBook(startIndex, fontChange);
    }

    // 加载指定文件
    public static String textFromFile(Context context, String file) {
        String parseString = "";
        if (file.indexOf("data://") == 0) {// 检测前缀
            String clippedFile = file.substring(7);// 去除前缀
            parseString = clippedFile;
        } else if (file.indexOf("assets://") == 0) {
            String clippedFile = file.substring(9);
            parseString = FileUtil.readAssetText(context, clippedFile);
        } else if (file.indexOf("file://") == 0) {
            String clippedFile = file.substring(7);
            parseString = FileUtil.readFileText(clippedFile);
        } else {
            parseString = FileUtil.readFileText(file);
        }
        return parseString;
    }

    /**
     * Does nothing once full paging is complete. Otherwise it clears mPartialDraw, so the next
     * output announces the page count again. It then queues on the private handler either a resume
     * of the existing thread or a fresh start, which keeps these starts in order with layoutBook
     * requests.
     */
    public void startPartialPagingThread() {
        if (mFullPagingCompleted) {// 已经精排完成，不需要粗排
            return;
        }
        mPartialDraw = false;
        mPartialPagingCompleted = false;
        getPrivateHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPartialPagingThread != null) {// 当前线程正在继续
                    continuePartialPagingThread();
                } else {// 创建并开始新的粗排
                    startPartialPagingThreadAsync();
                }
            }
        });
    }

    /**
     * Neighbouring file outside the partial window: a window covering files 3-5 gives 6 for next
     * and 2 for previous, and a previous index below 0 is clamped to 0. Requires a partial window.
     */
    public int getPartialNextFileIndex(boolean nextfile) {
        int nexIndex;
        if (nextfile) {
            nexIndex = mPartialSdfCacheManager.getSdfCacheEndFileIndex() + 1;
        } else {
            nexIndex = mPartialSdfCacheManager.getSdfCacheBeginFileIndex() - 1;
        }

        if (nexIndex < 0) {
            nexIndex = 0;
        }
        return nexIndex;
    }

    /**
     * Runs on the private handler. If the start file is not loaded, it sets
     * mpartialPagingLackOfFile and dispatches 10130 with the book URI, file index and buffer size;
     * filePrepared restarts paging once that file arrives. Otherwise it replaces any partial
     * thread with a new one from mFileOffset, unless full paging has completed or open() has not
     * supplied every input.
     */
    private void startPartialPagingThreadAsync() {
        if (!isSpecialFileExists(mFileOffset)) {
            mpartialPagingLackOfFile = true;
            dispatchEvent(10130,
                    WKEvents.paramBuilder()
                            .add(10010, mBookUri)
                            .add(10160, mFileOffset)
                            .add(10040, mFileOffset)
                            .add(10080, ReaderConsts.bufferSize)
                            .add(10520, 1)
                            .build());

        } else {
            mpartialPagingLackOfFile = false;

            cancelPartialPagingThread();
            if (mFullPagingCompleted) {// 已经精排完成，不需要粗排
                return;
            }
            if (mApplicationContext == null || mBookUri == null || mLayoutStyle == null ||
                    mCssFile == null || mGeneralStyleFile == null || mBookFiles == null ||
                    mReadContentListener == null) {// 环境还没有建立
                return;
            }
            createPartialPagingThread();
            if (mPartialPagingThread != null) {

                mPartialPagingThread.start(_probation, _end_file_index, _end_para_index);
            }
        }
    }

    /**
     * Resumes the existing partial thread at mFileOffset only if it is idle; a busy thread is left
     * alone. A missing file is reported the same way as in startPartialPagingThreadAsync.
     */
    private void continuePartialPagingThread() {
        if (!isSpecialFileExists(mFileOffset)) {
            mpartialPagingLackOfFile = true;
            dispatchEvent(10130,
                    WKEvents.paramBuilder()
                            .add(10010, mBookUri)
                            .add(10160, mFileOffset)
                            .add(10040, mFileOffset)
                            .add(10080, ReaderConsts.bufferSize)
                            .add(10520, 1)
                            .build());
        } else if (mPartialPagingThread != null && mPartialPagingThread.isIdle()) {
            mpartialPagingLackOfFile = false;
            mPartialPagingThread.startFromPage(mFileOffset, _probation, _end_file_index, _end_para_index);
        }
    }

    /**
     * mFullPaginging is set before the post, so fileAllReady and startFullPagingThreadFromUI do
     * not queue a second start while one is pending.
     */
    private void startFullPagingThread() {
        if (!mFullPagingCompleted && mFullPagingThread == null) {
            mFullPaginging = true;
            getPrivateHandler().post(new Runnable() {
                @Override
                public void run() {
                    startFullPagingThreadAsync();
                }
            });
        }
    }

    /**
     * Full paging needs every book file. allExists reports the first missing one, and the flag is
     * cleared so a later fileAllReady can try again. Stored data for this style is cleared before
     * a fresh thread starts from file 0.
     */
    private void startFullPagingThreadAsync() {
        if (!allExists()) {
            mFullPaginging = false;
            return;
        }

        // If there is any paging thread running, cancel it.
        cancelFullPagingThread();
        if (mApplicationContext == null || mBookUri == null ||
                mLayoutStyle == null || mCssFile == null || mBookFiles == null
                || mReadContentListener == null) {//  环境还没有建立
            return;
        }
        mLayoutStorage.clearStyle(
                mBookUri, mLayoutStyle, 0, ReaderConsts.bufferSize);
        createFullPagingThread();
        if (mFullPagingThread != null) {
            mFullPagingThread.start(_probation, _end_file_index, _end_para_index);
        }
    }

    /**
     * Runs when the partial thread finishes a file. During pre-analysis it decides whether enough
     * earlier pages have been gathered. Otherwise it fixes the current page, announces the window,
     * chains to a requested next file, and for partial layout types feeds the chapter into
     * handleFullPagingSdfoutputEvent so it is saved.
     */
    protected void handlePartialPagingBookCompeleted(int eventId, Hashtable<Object, Object> dataTable) {
        showLog(String.format("handlePartialPagingBookCompeleted: partial paging book done"));
        LogUtils.e("zhangsan", "zhangsan handlePartialPagingBookCompeleted");
        // Pre-analysis collection: pages of earlier files were gathered into preFilePagingSDFList
        // instead of the cache.
        if (preLDFPaging && !preAnalysisLayout) {
            mPartialPagingCompleted = true;
            boolean pagingcompeleted = false;
            // Collection is done when there is no earlier end file, or when the end file was
            // reached with at least preNeedLDFPageCount pages (or with paging started at file 0).
            if (preAnalysisPagingEndFileIndex <= 0) {
                pagingcompeleted = true;
            } else if (mFileOffset >= preAnalysisPagingEndFileIndex && (preFilePagingPageCount >= preNeedLDFPageCount || preAnalysisPagingFileIndex <= 0)) {
                pagingcompeleted = true;
            }
            if (pagingcompeleted) {
                LogUtils.e("zhangsan", "zhangsan handlePartialPagingBookCompeleted preFilePagingPageCount = " + preFilePagingPageCount + " preNeedLDFPageCount = " + preNeedLDFPageCount);
                // Layout starts that many pages before the end of the gathered pages: 20 gathered
                // and 8 needed start at gathered page 12, which getSdfPage finds across the
                // chunks. The gathered pages are prepended to the window before layout is
                // redirected there.
                int page = preFilePagingPageCount - preNeedLDFPageCount;
                if (page < 0) {
                    page = 0;
                }
                WKSdfPage sdfPage = getSdfPage(page, preFilePagingSDFList);
                LogUtils.e("zhangsan", "zhangsan handlePartialPagingBookCompeleted startLayout");
                preAnalysisLayout = true;
                resetSdfCacheForPreAnalysis();
                layoutBook(page, sdfPage);
                return;
            } else {
                // If the end file was reached without enough pages, initPreparePreAnalysis moves
                // the start one step earlier and paging restarts. Before the end file, paging
                // moves on to the next file.
                if (mFileOffset >= preAnalysisPagingEndFileIndex) {
                    initPreparePreAnalysis();
                    if (mPartialPagingThread != null && mPartialPagingThread.isIdle()) {
                        mPartialPagingThread.resetLayout(mFileOffset, _probation, _end_file_index, _end_para_index);
                    } else {
                        cancelPartialPagingThread();
                    }

                    if (mLayoutThread != null) {
                        waitLayoutThreadCanRuning();
                        mLayoutThread.resetAtFile(mFileOffset);
                    }

                    startPartialPagingThread();
                } else {
                    mFileOffset++;
                    LogUtils.e("zhangsan", "zhangsan handlePartialPagingBookCompeleted continue next file paging fileindex = " + mFileOffset);
                    continueNextFilePaging();
                }
            }
        } else if (!mPartialChangeToFull) {
            // 获取分页的数目
            if (mPartialSdfCacheManager != null) {
                int pageCount = mPartialSdfCacheManager.getAllPageCount();
                if (pageCount == 0) {
                    // 分页失败
                    return;
                }
                // Just after a jump, a window of fewer than 6 pages whose file directly precedes
                // the bookmark's file triggers a restart. Paging then begins from an earlier file
                // chosen by getFitBeginFileIndex, with pre-analysis marked.
                if (jumpRequesttoBookmark && pageCount < 6 && preAnalysisPagingFileIndex != 0 && (mCurrentBookmark.mFileIndex - mFileOffset == 1)) {
                    mPartialSdfCacheManager.cleanCache();
                    preFilePagingPageTotalCount = 0;
                    mFileOffset = getFitBeginFileIndex(preAnalysisPagingFileIndex);
                    preNeedAnalysisPaging = true;
                    preAnalysisPagingFileIndex = mFileOffset;
                    reInitPartialPagingAndLayout();
                    mPartialScreenCount = 0;
                    startPartialPagingThread();
                    return;
                }

                // 首次启动排版，通知加载
                if (!mPartialDraw) {
                    // 设置当前索引
                    if (mCurrentScreenIndex == -1) {
                        // The first completion fixes the current page. It is the bookmark's page,
                        // or the window's last page when the bookmark is not found and no
                        // pre-analysis is pending.
                        int currentIndex = mPartialSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
                        if (!preNeedAnalysisPaging && currentIndex < 0) {
                            mCurrentScreenIndex = mPartialSdfCacheManager.getAllPageCount() - 1;
                        } else {
                            mCurrentScreenIndex = currentIndex;
                        }
                        mPreScreenIndex = mCurrentScreenIndex;
                    }

                    // While pre-analysis is pending, the page count is not announced, because
                    // prepended pages will still shift the numbering.
                    if (!preNeedAnalysisPaging) {
                        refreshViewGroupEdge();
                        int viewGroupScreenIndex = getViewGroupScreenIndexFromRealScreen(mCurrentScreenIndex);
                        dispatchEvent(10160,
                                WKEvents.paramBuilder()
                                        .add(10060, pageCount)
                                        .add(10020, viewGroupScreenIndex)
                                        .build(),
                                true);
                    }
                    mPartialDraw = true;
                } else {
                    refreshViewGroupEdge();
                }
                mPartialPagingCompleted = true;
                // A next-file request from the layout thread that arrived during paging is
                // honoured now. Otherwise, under pre-analysis with the page still unknown, paging
                // advances file by file up to preAnalysisPagingEndFileIndex.
                if (mPartialPagingNextFile && !mDonePartialPagingNextFile) {
                    mDonePartialPagingNextFile = true;
                    mFileOffset = mPartialNextFileIndex;
                    continueNextFilePaging();
                } else {
                    if (preNeedAnalysisPaging && mCurrentScreenIndex < 0 && mFileOffset <= preAnalysisPagingEndFileIndex) { // 页码小于current，需要文件后翻
                        mFileOffset++;
                        LogUtils.e("zhangsan", "zhangsan handlePartialPagingBookCompeleted continue next file paging fileindex = " + mFileOffset);
                        continueNextFilePaging();
                    }
                }
                // 粗排的话继续排切换后一章的版本
                if (mLayoutType != 0 && mLayoutType != 3) {
                    // Partial layout types re-publish the finished chapter as if full paging had
                    // produced it. They fill the same table keys that
                    // handleFullPagingSdfoutputEvent reads, so the chapter is saved to storage;
                    // incomplete chapter data is skipped.
                    String sdfPageJson = mPartialSdfCacheManager.getOneCharpterSdfJson();
                    int pageNum = mPartialSdfCacheManager.getCurrentCharpterSdfPageCount();
                    WKBookmark startBookmark = mPartialSdfCacheManager.getCurrentCharpterStartBookmark();
                    WKBookmark endBookmark = mPartialSdfCacheManager.getCurrentCharpterEndBookmark();
                    if (pageNum == 0 || startBookmark == null || endBookmark == null || sdfPageJson == null
                            || sdfPageJson.length() == 0) {   // 数据不完整时不处理
                        return;
                    }
                    //将粗排的部分数据模拟成精排出来的数据格式继续传给上层。
                    dataTable.put(10160, startBookmark.mFileIndex);
                    dataTable.put(10230, startBookmark.mParagraphIndex);
                    dataTable.put(10400, startBookmark.mWordIndex);
                    dataTable.put(10260, endBookmark.mFileIndex);
                    dataTable.put(10270, endBookmark.mParagraphIndex);
                    dataTable.put(10410, endBookmark.mWordIndex);
                    dataTable.put(10420, startBookmark.mFileIndex);
                    dataTable.put(10210, pageNum);
                    dataTable.put(10390, sdfPageJson);
                    dataTable.put(10040, startBookmark.mFileIndex);
                    dataTable.put(10430, ReaderConsts.bufferSize);
                    handleFullPagingSdfoutputEvent(10140, dataTable);
                }
            }
        }
    }

    /**
     * For a whole-book run, marks stored data ready asynchronously; the thread is cancelled right
     * after that call, not in the callback. On success the partial thread stops, the full index
     * replaces partial numbering, the bookmark's file is loaded and 10010 reports its page and the
     * count. On failure the stored data is deleted and 10120 is sent. A fragment run merges its
     * buffer instead.
     */
    protected void handleFullPagingBookCompeleted(int eventId, Hashtable<Object, Object> dataTable) {
        showLog(String.format("handleFullPagingBookCompeleted: full paging done"));
        if (mLayoutStorage != null) {
            if (!mFragmentFullPagingState) {
                int allcount = ((Integer) dataTable.get(10060)).intValue();
                mLayoutStorage.markReadyAsync(
                        mBookUri, mLayoutStyle, 0, ReaderConsts.bufferSize, allcount > 3,
                        new ICallback() {

                            @Override
                            public void onSuccess(int errcode, Object data) {
                                // 取消局部排版
                                cancelPartialPagingThread();
                                mFullScreenCount = ((Integer) dataTable.get(10060)).intValue();

                                // 重新初始化索引和偏移量
                                mSdfCacheManager.appendIndexsPages(mLayoutStorage.loadIndex(mBookUri, mLayoutStyle,
                                        ReaderConsts.bufferSize));

                                int currentIndex = -1;
                                if (mCurrentBookmark != null) {
                                    // 加载缓存到当前书签所在文件
                                    swapSdfCacheByBookmark(mCurrentBookmark, true);
                                    currentIndex = mSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
                                }
                                if (currentIndex < 0) {
                                    currentIndex = 0;
                                }
                                int startIndex = currentIndex - 6;
                                startIndex = startIndex < 0 ? 0 : startIndex;
                                loadSdfCacheByPage(startIndex, true);
                                dispatchEvent(10010,
                                        WKEvents.paramBuilder()
                                                .add(10020, currentIndex)
                                                .add(10060, mFullScreenCount)
                                                .add(10440, true)
                                                .build()
                                        , true);
                            }

                            @Override
                            public void onFail(int errcode, Object data) {
                                cleanFullPagingData();
                                dispatchEvent(10120,
                                        WKEvents.paramBuilder()
                                                .add(10090, -1)
                                                .add(10100, -1)
                                                .add(10110, -1).build()
                                );
                            }
                        }, false);
            } else {
                mFragmentFullPagingState = false;
                reConstructFullPageSdf();
            }
            cancelFullPagingThread();
        }
    }

    /**
     * Adds one chunk of partial paging output to the window and, on the first usable chunk, tells
     * the view how many pages exist and where reading is.
     */
    private void handlePartialPagingSdfoutputEvent(int eventId, Hashtable<Object, Object> dataTable) {
        LogUtils.e("zhangsan", "zhangsan handlePartialPagingSdfoutputEvent");

        // While pre-analysis collects earlier files, output only accumulates in
        // preFilePagingSDFList and preFilePagingPageCount. It stays out of the cache until
        // resetSdfCacheForPreAnalysis.
        if (preLDFPaging && !preAnalysisLayout) {
            preFilePagingPageCount += ((Integer) dataTable.get(10210)).intValue();
            preFilePagingSDFList.add((String) dataTable.get(10390));
        } else if (mBookUri != null && !mPartialChangeToFull && mPartialSdfCacheManager != null) {
            if (((Integer) dataTable.get(10210)).intValue() == 0) {// 空页处理
                return;
            }
            // Once 13000 pages are reached, the cached pages and the count restart from 0 instead
            // of growing further.
            if (mPartialScreenCount >= 13000) {// 超过最大页码数目，取消重新来
                mPartialScreenCount = 0;
                mPartialSdfCacheManager.cleanSdfPageCache();
                mPartialSdfCacheManager.cleanChapterBeginPageCache();
                mPartialPagingPrePageNum = 0;
            }
            if (mLayoutType != 0 && mLayoutType != 3) {  //在实时的缓存加载整章sdf
                mPartialSdfCacheManager.storageOneCharpterSdfPages((String) dataTable.get(10390));
            }
            mPartialSdfCacheManager.changeIndexsPages((String) dataTable.get(10390), false);
            mPartialSdfCacheManager.appendNewSdfPages((String) dataTable.get(10390), mPartialPagingPrePageNum);
            mPartialScreenCount += ((Integer) dataTable.get(10210)).intValue();

            // Until the bookmark's page appears in the output, nothing more happens; the next
            // chunk tries again.
            if (mCurrentScreenIndex == -1) {
                int currentIndex = mPartialSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
                if (currentIndex < 0) {
                    return;
                }
                mCurrentScreenIndex = currentIndex;
                mPreScreenIndex = mCurrentScreenIndex;
            }

            // With the requested next file now paging, layout resumes at that file. If instead a
            // need-LDF request was parked by mDrawEventHandler, that page is laid out.
            if (mPartialPagingNextFile && mDonePartialPagingNextFile) {
                if (mLayoutThread != null) {
                    mLayoutThread.startLayoutAtFile(mPartialNextFileIndex, false, _probation, _end_file_index, _end_para_index);
                }
                mPartialPagingNextFile = false;
                mDonePartialPagingNextFile = false;
                mPartialDraw = true;
            } else if (mNeedLdfState) {
                layoutBook(mNeedLdfScreenIndex, false);
                mNeedLdfState = false;
                mNeedLdfScreenIndex = 0;
                mPartialDraw = true;
            }

            if (!mPartialDraw) {
                refreshViewGroupEdge();
                int viewGroupScreenIndex = getViewGroupScreenIndexFromRealScreen(mCurrentScreenIndex);
                dispatchEvent(10160,
                        WKEvents.paramBuilder()
                                .add(10060, mPartialScreenCount)
                                .add(10020, viewGroupScreenIndex)
                                .build()
                        , true);
                mPartialDraw = true;
            }
        }
    }

    /**
     * Turns a paging chunk's start and end positions into bookmarks. In normal mode the chunk is
     * saved, and either a false return or an onFail callback reports 10120. In fragment mode the
     * chunk is kept in memory for reConstructFullPageSdf.
     */
    private void handleFullPagingSdfoutputEvent(int eventId, Hashtable<Object, Object> dataTable) {
        if (mBookUri == null || mLayoutStorage == null) {
            return;
        }

        WKBookmark startBookmark = new WKBookmark(mBookUri,
                (Integer) dataTable.get(10160),
                (Integer) dataTable.get(10230),
                (Integer) dataTable.get(10400));
        WKBookmark endBookmark = new WKBookmark(mBookUri,
                (Integer) dataTable.get(10260),
                (Integer) dataTable.get(10270),
                (Integer) dataTable.get(10410));

        if (!mFragmentFullPagingState) {
            boolean ret = mLayoutStorage.saveSdf(
                    startBookmark, endBookmark, mLayoutStyle, (Integer) dataTable.get(10420),
                    (Integer) dataTable.get(10210), (String) dataTable.get(10390),
                    (Integer) dataTable.get(10040),
                    (Integer) dataTable.get(10430), false, true, new ICallback() {
                        @Override
                        public void onSuccess(int errcode, Object data) {

                        }

                        @Override
                        public void onFail(int errcode, Object data) {
                            dispatchEvent(10120,
                                    WKEvents.paramBuilder()
                                            .add(10090, -1)
                                            .add(10100, -1)
                                            .add(10110, -1).build()
                            );
                        }
                    }, false);

            if (!ret) {
                dispatchEvent(10120,
                        WKEvents.paramBuilder()
                                .add(10090, -1)
                                .add(10100, -1)
                                .add(10110, -1).build()
                );
            }
        } else {
            WKFragmentSDFInfo sdfInfo = new WKFragmentSDFInfo(startBookmark, endBookmark,
                    (Integer) dataTable.get(10420),
                    (Integer) dataTable.get(10210),
                    (String) dataTable.get(10390),
                    (Integer) dataTable.get(10040));

            mWKFragmentSDFInfoArray.add(sdfInfo);
        }
    }

    /************************** 排版&绘制 相关函数 开始 ********************************/
    public void layoutBook(int screenIndex, boolean fontChange) {
        // 投放到专用线程执行，以确保Handler响应
        final int pageIndex = screenIndex;
        // The arguments are copied into finals for the posted runnable. On the handler thread the
        // page becomes the current layouting page. A running layout thread is redirected there, or
        // left as is if the page has no cached SDF entry; otherwise a new layout thread starts at
        // that page.
        final boolean isFontChange = fontChange;

        getPrivateHandler().post(new Runnable() {
            @Override
            public void run() {
                mCurrentLayoutingScreenIndex = pageIndex;
                if (mLayoutThread != null && mLayoutThread.isLayouting()) {
                    WKSdfPage sdfPage = getSdfPageInfoByPageNum(pageIndex, mFullPagingCompleted);
                    if (sdfPage != null) {
                        mLayoutThread.startLayoutFromPage(sdfPage, isFontChange, _probation, _end_file_index, _end_para_index);
                    }
                } else {
                    startLayoutThreadAsync(pageIndex);
                }
            }
        });
    }

    /**
     * Runs on the private handler. Replaces the layout thread with one starting at screenIndex and
     * installs a fresh listener for it. Nothing starts if open() inputs are missing or the page's
     * SDF entry is unknown.
     */
    private void startLayoutThreadAsync(int screenIndex) {
        // cancel previous.
        cancelLayoutThread();
        mlayoutEventHandler = new EventHandler() {
            @Override
            public void onEvent(int eventId, Object data) {
                if (data != null) {
                    // 提取出事件参数
                    Hashtable<Object, Object> dataTable = (Hashtable<Object, Object>) data;
                    if (10050 == eventId) {
                        handleLdfOutput(eventId, dataTable);
                    } else if (10130 == eventId) {
                        LogUtils.e("zhangsan", "zhangsan lackofile need download");
                        dispatchEvent(eventId, data, false);
                    } else if (10131 == eventId) {
                        dispatchEvent(eventId, data, true);
                    } else if (10143 == eventId) {
                        // Layout reached the end of its file. If the next file's pages are known
                        // (full index, or cached in the window), layout continues there once the
                        // file is loaded; otherwise 10130 asks for the file. If the pages are not
                        // known, partial paging of that file starts now, or is deferred to
                        // handlePartialPagingBookCompeleted while the current file still pages.
                        int nextFileIndex = (Integer) dataTable.get(10040);
                        LogUtils.e("zhangsan", "zhangsan WKEvents.needNextBookFileLayout nextFileIndex = " + nextFileIndex);
                        if (nextFileIndex < mBookFiles.length) {
                            boolean nextFileHaveBeing = false;
                            if (mFullPagingCompleted) {
                                nextFileHaveBeing = true;
                            } else if (mPartialSdfCacheManager != null && mPartialSdfCacheManager.haveCacheSpecialFile(nextFileIndex)) {
                                nextFileHaveBeing = true;
                            }
                            if (nextFileHaveBeing) {
                                // 文件未下载
                                if (!isSpecialFileExists(nextFileIndex)) {
                                    dispatchEvent(10130,
                                            WKEvents.paramBuilder()
                                                    .add(10010, mBookUri)
                                                    .add(10160, nextFileIndex)
                                                    .add(10040, nextFileIndex)
                                                    .add(10080, ReaderConsts.bufferSize)
                                                    .add(10520, 1)
                                                    .build());
                                } else {// layout next file.
                                    if (mLayoutThread != null) {
                                        mLayoutThread.startLayoutAtFile(nextFileIndex, false, _probation, _end_file_index, _end_para_index);
                                    }
                                }
                            } else {// 下一文件粗排
                                mPartialPagingNextFile = true;
                                mPartialNextFileIndex = (Integer) dataTable.get(10040);
                                if (mPartialPagingCompleted) {// 当前文件粗排已经完成
                                    mDonePartialPagingNextFile = true;
                                    mFileOffset = mPartialNextFileIndex;
                                    continueNextFilePaging();
                                } else {// 当前文件还在粗排中
                                    mDonePartialPagingNextFile = false;
                                }
                            }
                        }
                    }
                }
            }
        };

        // check to start
        if (mApplicationContext == null || mBookUri == null || mLayoutStyle == null ||
                mCssFile == null || mGeneralStyleFile == null || mBookFiles == null ||
                mReadContentListener == null) {
            return;
        }

        createLayoutThread();
        if (mLayoutThread != null) {
            WKSdfPage sdfPage = getSdfPageInfoByPageNum(screenIndex, mFullPagingCompleted);
            if (sdfPage == null) {// sdfPage为null，不开始
                showLog(String.format("startLayoutThreadAsync: mLayoutThread.start(), sdfPage is: %s", "null"));
            } else if (mLayoutThread != null) {
                mLayoutThread.setStartPage(sdfPage, _probation, _end_file_index, _end_para_index);
                mLayoutThread.startLayout(false);
            }
        }
    }

    /**
     * Receives a layout result and ends the pre-analysis wait. A missing LDF or negative file
     * clears the parked state and marks assignment done. While draw() is inside the engine or a
     * backward insert is pending, the result is parked in the mPreAssign fields for draw() to
     * apply. Otherwise it is assigned at once.
     */
    protected void handleLdfOutput(int eventId, Hashtable<Object, Object> dataTable) {
        showLog(String.format("handleLdfOutput: get Ldf, mCurrentScreenIndex is: %s", mCurrentScreenIndex));

        if (mDrawEngineInterface == null || mLayoutStyle == null ||
                mLayoutThread == null) {
            return;
        }
        LogUtils.e("zhangsan", "zhangsan handleLdfOutput");
        preNeedAnalysisPaging = false;
        final int fileIndex = (Integer) dataTable.get(10160);
        final String ldfData = (String) dataTable.get(10290);
        boolean needRefresh = (Boolean) dataTable.get(10440);
        if (fileIndex < 0 || ldfData == null) {// ldf没有找到，只要还在同一文件就需要直接绘制
            mPreAssignLdfFileIndex = -1;
            mPreAssignLdfContent = null;
            mPreLayoutingScreenIndex = -1;
            mAssignLdfText = true;
        } else if (mPageDrawing || needInsertPreLDF) {
            mPreAssignLdfFileIndex = fileIndex;
            mPreAssignLdfParaIndex = (Integer) dataTable.get(10230);
            mPreAssignLdfWordIndex = (Integer) dataTable.get(10240);
            mPreAssignLdfEndFileIndex = (Integer) dataTable.get(10260);
            mPreAssignLdfEndParaIndex = (Integer) dataTable.get(10270);
            mPreAssignLdfEndWordIndex = (Integer) dataTable.get(10280);

            mPreAssignLdfContent = ldfData;
            mPreLayoutingScreenIndex = mCurrentLayoutingScreenIndex;
            mPreLdfNeedRefresh = needRefresh;
            mAssignLdfText = false;
            dispatchEvent(10180,
                    WKEvents.paramBuilder()
                            .add(10450, false)
                            .add(10451, true)
                            .build()
                    , true);
        } else {
            handleLdfAssign(fileIndex, mCurrentLayoutingScreenIndex, ldfData, needRefresh,
                    (Integer) dataTable.get(10230),
                    (Integer) dataTable.get(10240), (Integer) dataTable.get(10260),
                    (Integer) dataTable.get(10270), (Integer) dataTable.get(10280));
        }
    }

    /**
     * Multi-file types 0 and 3 check each file in order, dispatch 10130 for the first one not
     * loaded and return false; a missing listener counts as loaded. Other types treat the book as
     * one file and ask about index 0 with an empty name.
     */
    public boolean allExists() {
        if (mBookFiles == null) {
            return false;
        }
        if (mFileType == 0 || mFileType == 3) {// 文件1-n
            for (int i = 0; i < mBookFiles.length; i++) {
                String file = mBookFiles[i];
                if (mReadContentListener != null &&
                        !mReadContentListener.isChapterLoaded(i, file)) {// 需要检测文件
                    dispatchEvent(10130,
                            WKEvents.paramBuilder()
                                    .add(10010, mBookUri)
                                    .add(10160, i)
                                    .add(10040, i)
                                    .add(10080, ReaderConsts.bufferSize)
                                    .add(10520, 1)
                                    .build());
                    return false;
                }
            }
        } else {// 书籍1个文件
            if (mReadContentListener != null) {
                return mReadContentListener.isChapterLoaded(0, "");
            }
            return true;
        }
        return true;
    }

    /**
     * Draws a view-group page. Returns false without drawing when the engine is gone, the canvas
     * is null or getDrawReadyState rejects the page. A parked LDF is applied first, through the
     * pre-analysis path when one is active. mPageDrawing brackets the engine call, so results
     * arriving meanwhile are parked. A pending highlight for this page is drawn once.
     */
    public boolean draw(int wantPage, Canvas canvas, Point offset) {
        showLog(String.format("Draw(): screenIndex is: %s", wantPage));
        if (mDrawEngineInterface == null) {
            return false;
        }

        if (canvas == null) {
            return false;
        }

        if (!getDrawReadyState(wantPage)) {
            return false;
        } else {
            if (preAnalysisLayout) {
                if (!mAssignLdfText && mPreAssignLdfContent != null && mPreAssignLdfFileIndex != -1 && mPreLayoutingScreenIndex != -1) {
                    LogUtils.e("zhangsan", "zhangsan after drawpage assign ldf");
                    resetDrawEngineForPreAnalysis(mPreAssignLdfFileIndex, mPreLayoutingScreenIndex, mPreAssignLdfContent);
                }
            } else {
                if (!mAssignLdfText && mPreAssignLdfContent != null && mPreAssignLdfFileIndex != -1 && mPreLayoutingScreenIndex != -1) {
                    LogUtils.e("zhangsan", "zhangsan after draw handleLdfAssign");
                    handleLdfAssign(mPreAssignLdfFileIndex, mPreLayoutingScreenIndex, mPreAssignLdfContent, mPreLdfNeedRefresh,
                            mPreAssignLdfParaIndex, mPreAssignLdfWordIndex, mPreAssignLdfEndFileIndex, mPreAssignLdfEndParaIndex, mPreAssignLdfEndWordIndex);
                }
            }

            int realScreenIndex = getRealScreenIndexFromViewGroup(wantPage);
            mPageDrawing = true;
            boolean drawSucess = mDrawEngineInterface.draw(realScreenIndex, canvas, offset);
            LogUtils.e("zhangsan", "zhangsan draw screenindex = " + realScreenIndex + " viewscreenIndex = " + wantPage + " drawSuccess = " + drawSucess);
            mPageDrawing = false;
            if (mDrawRetrievalState && wantPage == mDrawRetrievalPageIndex &&
                    mRetrievalBeginPos != null && mRetrievalEndPos != null) {
                mDrawRetrievalState = false;
                mDrawEngineInterface.drawRetrieval(realScreenIndex, mRetrievalBeginPos.getFileIndex(),
                        mRetrievalBeginPos.getParagraphIndex(), mRetrievalBeginPos.getWordIndex(),
                        mRetrievalEndPos.getFileIndex(), mRetrievalEndPos.getParagraphIndex(),
                        mRetrievalEndPos.getWordIndex());
            }
            return drawSucess;
        }
    }

    public void startFullPagingThreadFromUI() {
        if ((mLayoutType == 0 || mLayoutType == 3) && !mFullPaginging && !mFullPagingCompleted) {
            startFullPagingThread();
        }
    }

    /************************** 排版&绘制 相关函数 结束 ********************************/

    private void showLog(String msg) {
    }

    /************************** 实用接口 开始 ********************************/
    // 清除所有版本
    public void remove(String bookUri) {
        mLayoutStorage.clearBook(bookUri);
    }

    // 重命名制定文件。
    public boolean renameAndDelete(String bookUri) {
        return mLayoutStorage.deleteBook(bookUri);
    }

    public WKBookmark getCurrentBookmark() {
        return mCurrentBookmark;
    }

    // 提取指定页面的书签
    public WKBookmark bookmarkFrom(int screenIndex, boolean entireBook) {
        // Returns null when no book is open, the engine is gone or the page maps below real 0. For
        // the current page with entireBook false, it returns a new copy of mCurrentBookmark, so
        // callers cannot change the stored one through it; otherwise the engine builds the
        // bookmark.
        WKBookmark wkBookmark = null;
        if (mBookUri != null && mDrawEngineInterface != null) {
            int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
            if (realScreenIndex >= 0) {
                if (realScreenIndex == mCurrentScreenIndex && !entireBook && mCurrentBookmark != null) {// 直接返回当前页面书签
                    wkBookmark = new WKBookmark(mCurrentBookmark.mBookUri,
                            mCurrentBookmark.mFileIndex, mCurrentBookmark.mParagraphIndex,
                            mCurrentBookmark.mWordIndex);
                } else {
                    wkBookmark = mDrawEngineInterface.bookmarkFrom(mBookUri, realScreenIndex, entireBook);
                }
            }
        }
        return wkBookmark;
    }

    /**
     * The page-level note and selection methods share one pattern: convert the view-group page to
     * a real page, return false when the engine is gone, and otherwise delegate and return true
     * whatever the engine does.
     */
    public boolean startRenderingNote(int screenIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.startRenderingNote(realScreenIndex);
        return true;
    }

    public boolean startRenderingThink(int screenIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.startRenderingNote(realScreenIndex);
        return true;
    }

    public boolean addPageNotationsFromDB(int screenIndex, int type, int lengthGetNotations, int[] ids,
                                          int[] codes, boolean[] love) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.addPageNotationsFromDB(realScreenIndex, type, lengthGetNotations, ids,
                codes, love);
        return true;
    }

    public boolean startNoteWithPoint(int screenIndex, int x0, int y0, int showPicture) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.startNoteWithPoint(realScreenIndex, x0, y0, showPicture);
        return true;
    }

    public boolean changeNoteTail(int screenIndex, int x0, int y0) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.changeNoteTail(realScreenIndex, x0, y0);
        return true;
    }

    public boolean endNoteTail(boolean isValid, int screenIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.endNoteTail(isValid, realScreenIndex);
        return true;
    }

    public boolean startSelectWithPoint(int screenIndex, int x, int y) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.startSelectWithPoint(realScreenIndex, x, y, true);
        return true;
    }

    public boolean changeSelectTail(int screenIndex, int x, int y) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.changeSelectTail(realScreenIndex, x, y);
        return true;
    }

    public boolean changeSelectHead(int screenIndex, int x, int y) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.changeSelectHead(realScreenIndex, x, y);
        return true;
    }

    public boolean endSelect(int screenIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.endSelect(realScreenIndex);
        return true;
    }

    public boolean changeHasCustomStr(boolean ismove, int point_x, int screenIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.changeHasCustomStr(ismove, point_x, realScreenIndex);
        return true;
    }

    /**
     * Acts on the engine's current selection, so no page conversion is needed.
     */
    public boolean createNoteFromSelect(int type, boolean fetchResources) {
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.createNoteFromSelect(type, fetchResources);
        return true;
    }

    public String getSelectionContent() {
        if (mDrawEngineInterface == null) {
            return null;
        }
        return mDrawEngineInterface.getSelectionContent();
    }

    public boolean deleteNote(int noteId, int screenIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mDrawEngineInterface == null) {
            return false;
        }
        mDrawEngineInterface.deleteNote(noteId, realScreenIndex);
        return true;
    }

    public boolean getCompleted() {
        return mFullPagingCompleted;
    }

    /**
     * Called when the view settles on a page. Returns false when the page cannot be shown yet,
     * either because a reload was started or because the page is refused; otherwise true.
     * bookStatus true reads the position from the full cache and false from the partial window.
     */
    public boolean setCurrentScreen(int screenIndex, boolean bookStatus) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        // While no LDF is assigned and no pre-analysis runs, a page below mSwapBeginScreenIndex
        // and above mSwapEndScreenIndex is refused.
        if (!mAssignLdfText && !preAnalysisLayout) {
            if (mSwapBeginScreenIndex > realScreenIndex && realScreenIndex > mSwapEndScreenIndex) {
                LogUtils.e("zhangsan", "zhangsan setCurrentScreen1 mAssignLdfText = " + mAssignLdfText + " preAnalysisLayout = " + preAnalysisLayout);
                return false;
            }
        }
        // After full paging completes, pages stay refused until handleLdfAssign has replaced the
        // LDF that was assigned under partial numbering.
        if ((mLayoutType == 0 || mLayoutType == 3) && mFullPagingCompleted && mPreAssignPartialLdfText) {
            LogUtils.e("zhangsan", "zhangsan setCurrentScreen2");
            return false;
        }
        WKBookmark end = null;
        mPreScreenIndex = mCurrentScreenIndex;
        mCurrentScreenIndex = realScreenIndex;
        if (mCurrentScreenIndex < 0) {
            mCurrentScreenIndex = 0;
        }

        if (mPartialSdfCacheManager != null && !bookStatus) {
            // Turning before the engine's range pages the file before the bookmark's. At file 0
            // there is nothing earlier, so true is returned. An offset past the end is pulled back
            // to the last file, or to the one before it when the last is a pay file.
            if (realScreenIndex < mSwapBeginScreenIndex) {
                mFileOffset = mCurrentBookmark.mFileIndex - 1;
                if (mFileOffset < 0) {
                    mFileOffset = 0;
                    return true;
                }

                if (mFileOffset >= mBookFiles.length) {
                    mFileOffset = mBookFiles.length - 1;
                    if (mBookFiles[mFileOffset].endsWith(FILE_NAME_PAY)) {
                        mFileOffset -= 1;
                    }
                }
                if (mLayoutState == 1) {
                    reInitPartialPagingAndLayout();
                    startPartialPagingThread();
                } else {
                    reInitPartialPagingAndLayout();
                    startPartialPagingThread();
                }
                LogUtils.e("zhangsan", "zhangsan setCurrentScreen3 mFileOffset = " + mFileOffset + " mCurrentBookmark.mFileIndex = " + mCurrentBookmark.mFileIndex + " page = " + realScreenIndex);
                return false;//排版结束后会再次通知复制，外部不要
            } else if (realScreenIndex >= mPartialSdfCacheManager.getAllPageCount()) {
                mFileOffset++;
                if (mFileOffset >= mBookFiles.length) {
                    mFileOffset = mBookFiles.length - 1;
                    return true;
                }
                if (mLayoutType == 1) {
                    reInitPartialPagingAndLayout();
                }
                startPartialPagingThread();
                LogUtils.e("zhangsan", "zhangsan setCurrentScreen4 page = " + realScreenIndex + " mPartialSdfCacheManager.getAllPageCount() = " + mPartialSdfCacheManager.getAllPageCount() + " mFileOffset = " + mFileOffset);
                return false;
            }

            // Otherwise the cached page gives the new start bookmark and its end, which the reader
            // listener receives. end stays null if the page is not cached.
            WKSdfPage sdfPage = mPartialSdfCacheManager.getSdfPage(realScreenIndex);
            if (sdfPage != null) {
                mCurrentBookmark = new WKBookmark(mBookUri, sdfPage.getStartFileIndex(),
                        sdfPage.getStartParagraphIndex(), sdfPage.getStartCharIndex());
                end = new WKBookmark(mBookUri, sdfPage.getEndFileIndex(),
                        sdfPage.getEndParagraphIndex(), sdfPage.getEndCharIndex());
            }
        } else if (mSdfCacheManager != null && bookStatus) {

            WKSdfPage sdfPage = mSdfCacheManager.getSdfPage(realScreenIndex);
            if (sdfPage != null) {
                mCurrentBookmark = new WKBookmark(mBookUri, sdfPage.getStartFileIndex(),
                        sdfPage.getStartParagraphIndex(), sdfPage.getStartCharIndex());
                end = new WKBookmark(mBookUri, sdfPage.getEndFileIndex(),
                        sdfPage.getEndParagraphIndex(), sdfPage.getEndCharIndex());
            }
        }
        if (BDReaderActivity.getReaderListener() != null) {
            BDReaderActivity.getReaderListener().onCurrentPageChanged(mCurrentBookmark, end);
        }
        return true;
    }

    /**
     * Rewinds an idle partial thread to mFileOffset, or cancels a busy one so the next start
     * creates it anew. Then it empties the partial window and resets layout.
     */
    public void reInitPartialPagingAndLayout() {
        if (mPartialPagingThread != null && mPartialPagingThread.isIdle()) {
            mPartialPagingThread.resetLayout(mFileOffset, _probation, _end_file_index, _end_para_index);
        } else {
            cancelPartialPagingThread();
        }
        if (mPartialSdfCacheManager != null) {
            mPartialSdfCacheManager.cleanCache();
            mPartialPagingPrePageNum = 0;
        }
        mPartialScreenCount = 0;

        reInitLayout();
    }

    /**
     * Moves the layout thread to mFileOffset, creating one if none is running. It then forgets the
     * current page and flags both engines for reInit at the next LDF assignment.
     */
    private void reInitLayout() {
        if (mLayoutThread != null) {
            waitLayoutThreadCanRuning();
            mLayoutThread.resetAtFile(mFileOffset);
        }
        mCurrentScreenIndex = -1;
        mPreScreenIndex = -1;

        mNeedReinitDrawEngineInterface = true;
    }

    /**
     * For full-layout types, starts full paging once allExists confirms every file and no full
     * paging start is pending.
     */
    public void fileAllReady(String bookUri) {
        if (mBookUri != null && (mLayoutType == 0 || mLayoutType == 3)) {
            if (allExists() && !mFullPaginging) {
                startFullPagingThread();
            }
        }
    }

    public void filePreparedError() {
        if (mLayoutThread != null) {
            mLayoutThread.flushAndStop();
        }
    }

    /**
     * Resumes work after a file arrives. Out-of-range indexes are ignored. A null path stops
     * layout unless the file is a chapter-buy page, which proceeds without a path. With full
     * paging done, a running layout continues at that file; otherwise partial paging restarts only
     * if it had stopped for a missing file.
     */
    public void filePrepared(String bookUri, String filePath, int fileIndex, int UID) {
        if (mBookFiles == null || fileIndex < 0 || fileIndex >= mBookFiles.length) {
            return;
        }
        LogUtils.e("zhangsan", "zhangsan filePrepared ok");
        boolean payFLag = false;
        if (!TextUtils.isEmpty(mBookFiles[fileIndex])) {
            payFLag = mBookFiles[fileIndex].endsWith(FILE_NAME_CHAPTERBUY);
        }

        if (filePath == null && !payFLag) {//返回地址为空，认为下载失败，不进行排版
            if (mLayoutThread != null) {
                mLayoutThread.flushAndStop();
            }
            return;
        }

        if (mFullPagingCompleted) {
            if (mLayoutThread != null && mLayoutThread.isLayouting()) {
                mLayoutThread.startLayoutAtFile(fileIndex, false, _probation, _end_file_index, _end_para_index);
            }

        } else {
            if (mpartialPagingLackOfFile) {
                startPartialPagingThread();
            }
        }
    }

    /**
     * In layout state 1 only, sends 10180 with both flags false; other states ignore the failure.
     */
    public void filePreparedFail(String bookUri, String filePath, int fileIndex, int UID) {
        if (mLayoutState == 1) {
            LogUtils.e("zhangsan", "zhangsan filePreparedFail hideprogressBar");
            dispatchEvent(10180,
                    WKEvents.paramBuilder()
                            .add(10450, false)
                            .add(10451, false)
                            .build()
                    , true);
        }
    }

    /**
     * Looks the bookmark up in the full cache once full paging is complete, otherwise in the
     * partial window. The result is a real page index, not a view-group number, and stays -1 for a
     * null bookmark or a missing cache.
     */
    public int screenIndexFrom(WKBookmark bookmark) {
        int pageIndex = -1;
        if (bookmark != null) {
            if (mFullPagingCompleted) {
                if (mSdfCacheManager != null) {
                    pageIndex = mSdfCacheManager.screenIndexOfBookmark(bookmark);
                }
            } else {
                if (mPartialSdfCacheManager != null) {
                    pageIndex = mPartialSdfCacheManager.screenIndexOfBookmark(bookmark);
                }
            }
        }
        return pageIndex;
    }

    /**
     * Converts the view-group page, then asks whichever cache is active for the page's start
     * position; null if that cache does not exist.
     */
    public WKBookmark startBookmarkFrom(int screenIndex) {
        WKBookmark bookmark = null;
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        if (mFullPagingCompleted) {
            if (mSdfCacheManager != null) {
                bookmark = mSdfCacheManager.startBookMarkOfPage(realScreenIndex);
            }
        } else {
            if (mPartialSdfCacheManager != null) {
                bookmark = mPartialSdfCacheManager.startBookMarkOfPage(realScreenIndex);
            }
        }
        return bookmark;
    }

    public WKBookmark endBookmarkFrom(int screenIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(screenIndex);
        WKBookmark bookmark = null;
        if (mFullPagingCompleted) {
            if (mSdfCacheManager != null) {
                bookmark = mSdfCacheManager.endBookMarkOfPage(realScreenIndex);
            }
        } else {
            if (mPartialSdfCacheManager != null) {
                bookmark = mPartialSdfCacheManager.endBookMarkOfPage(realScreenIndex);
            }
        }
        return bookmark;
    }

    /**
     * An index at or past the file count reports false. Multi-file types ask the listener about
     * that file by name, and other types pass the index with an empty name. With no listener the
     * file counts as present.
     */
    public boolean isSpecialFileExists(int fileIndex) {
        if (mBookFiles != null && fileIndex < mBookFiles.length) {
            if ((mFileType == 0 || mFileType == 3)) {// 文件1-n
                String file = mBookFiles[fileIndex];
                if (mReadContentListener != null &&
                        !mReadContentListener.isChapterLoaded(fileIndex, file)) {// 需要检测文件
                    return false;
                }
                return true;
            } else {// 书籍1个文件
                if (mReadContentListener != null) {
                    return mReadContentListener.isChapterLoaded(fileIndex, "");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Makes sure the bookmark's pages are cached. Partial types return true if already cached, or
     * else the result of loading the bookmark's file. Full types, only when fullPaging is true,
     * load the stored file holding the bookmark if it is not current and then return true even if
     * that load failed. Otherwise false.
     */
    public boolean swapSdfCacheByBookmark(WKBookmark bookmark, boolean fullPaging) {
        boolean bSwap = false;
        if (mLayoutType != 0 && mLayoutType != 3) {  //粗排
            if (mPartialSdfCacheManager != null) {
                bSwap = mPartialSdfCacheManager.isValidateBookmarkInCache(bookmark);
                if (!bSwap) {
                    bSwap = loadSdfToCache(bookmark.mFileIndex, fullPaging);
                }
            }
        } else if (fullPaging && mSdfCacheManager != null) { //如果是图书
            boolean pageCache = mSdfCacheManager.isValidateBookmarkInCache(bookmark);
            if (!pageCache) {
                int fileIndex = mSdfCacheManager.sdfFileIndexOfBookmark(bookmark);
                if (fileIndex >= 0 && fileIndex != mSdfCacheManager.getCurrentSdfFileIndex()) {
                    loadSdfToCache(fileIndex, fullPaging);
                }
            }
            bSwap = true;
        }
        return bSwap;
    }

    /**
     * Full cache only: finds the stored file holding page startIndex and loads it unless it is
     * current. Requests with fullPaging false do nothing.
     */
    public void loadSdfCacheByPage(int startIndex, boolean fullPaging) {
        if (fullPaging && mSdfCacheManager != null) {
            int fileIndex = mSdfCacheManager.sdfFileIndexOfPage(startIndex);
            if (fileIndex >= 0 && fileIndex != mSdfCacheManager.getCurrentSdfFileIndex()) {
                loadSdfToCache(fileIndex, fullPaging);
            }
        }
    }

    /**
     * Expects mSdfCacheManager when fullPaging is true. Loads the page's stored file only when the
     * page lies outside the current one.
     */
    public void swapSdfCacheByPage(int pageIndex, boolean fullPaging) {
        if (fullPaging) {
            boolean validatePageNum = mSdfCacheManager.isValidatePageNumInSdfFile(pageIndex);
            if (!validatePageNum) {
                loadSdfCacheByPage(pageIndex, fullPaging);
            }
        }
    }

    /**
     * Returns the SDF entry for a real page, loading the right stored file first in full mode. The
     * full branch expects mSdfCacheManager to exist; the partial branch returns null when there is
     * no window.
     */
    public WKSdfPage getSdfPageInfoByPageNum(int screenIndex, boolean fullpaging) {
        WKSdfPage sdfPage = null;
        if (fullpaging) {
            boolean validatePageNum = mSdfCacheManager.isValidatePageNumInSdfFile(screenIndex);
            if (!validatePageNum) {
                loadSdfCacheByPage(screenIndex, fullpaging);
            }
            sdfPage = mSdfCacheManager.getSdfPage(screenIndex);
        } else {
            if (mPartialSdfCacheManager != null) {
                sdfPage = mPartialSdfCacheManager.getSdfPage(screenIndex);
            }
        }
        return sdfPage;
    }

    public LayoutEngineInterface getCodeEngineInterface() {
        return mCodeDrawLayoutEngineInterface;
    }

    /**
     * Type 1 does not continue into following files here. Other types, while full paging is
     * unfinished, drop the stored one-chapter SDF so the next chapter starts empty, then resume
     * partial paging from mFileOffset.
     */
    private void continueNextFilePaging() {
        if (mLayoutType != 1) {  //快速版本排版不复用
            if (!mFullPagingCompleted) {
                if (mPartialSdfCacheManager != null) {
                    mPartialSdfCacheManager.cleanOneCharpterSdfCache();
                }
                startPartialPagingThread();
            }
        }
    }

    /**
     * Handles event 10142 from the partial thread. Before full paging is complete, paging
     * continues at the reported file if that index is inside the book.
     */
    private void handlePartialPagingNextFile(int eventId, Hashtable<Object, Object> dataTable) {
        if (!mFullPagingCompleted) {// 未精排情况才可以继续粗排后一章
            int nextFileIndex = (Integer) dataTable.get(10040);
            if (nextFileIndex < mBookFiles.length) {
                mFileOffset = nextFileIndex;
                startPartialPagingThread();
            }
        }
    }

    /**
     * Marking completion moves the offset back to file 0 and empties the partial window, since
     * page numbers then come from the full index.
     */
    public void setFullPagingCompletedState(boolean completed) {
        mFullPagingCompleted = completed;
        // 完成精细排版，清理版本缓存信息，修改偏移量到起点
        if (mFullPagingCompleted) {
            mFileOffset = 0;
            if (mPartialSdfCacheManager != null) {
                mPartialSdfCacheManager.cleanCache();
                mPartialPagingPrePageNum = 0;
            }
        }
    }

    /**
     * Tests whether a page, from its start position (first argument) to its end (second), overlaps
     * the LDF section, comparing file, then paragraph, then word. It is out of range when the page
     * ends before the section begins or starts after it ends. With a section on file 3, paragraphs
     * 10-40, a page ending at file 3 paragraph 8 gives false and one ending at paragraph 12 gives
     * true.
     */
    private boolean bookmarkInLdfSection(WKBookmark preAssignLdfBookmark, WKBookmark newRequestBookmark,
                                         int beginFileIndex, int beginParaIndex, int beginWordIndex, int endFileIndex,
                                         int endParaIndex, int endWordIndex) {
        boolean inRange = false;
        int preassignFileIndex = preAssignLdfBookmark.mFileIndex;
        int preassignParaIndex = preAssignLdfBookmark.mParagraphIndex;
        int preassignWordIndex = preAssignLdfBookmark.mWordIndex;
        int requestFileIndex = newRequestBookmark.mFileIndex;
        int requestParaIndex = newRequestBookmark.mParagraphIndex;
        int requestWordIndex = newRequestBookmark.mWordIndex;
        if (requestFileIndex < beginFileIndex || preassignFileIndex > endFileIndex) {
            inRange = false;
        } else if (requestFileIndex == beginFileIndex && requestParaIndex < beginParaIndex) {
            inRange = false;
        } else if (preassignFileIndex == endFileIndex && preassignParaIndex > endParaIndex) {
            inRange = false;
        } else if (requestFileIndex == beginFileIndex && requestParaIndex == beginParaIndex && requestWordIndex < beginWordIndex) {
            inRange = false;
        } else if (preassignFileIndex == endFileIndex && preassignParaIndex == endParaIndex && preassignWordIndex > endWordIndex) {
            inRange = false;
        } else {
            inRange = true;
        }

        return inRange;
    }

    /**
     * Does not block. If no layout thread is running, it discards any idle one and creates a new,
     * unstarted thread, so the callers' resetAtFile has a live thread to act on.
     */
    public void waitLayoutThreadCanRuning() {
        if (mLayoutThread == null || !mLayoutThread.isLayouting()) {
            cancelLayoutThread();
            createLayoutThread();
        }
    }

    /**
     * 当前页面的排版数据和即将要翻页的数据都准备好才算ready
     */
    public boolean ldfReady(int pageIndex) {
        // Only the page right after or right before the previous page is checked; any other page
        // reports ready. In partial mode the count excludes pages prepended by the current
        // pre-analysis until their LDF is assigned.
        boolean ldfReady = true;//ldf is ready
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        int pageCount = mFullPagingCompleted ? mFullScreenCount : mPartialScreenCount - preFilePagingPageCount;
        if (realScreenIndex == mPreScreenIndex + 1) { //next page
            if (mSwapEndScreenIndex == -1) {
                ldfReady = false;
            } else if (mSwapEndScreenIndex - mCurrentScreenIndex <= 2) {//是否需要预加载，当前页与ldf最后一页的差值小于等于2，那么认为需要进行预加载
                // Example: current page 20 with the engine range ending at 22 is within 2 pages,
                // and with 30 pages known page 23 exists, so a new LDF is needed and the result is
                // false. At the window's end the answer instead depends on whether the paging
                // file, or the one before a pay file, is already covered by mAssignLdfFileIndex.
                if (pageCount > mSwapEndScreenIndex + 1) {
                    ldfReady = false;
                } else if (mFileOffset < mBookFiles.length) {
                    int fileOffset = mFileOffset;
                    if (mBookFiles[mFileOffset].endsWith(FILE_NAME_PAY)) fileOffset = mFileOffset - 1;
                    if (fileOffset <= mAssignLdfFileIndex) {// 排版文件未超过已赋值ldf的最后文件，认为ldf已加载好
                        ldfReady = true;
                    } else {
                        ldfReady = false;
                    }
                }
            }
        } else if (realScreenIndex + 1 == mPreScreenIndex) {
            // Going back, the page is ready at the very start of the book, when more than 2 pages
            // remain before the range start, or when a parked LDF exists and exactly one page
            // remains; otherwise it is not ready.
            if (mSwapBeginScreenIndex == -1) {
                ldfReady = false;
            } else if ((mSwapBeginScreenIndex == 0 && preAnalysisPagingFileIndex == 0) || mCurrentScreenIndex - mSwapBeginScreenIndex > 2) {
                ldfReady = true;
            } else if (!mAssignLdfText && mPreAssignLdfContent != null && mPreAssignLdfFileIndex != -1 && mPreLayoutingScreenIndex != -1 && (mCurrentScreenIndex - mSwapBeginScreenIndex == 1)) {
                ldfReady = true;
            } else {
                ldfReady = false;
            }
        }

        return ldfReady;
    }

    /**
     * Asks the engine about the real page; a page before real 0 or a missing engine gives false.
     */
    public boolean InLDFSwap(int pageIndex) {
        boolean InLdfSwap = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0 && mDrawEngineInterface != null) {
            InLdfSwap = mDrawEngineInterface.InLDFSwap(realScreenIndex);
        }

        return InLdfSwap;
    }

    /**
     * True only for the last known page: the last page of the full count once complete, otherwise
     * of the partial window.
     */
    public boolean lastPageScreen(int pageIndex) {
        boolean lastPage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            int pageCount = mFullPagingCompleted ? mFullScreenCount : mPartialScreenCount;
            if (realScreenIndex == pageCount - 1) {
                lastPage = true;
            }
        }
        return lastPage;
    }

    /**
     * Also requires the engine to place that page in the book's last file.
     */
    public boolean lastPageScreenOfFullBook(int pageIndex) {
        boolean lastPage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            int pageCount = mFullPagingCompleted ? mFullScreenCount : mPartialScreenCount;
            if (realScreenIndex == pageCount - 1) {
                if (mDrawEngineInterface != null) {
                    int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
                    if (fileIndex == mBookFiles.length - 1) {
                        lastPage = true;
                    }
                }
            }
        }
        return lastPage;
    }

    public boolean payPageScreen(int pageIndex) {
        boolean payPage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            if (mDrawEngineInterface != null) {
                int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
                if (fileIndex < mBookFiles.length && mBookFiles[fileIndex].endsWith(FILE_NAME_PAY)) {
                    payPage = true;
                }
            }
        }
        return payPage;
    }

    public boolean coverPageScreen(int pageIndex) {
        boolean coverPage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            if (mDrawEngineInterface != null) {
                int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
                if (fileIndex < mBookFiles.length && mBookFiles[fileIndex].endsWith(FILE_NAME_COVERPAGE)) {
                    coverPage = true;
                }
            }
        }
        return coverPage;
    }

    public boolean copyrightScreen(int pageIndex) {
        boolean copyrightPage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            if (mDrawEngineInterface != null) {
                int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
                if (fileIndex < mBookFiles.length && mBookFiles[fileIndex].endsWith(FILE_NAME_COPYRIGHT)) {
                    copyrightPage = true;
                }
            }
        }
        return copyrightPage;
    }

    public boolean titlePageScreen(int pageIndex) {
        boolean titlePage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            if (mDrawEngineInterface != null) {
                int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
                if (fileIndex < mBookFiles.length && mBookFiles[fileIndex].endsWith(FILE_NAME_TITLEPAGE)) {
                    titlePage = true;
                }
            }
        }
        return titlePage;
    }

    public boolean chapterBuyPageScreen(int pageIndex) {
        boolean chapterBuyPage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            if (mDrawEngineInterface != null && mBookFiles != null) {
                int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
                if (fileIndex < mBookFiles.length && mBookFiles[fileIndex].endsWith(FILE_NAME_CHAPTERBUY)) {
                    chapterBuyPage = true;
                }
            }
        }
        return chapterBuyPage;
    }

    public boolean recommandPageScreen(int quickPageIndex) {//quick viewPageIndex
        boolean recommandPage = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(quickPageIndex);
        if (realScreenIndex >= 0) {
            if (mDrawEngineInterface != null) {
                int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
                if (fileIndex < mBookFiles.length && mBookFiles[fileIndex].endsWith(FILE_NAME_RECOMMAND)) {
                    recommandPage = true;
                }
            }
        }
        return recommandPage;
    }

    /**
     * Takes a real index, clamping negatives to 0. True only in layout state 1, for the last page
     * of the partial window.
     */
    public boolean endOfCurrentPageRange(int real_screenIndex) {
        if (real_screenIndex < 0) {
            real_screenIndex = 0;
        }
        if (mLayoutState == 1 && real_screenIndex == mPartialScreenCount - 1) {
            return true;
        }
        return false;
    }

    /**
     * A page passes the range test when an LDF is assigned, pre-analysis is running, or it is at
     * or after the range start, or at or before the range end. It must then be a valid real page:
     * below the full count once complete; otherwise its view-group number must be below 10000 plus
     * the partial count, so a count of 50 allows up to 10049.
     */
    public boolean getDrawReadyState(int pageIndex) {
        boolean isReady = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (mAssignLdfText || preAnalysisLayout || mSwapBeginScreenIndex <= realScreenIndex || realScreenIndex <= mSwapEndScreenIndex) {
            if (realScreenIndex >= 0) {
                if (mFullPagingCompleted) {
                    if (realScreenIndex < mFullScreenCount) {
                        isReady = true;
                    }
                } else {
                    if (pageIndex < mPartialScreenCount + 10000) {
                        isReady = true;
                    }
                }
            }
        }
        return isReady;
    }

    /**
     * Assigns one LDF result to the draw engine and tells the view whether to redraw. Pre-analysis
     * results go to resetDrawEngineForPreAnalysis instead. The engines are reInit first when
     * flagged, including on the switch to full numbering. A successful assign stores the new
     * range, the last file it covers and the LDF, clears parked data and publishes the range
     * through refreshSwapEdge.
     */
    private void handleLdfAssign(int fileIndex, int screenIndex, String ldfData, boolean needRefresh,
                                 int beginParaIndex, int beginWordIndex, int endFileIndex,
                                 int endParaIndex, int endWordIndex) {
        if (mDrawEngineInterface == null) {
            return;
        }
        if (preAnalysisLayout) {
            LogUtil.logError("zhangsan", "zhangsan handleLdfAssign after layout");
            resetDrawEngineForPreAnalysis(fileIndex, screenIndex, ldfData);
            return;
        }
        if ((mLayoutType == 0 || mLayoutType == 3) && mFullPagingCompleted && mPreAssignPartialLdfText) {// 如果是粗排重排之前赋值过导致重新布局的话，直接重新布局
            mAssignLdfText = false;
            mPartialChangeToFull = true;
            mNeedReinitDrawEngineInterface = true;
        }
        if (mNeedReinitDrawEngineInterface) {
            mDrawEngineInterface.reInit();
            if (mCodeDrawLayoutEngineInterface != null) {
                mCodeDrawLayoutEngineInterface.reInit();
            }
        }
        mNeedReinitDrawEngineInterface = false;
        // With no previous range the view must always refresh.
        if (mSwapBeginScreenIndex == -1 || mSwapEndScreenIndex == -1) {
            needRefresh = true;
        }
        LogUtils.e("zhangsan", "zhangsan handleLdfAssign begin");
        WKLayoutCoreSwap swap = mDrawEngineInterface.assign(fileIndex, screenIndex, ldfData);
        if (swap != null) {
            mSwapEndScreenIndex = swap.getEndPageIndex();
            mSwapBeginScreenIndex = swap.getBeginPageIndex();
            mAssignLdfFileIndex = mDrawEngineInterface.GetPageEndFileIndex(mSwapEndScreenIndex);
            mPreAssignLdfFileIndex = -1;
            mPreAssignLdfContent = null;
            mPreLayoutingScreenIndex = -1;
            mAssignLdfText = true;
            addLdfInfo(screenIndex, fileIndex, ldfData);
            refreshSwapEdge();
            LogUtils.e("zhangsan", "zhangsan handleLdfAssign end");
        }
        LogUtils.e("zhangsan", "zhangsan handleLdfAssign hideprogressbar");
        dispatchEvent(10180,
                WKEvents.paramBuilder()
                        .add(10450, false)
                        .add(10451, true)
                        .build()
                , true);
        // Remembers whether this assignment used partial numbering, which setCurrentScreen and the
        // next call check once full paging completes.
        mPreAssignPartialLdfText = !mFullPagingCompleted;

        // 更新当前偏移量
        boolean bChange = true;
        // Without a forced refresh, the view is notified only when the current page overlaps the
        // newly assigned section.
        if (!needRefresh) {
            WKBookmark preAssignBookmark = null;
            WKBookmark endBookmark = null;
            if (mFullPagingCompleted) {
                if (mSdfCacheManager != null) {
                    preAssignBookmark = mSdfCacheManager.bookMarkOfPage(mCurrentScreenIndex);
                    endBookmark = mSdfCacheManager.endBookMarkOfPage(mCurrentScreenIndex);
                }
            } else {
                if (mPartialSdfCacheManager != null) {
                    preAssignBookmark = mPartialSdfCacheManager.bookMarkOfPage(mCurrentScreenIndex);
                    endBookmark = mPartialSdfCacheManager.endBookMarkOfPage(mCurrentScreenIndex);
                }
            }
            if (preAssignBookmark != null && endBookmark != null) {
                bChange = bookmarkInLdfSection(preAssignBookmark, endBookmark, fileIndex, beginParaIndex, beginWordIndex, endFileIndex, endParaIndex, endWordIndex);
            }

        }
        if (mPartialChangeToFull) {// 由粗排成精排更新页码
            // If the current page lies outside the new section, its index is recomputed from the
            // section start in the full cache. The view is always notified after the switch.
            if (!bChange) {
                WKBookmark bookmark = new WKBookmark(mBookUri, fileIndex, beginParaIndex, beginWordIndex);
                mCurrentScreenIndex = mSdfCacheManager.screenIndexOfBookmark(bookmark);
                mPreScreenIndex = mCurrentScreenIndex;
            }
            bChange = true;
        }
        // 如果当前阅读的正好或可以在swap进行排版
        LogUtils.e("zhangsan", "needResponseLayout is " + bChange);
        if (bChange) {
            int viewGroupScreenIndex = getViewGroupScreenIndexFromRealScreen(mCurrentScreenIndex);
            LogUtils.e("zhangsan", "viewGroupScreenIndex is " + viewGroupScreenIndex + ", " + "mCurrentScreenIndex is " + mCurrentScreenIndex);
            dispatchEvent(10030,
                    WKEvents.paramBuilder()
                            .add(10020, viewGroupScreenIndex)
                            .add(10440, true)
                            .build()
                    , true);
        }
        mPartialChangeToFull = false;
    }

    /**
     * Asks the active cache (full once complete, otherwise partial) about the real page. A page
     * before real 0 or a missing cache gives false.
     */
    public boolean getChapterBeginPageState(int pageIndex) {
        boolean chapterBegin = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            if (mFullPagingCompleted) {
                if (mSdfCacheManager != null) {
                    chapterBegin = mSdfCacheManager.getChapterBeginPageState(realScreenIndex);
                }
            } else {
                if (mPartialSdfCacheManager != null) {
                    chapterBegin = mPartialSdfCacheManager.getChapterBeginPageState(realScreenIndex);
                }
            }
        }
        return chapterBegin;
    }

    public int getNextChapterBeginPage(int pageIndex, boolean next) {
        int beginPage = -1;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0) {
            if (mFullPagingCompleted) {
                if (mSdfCacheManager != null) {
                    beginPage = mSdfCacheManager.getNextChapterBeginPageState(realScreenIndex, next);
                }
            } else {
                if (mPartialSdfCacheManager != null) {
                    beginPage = mPartialSdfCacheManager.getNextChapterBeginPageState(realScreenIndex, next);
                }
            }
        }
        return beginPage;
    }

    // 是否为封面、版权、扉页、购买、章节购买或推荐等附加文件
    public boolean isAdditionJson(String fileName) {
        // A name counts as an extra page when it ends with any of the six suffix constants; null
        // or empty names never do.
        return isCoverPageJson(fileName) || isCopyRightJson(fileName) || isTitlePageJson(fileName)
                || isBuyJson(fileName) || isChapterBuyJson(fileName) || isRecommandJson(fileName);
    }

    /**
     * Asks the engine which file holds the view page. A file index at or past the file count gives
     * false.
     */
    public boolean isAdditionJson(int pageIndex) {
        boolean additionJson = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0 && mDrawEngineInterface != null) {
            int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
            if (fileIndex < mBookFiles.length) {
                additionJson = isAdditionJson(mBookFiles[fileIndex]);
            }
        }
        return additionJson;
    }

    public boolean isCoverPageJson(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(FILE_NAME_COVERPAGE);
    }

    public boolean isCopyRightJson(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(FILE_NAME_COPYRIGHT);
    }

    public boolean isTitlePageJson(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(FILE_NAME_TITLEPAGE);
    }

    public boolean isBuyJson(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(FILE_NAME_PAY);
    }

    public boolean isChapterBuyJson(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(FILE_NAME_CHAPTERBUY);
    }

    public boolean isRecommandJson(int pageIndex) {
        boolean recommandJson = false;
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (realScreenIndex >= 0 && mDrawEngineInterface != null) {
            int fileIndex = mDrawEngineInterface.GetPageFileIndex(realScreenIndex);
            if (fileIndex < mBookFiles.length) {
                recommandJson = isRecommandJson(mBookFiles[fileIndex]);
            }
        }
        return recommandJson;
    }

    public boolean isRecommandJson(String fileName) {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(FILE_NAME_RECOMMAND);
    }
    /************************** 实用接口 结束 ********************************/

    /************************** 内部变量以及函数 开始 ********************************/
    private EventHandler mDrawEventHandler = new EventHandler() {

        // 内部事件结果处理
        @Override
        public void onEvent(int eventId, Object data) {
            // Engine events. 10110 carries a real page index, which is converted to a view-group
            // number before forwarding. 10060 asks for LDF covering a page, and 10170 asks to lay
            // out the current page again.
            if (10110 == eventId) {
                Hashtable<Object, Object> dataTable = (Hashtable<Object, Object>) data;
                dataTable.put(10020,
                        getViewGroupScreenIndexFromRealScreen((Integer) dataTable.get(10020)));
                dispatchEvent(eventId, data, true);
            } else if (10060 == eventId) {
                Hashtable<Object, Object> dataTable = (Hashtable<Object, Object>) data;
                int screenIndex = (Integer) dataTable.get(10020);
                LogUtils.e("zhangsan", "zhangsan WKEvents.needLdf screenIndex = " + screenIndex + " preAnalysisPagingFileIndex = " + preAnalysisPagingFileIndex);
                // In layout state 1 with type 2, a negative page means content before the first
                // cached page is needed. The request is ignored while pages are already being
                // gathered. If earlier files remain, they are paged to gather abs(screenIndex)
                // pages: for -8 with the start at a plain chapter file 5 not named 1.json, the end
                // becomes file 4, initPreparePreAnalysis moves the start to 4, and 8 pages are
                // needed.
                if (screenIndex < 0 && mLayoutState == 1 && mLayoutType == 2) {
                    if (preLDFPaging) {
                        return;
                    }
                    if (preAnalysisPagingFileIndex > 0) {
                        preAnalysisPagingEndFileIndex = preAnalysisPagingFileIndex - 1;
                        if (preAnalysisPagingEndFileIndex < 0) {
                            preAnalysisPagingEndFileIndex = 0;
                        }
                        initPreparePreAnalysis();
                        preNeedLDFPageCount = Math.abs(screenIndex);
                        needInsertPreLDF = true;
                        LogUtils.e("zhangsan", "zhangsan WKEvents.needLdf new preAnalysisPagingFileIndex = " + preAnalysisPagingFileIndex + " preNeedLDFPageCount = " + preNeedLDFPageCount);
                        if (mPartialPagingThread != null && mPartialPagingThread.isIdle()) {
                            mPartialPagingThread.resetLayout(mFileOffset, _probation, _end_file_index, _end_para_index);
                        } else {
                            cancelPartialPagingThread();
                        }
                        if (mLayoutThread != null) {
                            waitLayoutThreadCanRuning();
                            mLayoutThread.resetAtFile(mFileOffset);
                        }
                        startPartialPagingThread();
                        return;
                    }
                    // At file 0, a request for exactly 13 pages back, or one made while layout
                    // already starts at page 0, is ignored. Otherwise layout restarts at page 0 in
                    // pre-analysis mode.
                    if (13 == Math.abs(screenIndex)) {
                        return;
                    }
                    if (mCurrentLayoutingScreenIndex == 0) {
                        return;
                    }
                    preAnalysisLayout = true;
                    screenIndex = 0;
                    needInsertPreLDF = true;
                }
                // Requests are laid out unless an idle layout thread already sits on the same
                // page.
                if (mLayoutThread == null || mLayoutThread.isLayouting() || mCurrentLayoutingScreenIndex != screenIndex) {// 排版默认开始从0开始
                    if (mFullPagingCompleted) {
                        layoutBook(screenIndex, false);
                    } else {// 请求screenIndex和当前排版不是同一页,根据是否在缓存排版差别对待
                        if (mPartialSdfCacheManager != null && mPartialSdfCacheManager.bookMarkOfPage(screenIndex) != null) {
                            layoutBook(screenIndex, false);
                        } else {
                            // For a page outside the partial window, the offset moves to the
                            // window's first file for page 0 and to its last file otherwise. Only
                            // the page right after the window, once its paging is done, triggers
                            // loading the next file.
                            if (screenIndex == 0) {
                                mFileOffset = mPartialSdfCacheManager.getSdfCacheBeginFileIndex();
                            } else {
                                mFileOffset = mPartialSdfCacheManager.getSdfCacheEndFileIndex();
                            }
                            if (mPartialPagingCompleted && mPartialSdfCacheManager != null &&
                                    screenIndex == mPartialSdfCacheManager.getAllPageCount()) {// 最后一页时，预加载下一文件缓存
                                int nextFileIndex = mFileOffset + 1;
                                boolean loadSuccess = false;
                                if (mLayoutType != 0 && mLayoutType != 3) {
                                    loadSuccess = loadSdfToCache(nextFileIndex, mFullPagingCompleted);
                                    if (loadSuccess) {
                                        mPartialPagingCompleted = true;// 下一文件缓存粗排版本
                                    } else {
                                        mPartialPagingCompleted = false;
                                    }
                                }
                                if (loadSuccess) {
                                    layoutBook(screenIndex, false);
                                } else {
                                    // When the next file is not stored, the request is parked in
                                    // mNeedLdfState and that file is paged;
                                    // handlePartialPagingSdfoutputEvent lays out the page when
                                    // output arrives. Type 1 restarts the window from that file,
                                    // an idle type 2 thread is resumed, and otherwise the window
                                    // restarts.
                                    mNeedLdfState = true;
                                    mNeedLdfScreenIndex = screenIndex;
                                    if (mLayoutType == 1) {
                                        mFileOffset = nextFileIndex;
                                        // 重新初始化粗排和排版
                                        reInitPartialPagingAndLayout();
                                        startPartialPagingThread();
                                    } else if (mPartialPagingThread != null && mPartialPagingThread.isIdle() && mFileOffset + 1 == nextFileIndex) {
                                        mFileOffset = nextFileIndex;
                                        startPartialPagingThread();
                                    } else {
                                        mFileOffset = nextFileIndex;
                                        // 重新初始化粗排和排版
                                        reInitPartialPagingAndLayout();
                                        startPartialPagingThread();
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (10170 == eventId) {
                Hashtable<Object, Object> dataTable = (Hashtable<Object, Object>) data;
                int screenIndex = (Integer) dataTable.get(10020);
                // Only the current page is laid out again, with fontChange set and an engine
                // reinit flagged. In partial mode this happens only when the page is cached, and
                // is skipped when layout already starts at the current page minus six.
                if (mCurrentScreenIndex == screenIndex) {// 只对当前页进行处理
                    if (mFullPagingCompleted) {
                        waitLayoutThreadCanRuning();
                        // 重新排版
                        requestToLayoutWithRealScreenIndex(screenIndex, true);
                        mNeedReinitDrawEngineInterface = true;
                    } else {
                        // 判断页码是否在缓存范围
                        if (mPartialSdfCacheManager != null && mPartialSdfCacheManager.bookMarkOfPage(screenIndex) != null) {
                            if (mLayoutThread != null) {
                                int startIndex = 0;
                                int i = mCurrentScreenIndex - 6;
                                startIndex = i >= 0 ? i : 0;
                                if (mCurrentLayoutingScreenIndex == startIndex) {
                                    return;
                                }
                            }

                            // 重新赋值
                            waitLayoutThreadCanRuning();
                            // 重新排版
                            requestToLayoutWithRealScreenIndex(screenIndex, true);
                            mNeedReinitDrawEngineInterface = true;
                        }
                    }
                }
            }
        }
    };

    /************************** 内部变量以及函数 结束 ********************************/
    // 预加载LDF相关
    void initPreAnalysisParameters() {
        // Returns every backward pre-analysis field to idle and empties the LDF history, reusing
        // the existing lists rather than replacing them.
        preNeedAnalysisPaging = false;
        preAnalysisPagingFileIndex = 0;
        preAnalysisPagingEndFileIndex = 0;
        if (ldfArray == null) {
            ldfArray = new ArrayList<WKLdf>();
        } else {
            ldfArray.clear();
        }
        jumpRequesttoBookmark = false;
        preLDFPaging = false;
        preNeedLDFPageCount = 0;
        preFilePagingPageCount = 0;
        if (preFilePagingSDFList == null) {
            preFilePagingSDFList = new ArrayList<String>();
        } else {
            preFilePagingSDFList.clear();
        }
        preAnalysisLayout = false;
        needInsertPreLDF = false;
        LogUtil.logError("zhangsan", "zhangsan initPreAnalysisParameters");
    }

    void initPreparePreAnalysis() {
        // Starts a gathering round: empties the gathered pages, moves the start file back with
        // getFitBeginFileIndex and sets mFileOffset there, so the next partial run pages those
        // earlier files in collection mode.
        if (preFilePagingSDFList == null) {
            preFilePagingSDFList = new ArrayList<String>();
        } else {
            preFilePagingSDFList.clear();
        }
        preFilePagingPageCount = 0;
        preAnalysisPagingFileIndex = getFitBeginFileIndex(preAnalysisPagingFileIndex);
        mFileOffset = preAnalysisPagingFileIndex;
        preLDFPaging = true;
        preAnalysisLayout = false;
        LogUtil.logError("zhangsan", "zhangsan initPreparePreAnalysis");
    }

    void resetSdfCacheForPreAnalysis() {
        // Inserts the gathered chunks at the front of the partial window's index and pages, from
        // page 0, and adds their count to the window size. Expects a partial window.
        mPartialSdfCacheManager.insertIndexsPages(preFilePagingSDFList, true);
        mPartialSdfCacheManager.insertNewSdfPages(preFilePagingSDFList, 0);
        mPartialScreenCount += preFilePagingPageCount;
        LogUtil.logError("zhangsan", "zhangsan resetSdfCacheForPreAnalysis beginfileindex = " + mPartialSdfCacheManager.getSdfCacheBeginFileIndex() + " endfileindex = " + mPartialSdfCacheManager.getSdfCacheEndFileIndex());
    }

    void resetDrawEngineForPreAnalysis(int fileIndex, int screenIndex, String ldfData) {
        // Finishes a backward insert. The engine is reset, the new LDF is assigned as the special
        // vector, and the neighbouring older LDF is reassigned through assignPreLdf, whose result
        // gives the engine's range. Adding the gathered count to preFilePagingPageTotalCount keeps
        // view numbers steady: after 12 prepended pages, old real page 0 becomes real 12 and still
        // maps to view 10000. addLdfInfo must run before the gathered count is zeroed, because it
        // shifts stored indexes by that count.
        mDrawEngineInterface.reInit();
        mDrawEngineInterface.assignForSpecialVector(fileIndex, screenIndex, ldfData, true);
        WKLayoutCoreSwap swap = assignPreLdf(screenIndex, fileIndex);
        if (swap != null) {
            mSwapEndScreenIndex = swap.getEndPageIndex();
            mSwapBeginScreenIndex = swap.getBeginPageIndex();
            mAssignLdfFileIndex = mDrawEngineInterface.GetPageEndFileIndex(mSwapEndScreenIndex);
            mPreAssignLdfFileIndex = -1;
            mPreAssignLdfContent = null;
            mPreLayoutingScreenIndex = -1;
            LogUtil.logError("zhangsan", "zhangsan handleLdfAssign success");
            mAssignLdfText = true;
        }

        preFilePagingPageTotalCount += preFilePagingPageCount;
        refreshViewGroupEdge();
        preAnalysisLayout = false;
        LogUtil.logError("zhangsan", "zhangsan resetSdfCacheAndDrawEngine preFilePagingPageCount = " + preFilePagingPageCount + " mPartialScreenCount = " + mPartialScreenCount);
        // A later round would page the files before the new window start.
        preAnalysisPagingFileIndex = mPartialSdfCacheManager.getSdfCacheBeginFileIndex();
        preAnalysisPagingEndFileIndex = preAnalysisPagingFileIndex - 1;
        if (preAnalysisPagingEndFileIndex < 0) {
            preAnalysisPagingEndFileIndex = 0;
        }
        preNeedAnalysisPaging = false;
        preLDFPaging = false;
        preNeedLDFPageCount = 0;
        if (preFilePagingSDFList == null) {
            preFilePagingSDFList = new ArrayList<String>();
        } else {
            preFilePagingSDFList.clear();
        }

        addLdfInfo(screenIndex, fileIndex, ldfData);
        preFilePagingPageCount = 0;
        mAssignLdfText = true;
        needInsertPreLDF = false;
        refreshSwapEdge();
    }

    void refreshViewGroupEdge() {
        // Publishes the partial window's view-group range through event 10300. With 12 prepended
        // pages and 40 pages in the window, left is 9988 and right is 10028.
        int leftEdge = 10000 - preFilePagingPageTotalCount;
        int rightEdge = 10000 - preFilePagingPageTotalCount + mPartialScreenCount;
        LogUtils.e("zhangsan", "zhangsan refreshViewGroupEdge leftScreenCount = " + leftEdge + " rightScreenCount = " + rightEdge);
        dispatchEvent(10300,
                WKEvents.paramBuilder()
                        .add(10600, leftEdge)
                        .add(10700, rightEdge)
                        .build()
                , true);
    }

    public int getRealScreenIndexFromViewGroup(int requestPage) {
        // View-group numbers are real indexes offset by 10000 minus all prepended pages. Earlier
        // pages can then take numbers below 10000 while shown pages keep theirs: with 12 pages
        // prepended, view 10000 is real 12.
        return requestPage - 10000 + preFilePagingPageTotalCount;
    }

    public int getViewGroupScreenIndexFromRealScreen(int realScreenIndex) {
        // Inverse of getRealScreenIndexFromViewGroup: with nothing prepended, real 5 becomes view
        // 10005.
        return realScreenIndex - preFilePagingPageTotalCount + 10000;
    }

    public void finishPageChange() {
        // Releases the engine lock once per setEngineLockReady. When the flag is set and a reader
        // listener exists, it clears the flag and calls onEngineLockReleased; without a listener
        // the flag stays set.
        if (readyForEngineLock) {
            if (BDReaderActivity.getReaderListener() != null) {
                LogUtils.e("zhangsan", "zhangsan changeEngineLock");
                readyForEngineLock = false;
                BDReaderActivity.getReaderListener().onEngineLockReleased();
            }
        }
    }

    private void addLdfInfo(int screenIndex, int fileIndex, String ldfData) {
        // Keeps at most one older LDF beside the new one. Walking from the newest, the first entry
        // within 13 pages of screenIndex (after shifting it by preFilePagingPageCount) is kept
        // with its index shifted, and all others are removed; right after a jump the list is
        // emptied. Example: an entry at 0, 12 prepended pages and a new LDF at 5 give |0+12-5| =
        // 7, so the entry stays at 12.
        if (ldfArray == null) {
            ldfArray = new ArrayList<WKLdf>();
        }
        if (ldfArray.size() == 0) {
            WKLdf ldf = new WKLdf(screenIndex, fileIndex, ldfData);
            ldfArray.add(ldf);
        } else {
            if (jumpRequesttoBookmark) {
                ldfArray.clear();
            } else {
                boolean findldf = false;
                for (int i = ldfArray.size() - 1; i >= 0; i--) {
                    WKLdf ldf = ldfArray.get(i);
                    if (!findldf) {
                        if (Math.abs(ldf.getScreenIndex() + preFilePagingPageCount - screenIndex) <= 13) {
                            findldf = true;
                            ldf.setScreenIndex(ldf.getScreenIndex() + preFilePagingPageCount);
                        } else {
                            ldfArray.remove(i);
                        }
                    } else {
                        ldfArray.remove(i);
                    }
                }
            }
            WKLdf ldf = new WKLdf(screenIndex, fileIndex, ldfData);
            ldfArray.add(ldf);
        }
        needInsertPreLDF = false;
        jumpRequesttoBookmark = false;
    }

    private WKLayoutCoreSwap assignPreLdf(int firstldfScreenIndex, int firstldfFileIndex) {
        // Finds the first stored LDF whose shifted index is within 13 pages of the new one and
        // assigns it beside the new LDF. It returns the engine's swap range, or null when no such
        // entry exists.
        int secondldfScreenIndex = 0;
        int secondldfFileIndex = 0;
        String secondldfData = "";
        boolean findPreldf = false;
        if (ldfArray != null && ldfArray.size() > 0) {
            for (int i = 0; i < ldfArray.size(); i++) {
                WKLdf ldf = ldfArray.get(i);
                if (Math.abs(ldf.getScreenIndex() + preFilePagingPageCount - firstldfScreenIndex) <= 13) {
                    findPreldf = true;
                    secondldfScreenIndex = ldf.getScreenIndex();
                    secondldfScreenIndex += preFilePagingPageCount;
                    secondldfFileIndex = ldf.getFileIndex();
                    secondldfData = ldf.getContent();
                    break;
                }
            }
            if (findPreldf) {
                WKLayoutCoreSwap swap = mDrawEngineInterface.assignForSpecialVector(secondldfFileIndex, secondldfScreenIndex, secondldfData, false);
                LogUtils.e("zhangsan", "zhangsan resetCoreLdfMemory firstldffileindex = " + firstldfFileIndex + " firstldfScreenIndex = " + firstldfScreenIndex + " secondldffileindex = " + secondldfFileIndex + " secondldfscreenindex = " + (preFilePagingPageCount + secondldfScreenIndex));
                return swap;
            }
        }
        return null;
    }

    void refreshSwapEdge() {
        // Publishes the engine range as view-group numbers through event 10400, using the same
        // offset as getViewGroupScreenIndexFromRealScreen.
        int beginIndex = mSwapBeginScreenIndex - preFilePagingPageTotalCount + 10000;
        int endIndex = mSwapEndScreenIndex - preFilePagingPageTotalCount + 10000;
        dispatchEvent(10400,
                WKEvents.paramBuilder()
                        .add(10600, beginIndex)
                        .add(10700, endIndex)
                        .build()
                , true);
    }

    public boolean isTurnToNext(int wantPage) {
        // True when the view page is exactly one after the previous page; for example, previous
        // real 7 and requested real 8.
        int realScreenIndex = getRealScreenIndexFromViewGroup(wantPage);
        return realScreenIndex == mPreScreenIndex + 1;
    }

    // 在当前页绘制朗读位置
    public void drawOneRetrievalForListen(int startFileIndexPos, int startParagraphIndexPos, int startWordIndexPos, int endFileIndexPos, int endParagraphIndexPos, int endWordIndexPos) {
        // Highlights a read-aloud range only if its start falls on the current page. Pay and
        // chapter-buy files are located by their start position and never highlighted, and start
        // files outside the book are ignored. The lookup uses the full cache once complete,
        // otherwise the partial window.
        if (mDrawEngineInterface == null) {
            return;
        }
        WKBookmark bookmark = new WKBookmark(mBookUri, 0, 0, 0);
        if (startFileIndexPos >= 0 && startFileIndexPos < mBookFiles.length) {
            boolean isdrawPayFile = false;
            if (mBookFiles[startFileIndexPos].endsWith("pay.json") || mBookFiles[startFileIndexPos].endsWith("chapterbuypage.json")) {
                bookmark.mFileIndex = startFileIndexPos;
                bookmark.mParagraphIndex = 0;
                bookmark.mWordIndex = 0;
                isdrawPayFile = true;
            } else {
                bookmark.mFileIndex = startFileIndexPos;
                bookmark.mParagraphIndex = startParagraphIndexPos;
                bookmark.mWordIndex = startWordIndexPos;
            }
            int screenIndex = -1;
            if (mFullPagingCompleted) {
                screenIndex = mSdfCacheManager.screenIndexOfBookmark(bookmark);
            } else {
                screenIndex = mPartialSdfCacheManager.screenIndexOfBookmark(bookmark);
            }
            if (screenIndex == mCurrentScreenIndex && !isdrawPayFile) {
                mDrawEngineInterface.drawRetrieval(screenIndex, startFileIndexPos, startParagraphIndexPos, startWordIndexPos, endFileIndexPos, endParagraphIndexPos, endWordIndexPos);
            }
        }
    }

    private void reConstructFullPageSdf() {
        // Merges a fragment re-paging into the stored full SDF. Pages before the fragment keep
        // their numbers. The first old fragment page is replaced by every buffered page, numbered
        // from its page number, other old fragment pages are dropped, and later pages shift by
        // addPageNum. addPageNum starts at the new count and drops one per old fragment page: 8
        // new pages replacing 5 old leave 3, so a later page 100 becomes 103.
        int pageNum = 0;
        int addPageNum = 0;
        boolean changeSdf = false;
        if (mWKFragmentSDFInfoArray.size() == 0) {
            return;
        }

        for (int j = 0; j < mWKFragmentSDFInfoArray.size(); j++) {
            addPageNum += mWKFragmentSDFInfoArray.get(j).mPageCount;
        }

        ArrayList<WKSdfPage> sdfPageArray = new ArrayList<WKSdfPage>();
        int sdfFileCount = mSdfCacheManager.getSdfFileCount();
        JSONObject obj;
        JSONArray pages;
        for (int i = 0; i < sdfFileCount; i++) {
            try {
                String sdfJson = mLayoutStorage.loadSdf(mBookUri, mLayoutStyle, i, 0, ReaderConsts.bufferSize);
                // A missing stored file ends the merge before anything is rewritten, so stored
                // data and counts stay as they were.
                if (sdfJson == null || sdfJson.length() <= 0) {
                    return;
                }
                JSONObject json = new JSONObject(sdfJson);
                pages = json.getJSONArray("pages");
                for (int n = 0; n < pages.length(); n++) {
                    WKSdfPage sdfPage;
                    obj = (JSONObject) pages.opt(n);
                    int bf = obj.getInt("bf");
                    int bp = obj.getInt("bp");
                    int bw = obj.getInt("bw");
                    int bc = obj.getInt("bc");
                    int ef = obj.getInt("ef");
                    int ep = obj.getInt("ep");
                    int ew = obj.getInt("ew");
                    int ec = obj.getInt("ec");
                    int pageIndex = obj.getInt("pagenum");
                    // changeSdf makes only the first old page inside the fragment range trigger
                    // the insertion.
                    if (!changeSdf && bf >= mFragmentFileIndex && bf < mFragmentFileIndex + mFragmentFileCount) {
                        // 碎片的第一页：用重新排版的碎片页替换
                        pageNum = pageIndex;
                        changeSdf = true;
                        addPageNum -= 1;
                        if (addPageNum < 0) {
                            addPageNum = 0;
                        }
                        for (int m = 0; m < mWKFragmentSDFInfoArray.size(); m++) {
                            String json1 = mWKFragmentSDFInfoArray.get(m).mSdfText;
                            if (json1 != null && json1.length() > 0) {
                                JSONObject jsonObject1 = new JSONObject(json1);
                                JSONArray pages1 = jsonObject1.getJSONArray("pages");
                                JSONObject obj1;
                                for (int x = 0; x < pages1.length(); x++) {
                                    WKSdfPage sdfPage1;
                                    obj1 = (JSONObject) pages1.opt(x);
                                    bf = obj1.getInt("bf");
                                    bp = obj1.getInt("bp");
                                    bw = obj1.getInt("bw");
                                    bc = obj1.getInt("bc");
                                    ef = obj1.getInt("ef");
                                    ep = obj1.getInt("ep");
                                    ew = obj1.getInt("ew");
                                    ec = obj1.getInt("ec");
                                    pageIndex = obj1.getInt("pagenum");
                                    sdfPage1 = new WKSdfPage(pageNum + pageIndex,
                                            bf, bp, bw, bc, ef, ep, ew, ec);
                                    sdfPageArray.add(sdfPage1);
                                }
                            }
                        }
                    } else if (bf < mFragmentFileIndex) {
                        sdfPage = new WKSdfPage(pageIndex, bf, bp, bw, bc, ef, ep, ew,
                                ec);
                        sdfPageArray.add(sdfPage);
                    } else if (bf >= mFragmentFileIndex + mFragmentFileCount) {
                        pageIndex += addPageNum;
                        sdfPage = new WKSdfPage(pageIndex, bf, bp, bw, bc, ef, ep, ew,
                                ec);
                        sdfPageArray.add(sdfPage);
                    } else {
                        // 碎片内的旧页被替换，后续页码相应前移
                        addPageNum -= 1;
                        if (addPageNum < 0) {
                            addPageNum = 0;
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Old stored data is cleared and the merged list is rewritten in chunks of
        // ReaderConsts.bufferSize pages. Each chunk is saved with its first page's start, its last
        // page's end and its page count: if bufferSize is 100, 250 pages give 3 chunks holding
        // 100, 100 and 50.
        mLayoutStorage.clearAll();
        mLayoutStorage.clearStyle(mBookUri, mLayoutStyle, 0, ReaderConsts.bufferSize);

        int number = sdfPageArray.size() / ReaderConsts.bufferSize;
        if (sdfPageArray.size() % ReaderConsts.bufferSize != 0) {
            number += 1;
        }
        for (int k = 0; k < number; k++) {
            int startFile = 0;
            int startPara = 0;
            int startChar = 0;
            int endFile = 0;
            int endPara = 0;
            int endChar = 0;
            int readyWordIndex = 0;
            String sdfJson;
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int m = ReaderConsts.bufferSize * k; m < sdfPageArray.size() && m < ReaderConsts.bufferSize * (k + 1); m++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bf", sdfPageArray.get(m).startFileIndex);
                    jsonObject.put("bp", sdfPageArray.get(m).startParagraphIndex);
                    jsonObject.put("bw", sdfPageArray.get(m).startWordIndex);
                    jsonObject.put("bc", sdfPageArray.get(m).startCharIndex);
                    jsonObject.put("ef", sdfPageArray.get(m).endFileIndex);
                    jsonObject.put("ep", sdfPageArray.get(m).endParagraphIndex);
                    jsonObject.put("ew", sdfPageArray.get(m).endWordIndex);
                    jsonObject.put("ec", sdfPageArray.get(m).endCharIndex);
                    jsonObject.put("pagenum", sdfPageArray.get(m).pageIndex);
                    jsonArray.put(jsonObject);
                    if (m == ReaderConsts.bufferSize * k) {
                        startFile = sdfPageArray.get(m).startFileIndex;
                        startPara = sdfPageArray.get(m).startParagraphIndex;
                        startChar = sdfPageArray.get(m).startCharIndex;
                    }
                    if (m + 1 == sdfPageArray.size() || m + 1 == ReaderConsts.bufferSize * (k + 1)) {
                        endFile = sdfPageArray.get(m).endFileIndex;
                        endPara = sdfPageArray.get(m).endParagraphIndex;
                        endChar = sdfPageArray.get(m).endCharIndex;
                        readyWordIndex = m + 1 - ReaderConsts.bufferSize * k;
                    }
                }

                json.put("pages", jsonArray);
                sdfJson = json.toString();
            } catch (Exception e) {
                LogUtil.logError(LOG_TAG, e.getMessage());
                sdfJson = "";
            }

            WKBookmark start = new WKBookmark(mBookUri, startFile, startPara, startChar);
            WKBookmark end = new WKBookmark(mBookUri, endFile, endPara, endChar);

            mLayoutStorage.saveSdf(start, end, mLayoutStyle, k, readyWordIndex,
                    sdfJson, 0, ReaderConsts.bufferSize, false, true, new ICallback() {

                        @Override
                        public void onSuccess(int errcode, Object data) {

                        }

                        @Override
                        public void onFail(int errcode, Object data) {

                        }
                    }, false);

        }

        // The full count grows by the net shift and the rewritten data is marked ready. On success
        // the index reloads, the cache moves to the bookmark's file and 10010 reports the page
        // with 10440 set to false, unlike a normal completion.
        mFullPagingCompleted = true;
        mFullScreenCount += addPageNum;

        int allcount = mFullScreenCount;
        mLayoutStorage.markReadyAsync(
                mBookUri, mLayoutStyle, 0, ReaderConsts.bufferSize, allcount > 3,
                new ICallback() {

                    @Override
                    public void onSuccess(int errcode, Object data) {
                        // 重新初始化索引和偏移量
                        mSdfCacheManager.cleanCache();
                        mSdfCacheManager.appendIndexsPages(mLayoutStorage.loadIndex(mBookUri, mLayoutStyle,
                                ReaderConsts.bufferSize));

                        int currentIndex = -1;
                        if (mCurrentBookmark != null) {
                            // 加载缓存到当前书签所在文件
                            swapSdfCacheByBookmark(mCurrentBookmark, true);
                            currentIndex = mSdfCacheManager.screenIndexOfBookmark(mCurrentBookmark);
                        }
                        if (currentIndex < 0) {
                            currentIndex = 0;
                        }
                        // 更新偏移量到精细
                        int startIndex = currentIndex - 6;
                        startIndex = startIndex < 0 ? 0 : startIndex;
                        loadSdfCacheByPage(startIndex, mFullPagingCompleted);

                        dispatchEvent(10010,
                                WKEvents.paramBuilder()
                                        .add(10020, currentIndex)
                                        .add(10060, mFullScreenCount)
                                        .add(10440, false)
                                        .build()
                                , true);
                    }

                    @Override
                    public void onFail(int errcode, Object data) {
                        cleanFullPagingData();
                    }
                }, false);
    }

    public WKLayoutStyle getmLayoutStyle() {
        return mLayoutStyle;
    }

    public boolean isNormalPage(int pageIndex) {
        if (!coverPageScreen(pageIndex) &&
                !copyrightScreen(pageIndex) &&
                !titlePageScreen(pageIndex) &&
                !chapterBuyPageScreen(pageIndex) &&
                !recommandPageScreen(pageIndex)) {
            return true;
        } else {
            return false;
        }
    }

    public int getPageLineCount(int pageIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (mDrawEngineInterface == null) {
            return 0;
        } else {
            return mDrawEngineInterface.getPageLineCount(realScreenIndex);
        }
    }

    /**
     * For a view page before real 0, returns the full screen frame from mLayoutStyle with zero
     * offsets instead of asking the engine.
     */
    public int[] getPageFrame(int pageIndex) {
        if (mDrawEngineInterface == null) {
            return null;
        } else {
            int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
            if (realScreenIndex < 0) {
                return new int[]{0, 0, mLayoutStyle.getScreenWidth(), mLayoutStyle.getScreenHeight(), 0};
            } else {
                return mDrawEngineInterface.getPageFrame(realScreenIndex);
            }
        }
    }

    public WKIdeaInfo getIdeaInfo(int pageIndex, int[] pos, int noteID) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (mDrawEngineInterface == null) {
            return null;
        } else {
            return mDrawEngineInterface.getIdeaInfo(realScreenIndex, pos, noteID);
        }
    }

    public String getPageContent(int pageIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (mDrawEngineInterface == null) {
            return null;
        } else {
            return mDrawEngineInterface.getPageContent(realScreenIndex);
        }
    }

    public String getPageLDF(int pageIndex) {
        int realScreenIndex = getRealScreenIndexFromViewGroup(pageIndex);
        if (mDrawEngineInterface == null) {
            return null;
        } else {
            return mDrawEngineInterface.getPageLDF(realScreenIndex);
        }
    }

    /**
     * 更新文件列表后重新排版
     */
    public void reInitLayoutmanager(WKBook book, String[] bookFiles, int fragmentFileIndex, int fragmentFileCount, boolean[] chapterFileIndexInfo) {
        // Applies a new file list. The threads and engine get the new names first. In layout state
        // 0 with full paging done, only the fragment files are re-paged in fragment mode, while
        // layout restarts six pages before the current page. Without full paging, stored data and
        // the full cache are cleared and whole-book paging restarts. Other states clear stored
        // style data and the window, then jump back to mCurrentBookmark.
        mAssignLdfText = false;
        wkBook = book;
        _probation = book.mProbation;
        _end_file_index = book.mEndFileIndex;
        _end_para_index = book.mEndParaIndex;
        mBookFiles = bookFiles;
        mChapterFileIndexInfo = chapterFileIndexInfo;

        mFragmentFileIndex = fragmentFileIndex;
        mFragmentFileCount = fragmentFileCount;
        mBookFilesCount = mBookFiles.length;
        mWKFragmentSDFInfoArray.clear();
        if (mFullPagingThread != null) {
            mFullPagingThread.setFiles(mBookFiles);
        }
        if (mPartialPagingThread != null) {
            mPartialPagingThread.setFiles(mBookFiles);
        }
        if (mLayoutThread != null) {
            mLayoutThread.setFileNames(mBookFiles);
        }
        if (mDrawEngineInterface != null) {// 重新初始化
            mDrawEngineInterface.reInit();
        }
        int currentIndex = 0;
        if (mLayoutState == 0) {
            if (mFullPagingCompleted) {
                // 不重排页面，重排文件sdf。
                currentIndex = mCurrentScreenIndex - 6;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                // 切换到当前页面
                WKSdfPage currentBookSdfPage = getSdfPageInfoByPageNum(currentIndex, true);
                if (currentBookSdfPage == null) {
                    // If that page is not cached, a single-position page built from
                    // mCurrentBookmark is used, with its word index filling both the word and char
                    // fields.
                    currentBookSdfPage = new WKSdfPage(mCurrentScreenIndex,
                            mCurrentBookmark.mFileIndex, mCurrentBookmark.mParagraphIndex,
                            mCurrentBookmark.mWordIndex, mCurrentBookmark.mWordIndex,
                            mCurrentBookmark.mFileIndex, mCurrentBookmark.mParagraphIndex,
                            mCurrentBookmark.mWordIndex, mCurrentBookmark.mWordIndex);
                }

                cancelAndReInitFragmentFullPagingThread();
                mFragmentFullPagingState = true;

                if (mFullPagingThread != null) {
                    mFullPagingThread.start(_probation, _end_file_index, _end_para_index);
                }
                cancelAndReInitLayoutThread();
                mCurrentLayoutingScreenIndex = currentIndex;
                // 排版渲染
                mLayoutThread.startLayoutFromPage(currentBookSdfPage, true, _probation, _end_file_index, _end_para_index);
            } else {
                // 重排渲染，重排文件以及页面。
                mFullPagingCompleted = false;

                cancelAndReInitFullPagingThread();
                mFragmentFullPagingState = false;

                // 清除缓存和排版结果(其他文件的版本也需要同步信息)
                mLayoutStorage.clearStyle(mBookUri, mLayoutStyle, 0, ReaderConsts.bufferSize);
                mLayoutStorage.reset();
                // 清除缓存信息
                mSdfCacheManager.cleanCache();
                mSdfCacheManager.setBookUri(mBookUri);

                mFullPagingThread.start(_probation, _end_file_index, _end_para_index);
            }
        } else {
            // 继续粗排重新排版。
            mLayoutStorage.clearStyle(mBookUri, mLayoutStyle, 0, ReaderConsts.bufferSize);
            // cleanCache
            mPartialSdfCacheManager.cleanCache();
            // start from mBookmark.
            requestToBookmark(mCurrentBookmark);
        }
    }

    // 获取当前页之后第一个购买章节所在的文件索引
    public int getFirstBuyCharpterFileIndex() {
        // Looks at the current page if chapterBuyPageScreen accepts it, otherwise the next page,
        // and returns the engine's file index for it. Returns 0 when that page is negative or the
        // engine or file list is missing.
        int fileIndex = 0;
        int pageIndex = mCurrentScreenIndex;
        if (!chapterBuyPageScreen(mCurrentScreenIndex)) {
            pageIndex += 1;
        }

        if (pageIndex >= 0 && mDrawEngineInterface != null && mBookFiles != null) {
            fileIndex = mDrawEngineInterface.GetPageFileIndex(pageIndex);
            return fileIndex;
        } else {
            return fileIndex;
        }
    }

    /**
     * Deletes stored full paging data, empties the full cache and resets the count and completion
     * flag. Expects mSdfCacheManager to exist.
     */
    public void cleanFullPagingData() {
        mLayoutStorage.deleteBook(mBookUri);
        // 清理缓存信息
        mSdfCacheManager.cleanCache();
        mSdfCacheManager.setBookUri(mBookUri);
        mFullPagingCompleted = false;
        mFullScreenCount = 0;
    }

    private int getFitBeginFileIndex(int fileindex) {  //返回小于等于fileindex 的合适起始文件index.
        // Indexes at or below 0 give 0. Out-of-range indexes, a missing file list or an empty name
        // come back unchanged.
        if (fileindex <= 0) {
            return 0;
        } else if (mBookFiles == null || fileindex >= mBookFiles.length) {
            return fileindex;
        }

        String currentFileName = mBookFiles[fileindex];

        if (currentFileName == null || currentFileName.isEmpty()) {
            return fileindex;
        }
        String currentFile = currentFileName.substring(currentFileName.lastIndexOf("/") + 1);

        if (isChapterBuyJson(currentFileName)) { //向前查找最近的普通章节，距离超过6章时从其后一章开始；连续订阅文件超过13章时停止。
            // For chapter-buy file 20: if the nearest other file is 17 (3 back) the result is 17,
            // and if it is 12 (8 back) the result is 13. If files back to 6 are all chapter-buy,
            // the search stops at 6. A search that reaches file 1 without a hit returns 0.
            int beginFile = 0;
            for (int i = fileindex - 1; i > 0; i--) {
                if (!isChapterBuyJson(mBookFiles[i])) {
                    beginFile = i;
                    if (fileindex - beginFile > 6) {
                        beginFile += 1;
                    }
                    break;
                } else if (fileindex - i > 13) {
                    beginFile = i;
                    break;
                }
            }
            return beginFile;

        } else if (isCoverPageJson(currentFileName) || isCopyRightJson(currentFileName) || isTitlePageJson(currentFileName)) {
            return 0;
        } else {
            if (currentFile.equals(FILE_FIRSET_NORMAL_JSON)) {
                return 0;
            } else {
                return fileindex - 1;
            }
        }
    }

    /**
     * Posted variant used by pre-analysis. It records the page and redirects a layout thread that
     * is already running, but never starts a new one.
     */
    private void layoutBook(int screenIndex, final WKSdfPage sdfPage) {
        // 投放到专用线程执行，以确保Handler响应
        final int pageIndex = screenIndex;
        getPrivateHandler().post(new Runnable() {
            @Override
            public void run() {
                mCurrentLayoutingScreenIndex = pageIndex;
                if (mLayoutThread != null && mLayoutThread.isLayouting()) {
                    if (sdfPage != null) {
                        mLayoutThread.startLayoutFromPage(sdfPage, false, _probation, _end_file_index, _end_para_index);
                    }
                }
            }
        });
    }

    /**
     * Finds gathered page number page across a list of SDF chunks by subtracting each chunk's
     * length: with chunks of 10 and 8 pages, page 13 is entry 3 of the second chunk. The returned
     * page is numbered by that position within its chunk. Returns null when page runs past the
     * last chunk or the JSON does not parse.
     */
    private WKSdfPage getSdfPage(int page, ArrayList<String> sdfArray) {
        JSONObject obj;
        JSONArray pages;
        try {
            for (int i = 0; i < sdfArray.size(); i++) {
                JSONObject json = new JSONObject(sdfArray.get(i));
                pages = json.getJSONArray("pages");
                if (page < pages.length()) {
                    WKSdfPage sdfPage;
                    obj = (JSONObject) pages.opt(page);
                    int bf = obj.getInt("bf");
                    int bp = obj.getInt("bp");
                    int bw = obj.getInt("bw");
                    int bc = obj.getInt("bc");
                    int ef = obj.getInt("ef");
                    int ep = obj.getInt("ep");
                    int ew = obj.getInt("ew");
                    int ec = obj.getInt("ec");
                    int pageIndex = obj.getInt("pagenum");
                    sdfPage = new WKSdfPage(page, bf, bp, bw, bc, ef, ep,
                            ew, ec);
                    return sdfPage;
                } else {
                    page -= pages.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
