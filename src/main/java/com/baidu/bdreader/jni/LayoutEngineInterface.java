/*
 * Wraps native layout engines in Java objects, each owning one native handle from
 * LayoutEngineNative and kept in a static registry keyed by that handle. init starts the native
 * library once and registers one shared handler for a fixed set of event types. That handler finds
 * the engine by the handle stored in each event's extras and dispatches the event to it. create
 * builds an engine of the requested type, pushes font and style settings for engine types 1 and 2,
 * and registers it; free releases the native engine and drops its registry entry. Most instance
 * methods forward to the native engine with the handle, and after free they return false, null, 0,
 * -1 or nothing instead.
 */
package com.baidu.bdreader.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.bdreader.event.EventBaseObject;
import com.baidu.bdreader.event.EventHandler;
import com.baidu.bdreader.manager.FontGlyphManager;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.model.WKGContext;
import com.baidu.bdreader.model.WKIdeaInfo;
import com.baidu.bdreader.model.WKLayoutCoreSwap;
import com.baidu.bdreader.model.WKLayoutStyle;
import com.baidu.bdreader.model.WKPosition;

import java.util.Hashtable;

public class LayoutEngineInterface extends EventBaseObject {

    public static final int CONTENTBUFFERLENGTH = 128;

    /**
     * Registry from native handle to engine, shared by all instances. create and free change it
     * while holding the class lock; the event handler reads it without that lock and relies on
     * Hashtable's own synchronized methods.
     */
    @SuppressLint("UseSparseArrays")
    private static Hashtable<Integer, LayoutEngineInterface> mInterfaces = new Hashtable<Integer, LayoutEngineInterface>();

    /**
     * One handler shared by every event type registered in init. Events with null extras are
     * dropped. Non-null extras must be a Hashtable, or the cast throws ClassCastException.
     */
    private static EventHandler mNativeEventHandler = new EventHandler() {
        @Override
        public void onEvent(int eventType, Object extraSet) {
            if (extraSet != null) {
                @SuppressWarnings("unchecked")
                Hashtable<Integer, Object> extra = (Hashtable<Integer, Object>) extraSet;
                // 10090: key of the engine handle in the event extras
                LayoutEngineInterface layout = mInterfaces.get(extra.get(10090));
                // free() removes engines from mInterfaces, and this mFreed check also stops
                // events that reach an engine while it is being freed.
                if (layout != null && !layout.mFreed) {
                    // If the handle value is absent or not a registered Integer key, the lookup
                    // above yields null and the event is dropped. Otherwise the listener receives
                    // the same extras object, including the handle entry.
                    layout.dispatchEvent(eventType, extraSet);
                }
            }
        }
    };

    /**
     * Returns true without doing anything when the native side reports init as already completed,
     * so the handler is registered only on the first successful call. When native init fails, it
     * returns false and registers nothing, and a later call tries again.
     */
    public static boolean init(Context context) {
        boolean ret = true;
        if(!LayoutEngineNative.getInitCompleted()) {
            ret = LayoutEngineNative.init(context);
            if (ret) {//初始化成功
                // The same handler is registered for each of these eleven event types; picking the
                // target engine happens inside the handler, not per registration.
                LayoutEngineNative.addEventHandler(10050, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10140, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10110, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10000, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10010, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10060, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10141, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10142, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10170, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10122, mNativeEventHandler);
                LayoutEngineNative.addEventHandler(10202, mNativeEventHandler);
            }
    	}
        return ret;
    }

    /**
     * Synchronized on the class, so registration cannot interleave with the removal in free. The
     * steps run in order: construct (which creates the native engine and applies styles), register
     * by handle, then send the user name and pay time when book info is given. Events for this
     * handle that arrive before the put find no entry and are dropped.
     */
    public static synchronized LayoutEngineInterface create(WKLayoutStyle layoutStyle, String style, String generalStyle, String defineStyle, boolean isDay, int pageInLdf, int layoutIndex, int layoutId, int palette, boolean flag, int engineType, int token, String url, WKBook bookDetailInfo) {
        LayoutEngineInterface layout = new LayoutEngineInterface(layoutStyle, style, generalStyle, defineStyle, isDay, pageInLdf, layoutIndex, layoutId, palette, flag, engineType, token, url);
        // If the native side hands back a handle already in the map, the old entry is replaced.
        // The identity check in free then stops the old engine from removing this one.
        mInterfaces.put(layout.mHandler, layout);
        if (bookDetailInfo != null) {
            layout.initBookDetailInfo(bookDetailInfo.mUserName, bookDetailInfo.mBookPayTime);
        }
        return layout;
    }

    /**
     * Static wrapper that accepts null; freeing an already-freed engine does nothing.
     */
    public static void Free(LayoutEngineInterface layoutEngineInterface) {
    	if(layoutEngineInterface != null) {
            if (!layoutEngineInterface.mFreed) {
                layoutEngineInterface.free();
            }
    	}
    }

    /**
     * Native engine handle, passed as the first argument of each native call and used as the
     * registry key.
     */
    private int mHandler;
    private WKLayoutStyle mLayoutStyle;
    // -1 is invalid
    private int mLdfIndex = -1;
    /**
     * Set only by the constructor for engine types other than 4 and 5; for those two it stays 0.
     */
    private int mPageInLdf  ;
    /**
     * Set by the assign methods (to fileIndex, or to 0 by assignXReader); it is -1 until then, and
     * clear does not reset it.
     */
    public int mFileOffset = -1;
    /**
     * Once true, the public methods stop reaching native code. It is never reset, so an instance
     * cannot be reused after free.
     */
    private boolean mFreed = false;

    /**
     * Offset (0, 0) used by the drawViewport overload that takes no offset.
     */
    private static final Point DEFAULT_OFFSET = new Point();

    /**
     * Glyph data is looked up for engine types 1 and 2 only. Type 4 creates a retrieval engine
     * from layoutId, type 5 an XReader engine from pageInLdf and layoutIndex, and any other type a
     * layout engine sized from layoutStyle. For types 1 and 2, the theme, general, CSS and define
     * styles and the file count are then pushed to the new handle.
     */
    private LayoutEngineInterface(WKLayoutStyle layoutStyle, String style, String generalStyle, String defineStyle, boolean isDay, int pageInLdf, int layoutIndex, int layoutId, int palette, boolean flag, int engineType, int token, String url) {
        // These empty strings are what the native engine receives when no glyph data is loaded.
        // That happens, for example, for engine type 3, or for a title font equal to the body
        // font.
        String fontGlyphJson = "", titleGlyphJson = "", inscribedGlyphJson = "";
        if (engineType == 1 || engineType == 2) {
            String fontFamily = layoutStyle.getFontFamily();
            fontGlyphJson = FontGlyphManager.getInstance().getGlyphJson(fontFamily);

            //标题使用的字体与正文不同时，才去读取
            if (!fontFamily.equals(layoutStyle.getTitleFontFamily())) {
                titleGlyphJson = FontGlyphManager.getInstance().getGlyphJson(layoutStyle.getTitleFontFamily());
            }
            //置入标题使用的字体与正文不同时，才去读取
            if (!fontFamily.equals(layoutStyle.getInscribedFontFamily())) {
                inscribedGlyphJson = FontGlyphManager.getInstance().getGlyphJson(layoutStyle.getInscribedFontFamily());
            }
        }
        //检索引擎
        if (engineType == 4) {
            // The retrieval engine needs only layoutId; layoutStyle and the glyph strings are not
            // sent.
            mHandler = LayoutEngineNative.createRetrievalEngine(layoutId);

        } else if (engineType == 5) {//XReader引擎
            mHandler = LayoutEngineNative.createXReaderEngine(pageInLdf, layoutIndex);

        } else {//文本引擎
            // Only this branch stores mLayoutStyle and mPageInLdf; methods that read screen size
            // from mLayoutStyle use the values captured here.
            mLayoutStyle = layoutStyle;
            mPageInLdf = pageInLdf;
            mHandler = LayoutEngineNative.createLayoutEngine(layoutId, isDay, mLayoutStyle.getScreenWidth(), mLayoutStyle.getScreenHeight(), mLayoutStyle.getLayoutWidth(), mLayoutStyle.getLayoutHeight(), mLayoutStyle.getLayoutOffsetX(), mLayoutStyle.getLayoutOffsetY(), mLayoutStyle.getDensity(), mLayoutStyle.getLeftHoldWidth(), mLayoutStyle.getTopHoldHeight(), mLayoutStyle.getRightHoldWidth(), mLayoutStyle.getBottomHoldHeight(), pageInLdf, layoutIndex, flag, fontGlyphJson, titleGlyphJson, inscribedGlyphJson, url, engineType, token);
        }
        // Types 1 and 2 take the branch above, so mLayoutStyle is set by now. Percent values are
        // scaled to whole numbers and truncated by the int cast: a font size percent of 1.5 is
        // sent as 150, and 0.875 as 87.
        if ((engineType == 1 || engineType == 2)) {
            LayoutEngineNative.engineSetThemeStyle(
                    mHandler,
                    layoutStyle.getFontFamily(),
                    (int) (mLayoutStyle.getFontSizePercent() * 100),
                    (int) (mLayoutStyle.getLineHeightPercent() * 100),
                    (int) (mLayoutStyle.getParagraphHeightPercent() * 100),
                    (int) (mLayoutStyle.getKerningPercent() * 100),
                    mLayoutStyle.getTextColor());

            // Styles are applied in the order general, CSS, define. A null general or CSS style is
            // skipped, while a null define style is sent as an empty string, so a define style is
            // always set.
            if (generalStyle != null) {
                LayoutEngineNative.engineSetGeneralStyle(mHandler, generalStyle);
            }
            if (style != null) {
                LayoutEngineNative.engineSetCssStyle(mHandler, style);
            }
            if (defineStyle != null) {
                LayoutEngineNative.engineSetDefineStyle(mHandler, defineStyle);
            } else {
                LayoutEngineNative.engineSetDefineStyle(mHandler, "");
            }

            // palette is forwarded as the engine's file count.
            LayoutEngineNative.engineSetFileCount(mHandler, palette);
        }

    }

    /**
     * -1 until an assign method accepts its input, and again after clear.
     */
    public int getLdfIndex() {
    	return mLdfIndex;
    }

    public int getFileOffset() {
        return mFileOffset;
    }

    /**
     * Returns 0 for retrieval and XReader engines; see the field.
     */
    public int getPageInLdf() {
        return mPageInLdf;
    }

    /**
     * Also called by create when book info is given; does nothing after free.
     */
    public void initBookDetailInfo(String user, String payTime) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.initBookDetailInfo(mHandler, user, payTime);
    }

    /**
     * Each draw method returns false after free. Otherwise it wraps the canvas and offset in a new
     * WKGContext per call and passes the screen size held in mLayoutStyle.
     */
    public boolean draw(int position, Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartRendering(mHandler, position, new WKGContext(canvas, offset), mLayoutStyle.getScreenWidth(), mLayoutStyle.getScreenHeight());
    }

    public boolean drawText(int position, Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartTextRendering(mHandler, position, new WKGContext(canvas, offset), mLayoutStyle.getScreenWidth(), mLayoutStyle.getScreenHeight());
    }

    public boolean drawOther(int position, Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartOtherRendering(mHandler, position, new WKGContext(canvas, offset), mLayoutStyle.getScreenWidth(), mLayoutStyle.getScreenHeight());
    }

    public boolean triggerText(int position) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartTextTrigger(mHandler, position);
    }

    /**
     * Like draw, but takes no page position.
     */
    public boolean drawShare(Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartShareRendering(mHandler, new WKGContext(canvas, offset), mLayoutStyle.getScreenWidth(), mLayoutStyle.getScreenHeight());
    }

    public void startNoteWithPoint(int position, int x, int y, int noteStyle) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineStartNoteWithPoint(mHandler, position, x, y, noteStyle);
    }

    public boolean LightEngineDrawPage(Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineLightEngineDrawPage(mHandler, new WKGContext(canvas, offset), mLayoutStyle.getScreenWidth(), mLayoutStyle.getScreenHeight());
    }

    public void changeNoteTail(int x, int y, int position) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeNoteTail(mHandler, x, y, position);
    }

    public void endNoteTail(boolean hasCustomStr, int position) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineEndNote(mHandler, position, hasCustomStr);
    }

    public void deleteNote(int noteID, int pageIndex) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineDeleteNote(mHandler, noteID, pageIndex);
    }

    public void startSelectWithPoint(int x, int y, int fontSize, boolean hasReference) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineStartSelectWithPoint(mHandler, x, y, fontSize, hasReference);
    }

    public void startSelectWithOffsetInfo(int pageIndex, int offsetFileIndex, int ldfIndex, int offset, int beginNoteIndex) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineStartSelectWithOffsetInfo(mHandler, pageIndex, offsetFileIndex, ldfIndex, offset, beginNoteIndex);
    }

    public void changeSelectTail(int x, int y, int position) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeSelectTail(mHandler, x, y, position);
    }

    public void changeSelectHead(int x, int y, int position) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeSelectHead(mHandler, x, y, position);
    }

    public void endSelect(int position) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineEndSelect(mHandler, position);
    }

    public void changeHasCustomStr(boolean isCustomStr, int index, int position) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeHasCustomStr(mHandler, isCustomStr, index, position);
    }

    public String getSelectionContent() {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetSelectionContent(mHandler);
    }

    public String engineGetAnnotationDrawParam() {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetAnnotationDrawParam(mHandler);
    }

    public void createNoteFromSelect(int position, boolean hasCustomStr) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineCreateNoteFromSelect(mHandler, position, hasCustomStr);
    }

    public void addPageNotationsFromDB(int pageIndex, int noteCount, int pageIndexInFile, int[] starts, int[] ends, boolean[] flags) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineAddPageNotationsFromDB(mHandler, pageIndex, noteCount, pageIndexInFile, starts, ends, flags);
    }

    /**
     * Returns 0 after free.
     */
    public int getShareImageHeight() {
        if (mFreed) {
            return 0;
        }
        return LayoutEngineNative.engineGetShareImageHeight(mHandler);
    }

    public void ReSetEngineWidthHeight(int screenWidth, int screenHeight) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineReSetWidthHeight(mHandler, screenWidth, screenHeight);
    }

    public void startRenderingNote(final int noteID) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineStartRenderingNote(mHandler, noteID);
    }

    /**
     * Each Rect is unpacked into left, top, width and height, so both must be non-null. For
     * example, Rect(10, 20, 110, 220) is sent as 10, 20, 100, 200. Does nothing after free.
     */
    public void drawViewport(int position, Canvas canvas, Point offset, boolean preview, Rect renderBound, Rect viewportBound) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineStartViewportRendering(mHandler, position, new WKGContext(canvas, offset), preview, renderBound.left, renderBound.top, renderBound.width(), renderBound.height(), viewportBound.left, viewportBound.top, viewportBound.width(), viewportBound.height());
    }

    /**
     * Shorthand that uses a zero offset and preview set to false.
     */
    public void drawViewport(int position, Canvas canvas, Rect renderBound, Rect viewportBound) {
        drawViewport(position, canvas, DEFAULT_OFFSET, false, renderBound, viewportBound);
    }

    /**
     * A null bookmarkName returns without effect, and any exception from the native call is
     * swallowed, so the caller gets no sign of failure. The native call takes bookmarkName before
     * token, unlike this method's parameter order.
     */
    public void requestLayoutWithBookmark(int token, String bookmarkName, int fileIndex, int ldfIndex, int offset, int forward, boolean bypassLDF, int mode, int fontSize) {
        if (mFreed || bookmarkName == null) {
            return;
        }
        try {
            LayoutEngineNative.engineStartLayoutingWithBookmark(mHandler, bookmarkName, token, fileIndex, ldfIndex, offset, forward, bypassLDF, mode, fontSize);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts paging of content. As in requestLayoutWithBookmark, null content is ignored and
     * exceptions from the native call are swallowed.
     */
    public void write(int token, String content, int offset, boolean bypassLDF, int mode, int fontSize) {
        if (mFreed || content == null) {
            return;
        }
        try {
            LayoutEngineNative.engineStartPagingWithFileIndex(mHandler, content, token, offset, bypassLDF, mode, fontSize);
        } catch (Exception ignored) {
        }
    }

    public void flush() {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineFinishAllFilesLayouting(mHandler);
    }

    /**
     * flush and cancel both do nothing after free.
     */
    public void cancel() {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineCancelAllTask(mHandler);
    }

    /**
     * mFreed is set only after the native free returns. If that call throws, the instance stays
     * usable. The registry entry is removed if it still points to this instance.
     */
    public void free() {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.freeLayoutEngine(mHandler);
        mFreed = true;
        // Same lock as create, so a create that reuses this handle cannot run between the check
        // and the remove.
        synchronized (LayoutEngineInterface.class) {
            if (mInterfaces.get(mHandler) == this) {
                mInterfaces.remove(mHandler);
            }
        }
    }

    /**
     * Both position lookups return null after free.
     */
    public WKPosition positionFrom(int pageIndex) {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetPositionWithPageIndex(mHandler, pageIndex);
    }

    public WKPosition endPositionFrom(int pageIndex) {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetEndPositionWithPageIndex(mHandler, pageIndex);
    }

    /**
     * A negative pageIndex or a freed engine gives null. With isClickMenu, the native engine
     * builds the bookmark. Otherwise one is built from the page's start position, and null is
     * returned when that position is missing or has a negative file index such as -1.
     */
    public WKBookmark bookmarkFrom(String chapterName, int pageIndex, boolean isClickMenu) {
        if (pageIndex < 0 || mFreed) {
            return null;
        }
        if (isClickMenu) {
            return LayoutEngineNative.engineGetBookmarkWithPageIndex(mHandler, chapterName, pageIndex);
        } else {
            WKPosition pos = LayoutEngineNative.engineGetPositionWithPageIndex(mHandler, pageIndex);
            if (pos != null && pos.getFileIndex() >= 0) {
                return new WKBookmark(chapterName, pos);
            }
        }
        return null;
    }

    public int pageFromPosition(WKPosition position) {
        if (mFreed) {
            return -1;
        }

        // position must be non-null; only its file, paragraph and word indexes are sent. Returns
        // -1 after free.
        return LayoutEngineNative.engineGetPageIndexWithPosition(mHandler, position.getFileIndex(), position.getParagraphIndex(), position.getWordIndex());
    }

    /**
     * Inputs are checked before the fields change, so a rejected call leaves mLdfIndex and
     * mFileOffset as they were. For example, assign(3, 7, content) sets mLdfIndex to 7 and
     * mFileOffset to 3, then reads the cache for ldf 7. assign(3, -1, content) returns null and
     * changes nothing.
     */
    public WKLayoutCoreSwap assign(int fileIndex, int ldfIndex, String content) {
        if (mFreed) {
            return null;
        }
        if (content == null || ldfIndex < 0 || fileIndex < 0) {
            return null;
        }
        mLdfIndex = ldfIndex;
        mFileOffset = fileIndex;
        return LayoutEngineNative.engineReadLDFCacheFile(mHandler, content, ldfIndex);
    }
    /**
     * 强制输出所有ldf
     */
    public void forceLdfOutput() {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineForceLdfOutput(mHandler);
    }

    /**
     * Returns null after free.
     */
    public int[] getPageFrame(int pageInLdf) {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.getPageFrame(mHandler, pageInLdf);
    }

    /**
     * Resets only mLdfIndex and leaves mFileOffset alone. It runs even after free, because it
     * touches no native state.
     */
    public void clear() {
        mLdfIndex = -1;
    }

    public void reInit() {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineReInit(mHandler);
    }

    public boolean InLDFSwap(int token) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineScreenInLDFSwap(mHandler,token);
    }

    /**
     * Both page file index lookups return 0 after free.
     */
    public int GetPageFileIndex(int position) {
        if (mFreed) {
            return 0;
        }
        return LayoutEngineNative.engineGetPageFileIndex(mHandler,position);
    }

    public int GetPageEndFileIndex(int position) {
        if (mFreed) {
            return 0;
        }
        return LayoutEngineNative.engineGetPageEndFileIndex(mHandler, position);
    }

    /**
     * 开始检索
     */
    public void startRetrieval(int layoutIndex, String keyword, String style) {
        // A null keyword returns without effect. Unlike write, an exception here is printed rather
        // than silently ignored.
        if (mFreed || keyword == null) {
            return;
        }
        try {
            LayoutEngineNative.engineStartRetrieval(mHandler, keyword, layoutIndex, style);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重置检索引擎
     */
    public void reInitRetrieval() {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineReInitRetrieval(mHandler);
    }

    /**
     * 取消检索
     */
    public void cancelRetrieval() {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineCancelRetrieval(mHandler);
    }

    /**
     * 检索渲染接口
     */
    public boolean drawRetrieval(int token, int width, int height, int renderRect, int viewRect, int viewIndex, int retrievalCorePageIndex) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineDrawRetrieval(mHandler, token, width, height, renderRect, viewRect, viewIndex, retrievalCorePageIndex);
    }

    public String getPageContent(int pageIndex) {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetPageContent(mHandler, pageIndex);
    }

    public String getPageLDF(int pageIndex) {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetPageLDF(mHandler, pageIndex);
    }

    public int getLdfPageHeight(int pageIndex) {
        if (mFreed) {
            return 0;
        }
        return LayoutEngineNative.engineGetLdfPageHeight(mHandler, pageIndex);
    }

    /**
     * 获取页面总行数
     */
    public int getPageLineCount(int realPageIndex) {
        if (mFreed) {
            return 0;
        }
        return LayoutEngineNative.engineGetPageLineCount(mHandler, realPageIndex);
    }

    /**
     * 获取想法
     */
    public WKIdeaInfo getIdeaInfo(int startPageIndex, int[] positionArray, int totalCount) {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetIdeaInfo(mHandler, startPageIndex, positionArray, totalCount);
    }

    /**
     * 重置XReader引擎
     */
    public void reInitXReaderEngine() {

        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineReInitXReader(mHandler);
    }


    /**
     * XReader counterpart of assign. Only when cutomHostDir is non-null and position is not
     * negative does position become mLdfIndex and mFileOffset become 0; otherwise the fields stay
     * unchanged.
     */
    public WKLayoutCoreSwap assignXReader(int position,String cutomHostDir) {
        if (mFreed) {
            return null;
        }
        if (cutomHostDir == null ||  position < 0) {
            return null;
        }
        mLdfIndex = position;
        mFileOffset = 0;
        return LayoutEngineNative.engineReadXReaderCacheFile(mHandler, cutomHostDir, position);
    }

    /**
     * The XReader draw methods pass only the handle, position and graphics context, with no screen
     * size; each returns false after free.
     */
    public boolean drawXReader(int position, Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartXReaderRendering(mHandler, position, new WKGContext(canvas, offset));
    }

    public boolean drawXReaderText(int position, Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartXReaderTextRendering(mHandler, position, new WKGContext(canvas, offset));
    }

    public boolean drawXReaderImage(int position, Canvas canvas, Point offset) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartXReaderOtherRendering(mHandler, position, new WKGContext(canvas, offset));
    }

    public boolean triggerXReaderText(int position) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineStartXReaderTextTrigger(mHandler, position);
    }

    public boolean inXReaderLDFSwap(int position) {
        if (mFreed) {
            return false;
        }
        return LayoutEngineNative.engineScreenInXReaderLDFSwap(mHandler, position);
    }

    public int[] getXReaderPageRectInfo(int  position){
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetXReaderPageRectInfo(mHandler, position);
    }

    public String[] getXReaderPageFontList(){
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetXReaderPageFontList(mHandler);
    }

    public void cancelXReaderAllTash()
    {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineCancelXReaderAllTask(mHandler);
    }

    public void startXReaderSelectWithPoint(int x, int y, int direction, boolean mIsVetical) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineStartXReaderSelectWithPoint(mHandler, x, y, direction, mIsVetical);
    }

    public void changeXReaderSelectTail(int x, int y, int screenWidth) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeXReaderSelectTail(mHandler, x, y, screenWidth);
    }

    public void changeXReaderSelectHead(int x, int y, int screenWidth) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeXReaderSelectHead(mHandler, x, y, screenWidth);
    }

    public void endXReaderSelect(int screenWidth) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineEndXReaderSelect(mHandler, screenWidth);
    }

    public String getXReaderSelectionContent() {
        if (mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetXReaderSelectionContent(mHandler);
    }

    public void startXReaderNoteWithPoint(int x, int y,int direction ,int isVertical) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineStartXReaderNoteWithPoint(mHandler, x, y, direction,isVertical);
    }

    public void changeXReaderNoteTail(int x, int y, int screenWidth) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeXReaderNoteTail(mHandler, x, y, screenWidth);
    }

    public void changeXReaderNoteHead(int x, int y, int screenWidth) {
        if (mFreed) {
            return;
        }
        LayoutEngineNative.engineChangeXReaderNoteHead(mHandler, x, y, screenWidth);
    }

    public void endXReaderNoteTail(boolean hasCustomStr, int screenWidth) {
        if (mFreed) {
            return;
        }
    }

    /**
     * Returns null for a negative screenWidth or after free; 128 is sent as a fixed last argument.
     */
    public WKBookmark XReaderBookmarkWithContent(String content,int screenWidth) {
        if (screenWidth < 0 || mFreed) {
            return null;
        }
        return LayoutEngineNative.engineGetXReaderBookmarkWithPageIndex(mHandler, content, screenWidth,128);
    }

	/**
	 * Same checks and field updates as assign, with cacheFile in place of content; hasDicFile is
	 * forwarded to the native read.
	 */
	public WKLayoutCoreSwap assignForSpecialVector(int fileIndex, int ldfIndex,
			String cacheFile, boolean hasDicFile) {
		 if (mFreed) {
	            return null;
	        }
	        if (cacheFile == null || ldfIndex < 0 || fileIndex < 0) {
	            return null;
	        }
	        mLdfIndex = ldfIndex;
	        mFileOffset = fileIndex;
	        return LayoutEngineNative.engineReadLDFCacheFileForSpecialVector(mHandler, cacheFile, ldfIndex,hasDicFile);
	}
}
