/*
 * Keeps the pagination of one book in memory. Each entry of a parsed "pages" JSON array becomes a
 * WKSdfPage keyed by page number in mSdfPageCache, with a matching chapter-begin flag, and
 * mMinPageNum and mMaxPageNum track the range of cached keys. A second table, mIndexCaches, holds
 * one WKIndexPages per sdf file, and mIndexPageNumCaches mirrors their page counts; this lets a
 * page number or bookmark be mapped to a file and lets mAllPageCount give the whole book's length.
 * mSdfCacheType picks the path: type 0 fills the index table from a "data" array, other types grow
 * its last entry from page JSON, and types 3 and 4 also gather one chapter's page strings and
 * merge them into a renumbered JSON. Positions are ordered by file, then paragraph, then word
 * through compare, and both the range checks and the binary search in screenIndexOfBookmark rely
 * on that order.
 */
package com.baidu.bdreader.sdf;

import android.text.TextUtils;

import com.baidu.bdreader.model.WKBookmark;

import component.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************
 *
 * 项目：bdreader
 *
 * 作用： 这个类使用来存储管理解析好的分页信息。这些分页信息包含如何满足显示的要求等
 *        同时包含用户对当前文件从第一页到最后一页的索引信息，方便获取某一个page的信息
 *
 ******************************************************/
public class SdfCacheManager {
    /**
     * Set by appendNewSdfPages only when the cache was empty, and rewritten by insertNewSdfPages.
     * isValidateBookmarkInCache uses it as the lower bound. Its third position takes the page's bc
     * value.
     */
    WKBookmark mBeginBookmark = null;//当前第一页第一字
    /**
     * Replaced from the highest page's end after every successful appendNewSdfPages, and used as
     * the upper bound in isValidateBookmarkInCache. insertNewSdfPages leaves it unchanged.
     */
    WKBookmark mEndBookmark = null;//当前某页最后一个字

    /**
     * Filled by getOneCharpterSdfJson from the first merged page (bf, bp, bc). An existing object
     * is updated in place, so any caller holding it sees the new values.
     */
    WKBookmark mCurrentCharpterStartBookmark = null;//当前章节第一页第一个字
    /**
     * Filled from the last merged page (ef, ep, ec) and updated in place in the same way as the
     * chapter start bookmark.
     */
    WKBookmark mCurrentCharpterEndBookmark = null;//当前章节最后页最后一个字
    /**
     * Passed into every bookmark this class builds, and compared with a bookmark's URI in
     * screenIndexOfBookmark and sdfFileIndexOfBookmark.
     */
    private String mBookUri = null;
    /**
     * Keys are page numbers. appendNewSdfPages numbers new pages from the current entry count, and
     * insertNewSdfPages shifts existing keys up to make room for new pages at 0.
     */
    private Hashtable<Integer, WKSdfPage> mSdfPageCache = null;//所有加载的页的内容
    /**
     * These two fields are the inclusive bounds on the page numbers that lookups accept. Appending
     * an empty page list to an empty cache sets mMaxPageNum to -1, below mMinPageNum, so every
     * range check then fails.
     */
    private int mMinPageNum = 0;//最小的page num
    private int mMaxPageNum = 0;//最大的page num

    /**
     * Keyed from 0 in file order. sdfFileIndexOfBookmark, haveCacheSpecialFile and
     * changeIndexsPages walk or address keys 0 to size-1, so they expect no gaps.
     */
    private Hashtable<Integer, WKIndexPages> mIndexCaches = null;//对应的文件的所有页面值
    /**
     * Sum of pageCount over the index entries. appendIndexsPages and changeIndexsPages add to it,
     * and changeIndexsPages sets it outright when it creates the first entry. sdfFileIndexOfPage
     * treats it as the exclusive upper page bound.
     */
    private int mAllPageCount = 0; //所有的页数
    private int mCurrentCharpterSdfPageCount = 0;//当前章节的page总数

    /**
     * Mirrors each index entry's pageCount under the same key; sdfFileIndexOfPage sums these in
     * key order.
     */
    private Hashtable<Integer, Integer> mIndexPageNumCaches = null;//用户每一个文件包含的page数

    /**
     * Allocated only for cache types 3 and 4, which is why every use checks it for null.
     */
    private ArrayList<String> mOneCharpterSdfPageList = null;//用于存加载一个章节文件的所有page
    /**
     * Only stored and read through its accessors in this class; cleanCache resets it to -1.
     */
    private int mCurrentSdfFileIndex = -1;//在sdf结构中表示当前文件的索引信息
    /**
     * Type 0 enables appendIndexsPages, isSaveSdfValidate, sdfFileIndexOfBookmark and
     * sdfFileIndexOfPage, and disables changeIndexsPages(String, boolean) and insertIndexsPages.
     * Types 3 and 4 enable the chapter merge.
     */
    private int mSdfCacheType = 0; //当前sdf的类型
    /**
     * One flag per cached page key. A flag is true when the page starts at paragraph 0, word 0 of
     * a file marked in mChapterFileIndexInfo.
     */
    private Hashtable<Integer,Boolean> mChapterBeginPageCache=null; //存储所有页中chapter开始的page原始值
    /**
     * Indexed by file index. It is read only while pages are appended or inserted, so changing it
     * later does not recompute flags already stored.
     */
    private boolean[] mChapterFileIndexInfo = null;

    /**
     * Builds the empty tables. The per-chapter list exists only for types 3 and 4; every other
     * field keeps its default, with mCurrentSdfFileIndex at -1.
     */
    public SdfCacheManager(String bookUri,int sdfCacheType) {
        mSdfPageCache = new Hashtable<Integer, WKSdfPage>();
        mIndexCaches = new Hashtable<Integer, WKIndexPages>();
        mIndexPageNumCaches = new Hashtable<Integer, Integer>();
        mChapterBeginPageCache = new Hashtable<Integer,Boolean>();
        mBookUri = bookUri;
        mSdfCacheType = sdfCacheType;
        if(mSdfCacheType == 4 ||
                mSdfCacheType == 3){
            mOneCharpterSdfPageList = new ArrayList<String>();

        }
    }

    /**
     * Returns the index-table total, not the number of pages held in mSdfPageCache.
     */
    public int getAllPageCount(){
        return mAllPageCount;
    }
    /**
     * Set by the last getOneCharpterSdfJson call, which resets it to 0 first.
     */
    public int getCurrentCharpterSdfPageCount(){
        return mCurrentCharpterSdfPageCount;
    }

    public  WKBookmark getCurrentCharpterStartBookmark(){
        return mCurrentCharpterStartBookmark;
    }
    public WKBookmark  getCurrentCharpterEndBookmark(){
        return mCurrentCharpterEndBookmark;
    }

    public int getCurrentSdfFileIndex(){
        return mCurrentSdfFileIndex;
    }
    public void setCurrentSdfFileIndex(int fileIndex){
        mCurrentSdfFileIndex = fileIndex;
    }

    /**
     * Affects bookmarks built and URI checks made after the call.
     */
    public void setBookUri(String uri){
        mBookUri = uri;
    }

    /**
     * The array is kept by reference and read when pages are appended or inserted.
     */
    public  void setChapterFileIndexInfo(boolean[] info){
        mChapterFileIndexInfo = info;
    }
    /**
     *
     * 函 数 名：cleanSdfPageCache
     * @method
     * 作    用：    清空所有sdf文件的page索引信息
     * 参    数：
     * 返 回 值：
     */
    public void cleanSdfPageCache(){
        // Clears pages only. mMinPageNum, mMaxPageNum and the chapter flags keep their values;
        // cleanCache is the call that resets them together.
        if(mSdfPageCache != null){
            mSdfPageCache.clear();
        }
    }
    /**
     *
     * 函 数 名：cleanIndexCache
     * @method
     * 作    用：    清除所有索引信息
     * 参    数：
     * 返 回 值：
     */
    public void cleanIndexCache(){
        // Leaves mAllPageCount and mIndexPageNumCaches as they are; cleanCache clears all of them
        // together.
        if(mIndexCaches != null){
            mIndexCaches.clear();
        }
    }

    /**
     *
     * 函 数 名：cleanIndexPageNumCache
     * @method
     * 作    用：清除索引表中的记录的页次信息
     * 参    数：
     * 返 回 值：
     */
    public void cleanIndexPageNumCache(){
        if(mIndexPageNumCaches != null){
            mIndexPageNumCaches.clear();
        }
    }

    /**
     *
     * 函 数 名：cleanOneCharpterSdfCache
     * @method
     * 作    用：清楚一个章节缓存数据
     * 参    数：
     * 返 回 值：
     */
    public void cleanOneCharpterSdfCache(){
        // The list is null for types other than 3 and 4, so this call does nothing for them.
        if(mOneCharpterSdfPageList != null){
            mOneCharpterSdfPageList.clear();
        }
    }

    /**
     * Drops every chapter-begin flag, after which getChapterBeginPageState returns false for any
     * page.
     */
    public void cleanChapterBeginPageCache(){
        if(mChapterBeginPageCache != null){
            mChapterBeginPageCache.clear();
        }
    }
    /**
     *
     * 函 数 名：cleanCache
     * @method
     * 作    用：清空所有缓存的索引信息
     * 参    数：
     * 返 回 值：
     */
    public void cleanCache(){
        // Resets page, index and chapter-flag data and the key range. The current chapter
        // bookmarks, mCurrentCharpterSdfPageCount, mBookUri and mChapterFileIndexInfo are left as
        // they are.
        cleanSdfPageCache();
        cleanIndexCache();
        cleanIndexPageNumCache();
        cleanOneCharpterSdfCache();
        cleanChapterBeginPageCache();

        // With both bounds back at 0, page 0 passes isValidatePageNumInSdfFile again, but
        // getSdfPage still returns null because the cache is empty.
        mMinPageNum = 0;
        mMaxPageNum = 0;
        mAllPageCount = 0;
        mCurrentSdfFileIndex = -1;
        mBeginBookmark = null;
        mEndBookmark = null;
    }
    /**
     *
     * 函 数 名：compare
     * @method
     * 作    用：两个bookmark进行比较
     * 参    数：两个bookmark的文件、段落、字索引
     * 返 回 值：int  返回-1  表示bookmark2比bookmark1要大
     *                0  表示bookmark2和bookvkmark1是相等的
     *                1  表示bookmark2比bookmark1要小
     */
    public int compare(int bf1,int bp1,int bw1,int bf2,int bp2,int bw2){
        // Orders positions by file first, then paragraph, then word. It returns 1 when the first
        // triple is later and -1 when it is earlier. For example, (2,5,10) against (2,5,3) gives
        // 1, and (1,9,9) against (2,0,0) gives -1.
        int result = -1;
        if(bf1 == bf2 && bp1 == bp2 && bw1 == bw2){
            return 0;
        }
        if(bf1 > bf2){
            result = 1;
        }else if(bf1 == bf2){
            if(bp1 > bp2){
                result = 1;
            }else if(bp1 == bp2){
                // Equal triples already returned 0 above, so this >= acts as >.
                if(bw1 >= bw2){
                    result = 1;
                }
            }
        }
        return result;
    }
    /**
     *
     * 函 数 名：appendNewSdfPages
     * @method
     * 作    用：将新的sdf分页信息加入缓存管理中
     * 参    数：新的sdf文件的分页信息
     * 返 回 值： true sdf文件的分页信息解析安全存储到缓存类中
     *            false sdf文件分页信息存储失败
     */
    public boolean appendNewSdfPages(String sdfConten,int sdfFileIndex){
        boolean isSaveSucc = false;
        if (sdfConten != null && sdfConten.length() != 0) {
            // New pages are numbered from the current entry count, so they extend the run only
            // when the cached keys are 0 to size-1. With 10 pages cached, 5 new ones become 10 to
            // 14 and mMaxPageNum becomes 14.
            int size = mSdfPageCache.size();
            try {
                JSONArray pagesBuf = null;
                JSONObject jsonObject1 = new JSONObject(sdfConten);
                // A missing "pages" array or a missing integer field throws JSONException. Pages
                // put before the failure stay cached, mMaxPageNum is not updated, and the method
                // returns false.
                pagesBuf = jsonObject1.getJSONArray("pages");
                for (int i = 0; i < pagesBuf.length(); i++) {
                    JSONObject objectBuf = (JSONObject) pagesBuf.opt(i);
                    int startFileIndex = objectBuf.getInt("bf");
                    int startParagraphIndex = objectBuf.getInt("bp");
                    int wordIndex = objectBuf.getInt("bw");
                    int charIndex = objectBuf.getInt("bc");

                    int endFileIndex = objectBuf.getInt("ef");
                    int endParagraphIndex = objectBuf.getInt("ep");
                    int endWordIndex = objectBuf.getInt("ew");
                    int endCharIndex = objectBuf.getInt("ec");

                    int pageNum = i + size;
                    if (i == 0) {
                        // Only the first batch into an empty cache sets the lower bound and the
                        // begin bookmark, which takes bc as its third value.
                        if(mSdfPageCache.size() == 0){
                            mMinPageNum = pageNum;
                            mBeginBookmark = new WKBookmark(mBookUri,startFileIndex,startParagraphIndex,charIndex);
                        }
                    }
                    WKSdfPage sdfPage = new WKSdfPage(pageNum,startFileIndex,startParagraphIndex,wordIndex,charIndex,
                            endFileIndex,endParagraphIndex,endWordIndex,endCharIndex);

                    mSdfPageCache.put(pageNum,sdfPage);
                    // A page counts as a chapter start only when it opens paragraph 0, word 0 and
                    // its file is flagged in mChapterFileIndexInfo. The length check keeps an
                    // out-of-range file index from throwing, and every page gets an explicit flag.
                    if(startParagraphIndex == 0 && wordIndex == 0){
                        if(mChapterFileIndexInfo != null && startFileIndex < mChapterFileIndexInfo.length && mChapterFileIndexInfo[startFileIndex]){
                            mChapterBeginPageCache.put(pageNum,true);
                        }else{
                            mChapterBeginPageCache.put(pageNum,false);
                        }
                    }else{
                        mChapterBeginPageCache.put(pageNum,false);
                    }
                }
                // For an empty array this gives size - 1, so an empty cache ends with mMaxPageNum
                // at -1.
                mMaxPageNum = size + pagesBuf.length() - 1;
                // mEndBookmark follows the end of the highest page, using ec, when such a page exists.
                WKSdfPage sdfPage = mSdfPageCache.get(mMaxPageNum);
                if (sdfPage != null) {
                    mEndBookmark = new WKBookmark(mBookUri, sdfPage.endFileIndex, sdfPage.endParagraphIndex, sdfPage.endCharIndex);
                }
                LogUtils.e("readerdev", "readerdev appendNewSdfPages mMinPageNum = " + mMinPageNum + " mMaxPageNum = " + mMaxPageNum + " mAllPageCount = " + mAllPageCount);
                isSaveSucc = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isSaveSucc;
    }

    public boolean appendIndexsPages(String data){
        boolean isSuccess = false;
        // Only type 0 reads this "data" form; other types grow the table through
        // changeIndexsPages.
        if(mSdfCacheType != 0){
            return isSuccess;
        }

        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray dataBuf = jsonObj.getJSONArray("data");
            // Entries are keyed by array position, starting from 0 on each call, while
            // mAllPageCount adds each pageCount to what it already holds.
            for (int i = 0; i < dataBuf.length(); i++) {
                JSONObject objectBuf = dataBuf.optJSONObject(i);
                // A non-object element is skipped, which leaves its key absent; sdfFileIndexOfPage
                // stops at such a gap.
                if(objectBuf != null){
                    int pageCount = objectBuf.getInt("pageCount");

                    int startFileIndex = objectBuf.getInt("fileIndex");
                    int startParagraphIndex = objectBuf.getInt("paragraphIndex");
                    int startWordIndex = objectBuf.getInt("wordIndex");

                    int endFileIndex = objectBuf.getInt("endFileIndex");
                    int endParagraphIndex = objectBuf.getInt("endParagraphIndex");
                    int endWordIndex = objectBuf.getInt("endWordIndex");
                    WKIndexPages indexPages = new WKIndexPages(pageCount,startFileIndex,startParagraphIndex,startWordIndex,
                            endFileIndex,endParagraphIndex,endWordIndex);
                    mIndexCaches.put(i,indexPages);
                    mIndexPageNumCaches.put(i,pageCount);

                    mAllPageCount += pageCount;
                }
            }
            isSuccess = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean isSaveSdfValidate(String sdfStr){
        boolean isValidate = false;
        // The "ready" flag defaults to false when absent, and a parse failure also gives false.
        // Non-zero types always get false.
        if(mSdfCacheType == 0){
            try {
                JSONObject jsonObj = new JSONObject(sdfStr);
                isValidate = jsonObj.optBoolean("ready",false);
            }catch (Exception e){
                    e.printStackTrace();
            }
        }
        return isValidate;
    }
    /**
     * Reduces a page list to its first page's start (bf, bp, bc), its last page's end (ef, ep, ec)
     * and its length, then merges these into the index table. Type 0 and empty input return false.
     */
    public boolean changeIndexsPages(String sdfStr,boolean isAddStart){
        if(mSdfCacheType == 0){
            return false;
        }
        if(sdfStr == null || sdfStr.length() == 0){
            return false;
        }
        boolean isSuccess = false;
        try {
            JSONArray pagesBuf = null;
            JSONObject jsonObject1 = new JSONObject(sdfStr);

            pagesBuf = jsonObject1.getJSONArray("pages");
            int pageCount = pagesBuf.length();
            // An empty array returns false before the index table is touched.
            if(pageCount <= 0){
                return isSuccess;
            }
            JSONObject startObjectBuf = (JSONObject) pagesBuf.opt(0);
            WKBookmark startBookmark = new WKBookmark(mBookUri,startObjectBuf.getInt("bf")
                    ,startObjectBuf.getInt("bp"),startObjectBuf.getInt("bc"));

            JSONObject endObjectBuf = (JSONObject) pagesBuf.opt(pageCount - 1);
            WKBookmark endBookmark = new WKBookmark(mBookUri,endObjectBuf.getInt("ef")
                    ,endObjectBuf.getInt("ep"),endObjectBuf.getInt("ec"));
            changeIndexsPages(startBookmark,endBookmark,pageCount,isAddStart);
            isSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  isSuccess;
    }
    /**
     *
     * 函 数 名：changeIndexsPages
     * @method
     * 作    用：改变索引表信息
     *           索引表为空时新建一个索引，否则更新最后一个索引的页数和起止位置
     * 参    数：startBookmark  新增分页的起始位置
     *          endBookmark    新增分页的结束位置
     *          pageCount  新增的页数
     *          isAddStart  表示更新索引的起始位置还是结束位置
     *
     * 返 回 值：true 更新了已有的索引信息
     *          false 新建了索引信息
     */
    public boolean changeIndexsPages(WKBookmark startBookmark,WKBookmark endBookmark,int pageCount,
                                     boolean isAddStart){
        boolean isAddStartIndex = false;
        // With no entry yet, the first one is created from both bookmarks, so both must be
        // non-null. mAllPageCount is set to pageCount here rather than added to.
        if(mIndexCaches.size() == 0){
            //索引表为空，那么就生成一个
            WKIndexPages indexsPageCache = new WKIndexPages(pageCount,startBookmark.mFileIndex,
                    startBookmark.mParagraphIndex,startBookmark.mWordIndex,
                    endBookmark.mFileIndex,endBookmark.mParagraphIndex,
                    endBookmark.mWordIndex);
            mIndexCaches.put(0,indexsPageCache);
            mIndexPageNumCaches.put(0,indexsPageCache.pageCount);
            mAllPageCount = pageCount;
        }else{
            // Only the last entry, expected under key size-1, grows. For example, an entry of 20
            // pages from (3,0,0) to (5,10,4), given 8 pages starting at (2,0,0) with isAddStart
            // true, becomes 28 pages from (2,0,0). Its end stays the same, and mAllPageCount rises
            // by 8.
            int index = mIndexCaches.size() - 1;
            //需要从缓存中获取以前的信息，更新所有的页的个数和fbuf相关信息
            WKIndexPages indexsPageCache = mIndexCaches.get(index);
            indexsPageCache.pageCount += pageCount;
            // Only the side named by isAddStart is replaced, so only that bookmark is read in this
            // branch.
            if(isAddStart){
                indexsPageCache.startFileIndex = startBookmark.mFileIndex;
                indexsPageCache.startParagraphIndex = startBookmark.mParagraphIndex;
                indexsPageCache.startWordIndex = startBookmark.mWordIndex;
            }else{
                indexsPageCache.endFileIndex = endBookmark.mFileIndex;
                indexsPageCache.endParagraphIndex = endBookmark.mParagraphIndex;
                indexsPageCache.endWordIndex = endBookmark.mWordIndex;
            }

            mAllPageCount += pageCount;

            //再将处理好的数据存入到缓存中
            mIndexCaches.remove(index);
            mIndexCaches.put(index,indexsPageCache);

            mIndexPageNumCaches.remove(index);
            mIndexPageNumCaches.put(index,indexsPageCache.pageCount);
            isAddStartIndex = true;
        }
        return isAddStartIndex;
    }
    /**
     *
     * 函 数 名：isValidatePageNumInSdfFile
     * @method
     * 作    用：验证当前的page num是不是存在于缓存中
     *          所谓的缓存是索引表缓存和sdf文本分页信息
     * 参    数：
     * 返 回 值：
     */
    public boolean isValidatePageNumInSdfFile(int pageNum){
        // Checks only the inclusive key bounds, not whether an entry exists, so a key gap left by
        // insertNewSdfPages still passes.
        if(pageNum >= mMinPageNum && pageNum <= mMaxPageNum){
           return true;
        }
        return false;
    }

    /**
     *
     * 函 数 名：getSdfPage
     * @method
     * 作    用：获取pagenum对应的WKSdfPage对象信息
     * 参    数：
     * 返 回 值：
     */
    public WKSdfPage getSdfPage(int pageNum){
        WKSdfPage  sdfPage = null;
        // Returns null when the cache is empty, when the number is outside
        // mMinPageNum..mMaxPageNum, and for a key in range that has no entry.
        if(mSdfPageCache == null || mSdfPageCache.size() == 0){
            return sdfPage;
        }
        if(pageNum >= mMinPageNum && pageNum <= mMaxPageNum){
            sdfPage = mSdfPageCache.get(pageNum);
        }else{
            return null;
        }
        return sdfPage;
    }

    /**
     * 当前页是否是chapterbegin页
     * **/
    public boolean getChapterBeginPageState(int pageNum){
        if(mChapterBeginPageCache == null || mChapterBeginPageCache.size() == 0){
            return false;
        }
        if(pageNum >= mMinPageNum && pageNum <= mMaxPageNum){
            // appendNewSdfPages and insertNewSdfPages write one flag per page; a page number
            // without a flag, such as one in a key gap, gives false.
            return Boolean.TRUE.equals(mChapterBeginPageCache.get(pageNum));
        }else{
            return false;
        }
    }

    public int getNextChapterBeginPageState(int pageNum,boolean isDown){
        int result = -1;
        if(mChapterBeginPageCache == null || mChapterBeginPageCache.size() == 0){
            return result;
        }
        // Scans from pageNum itself toward the end when isDown is true, and toward the start
        // otherwise, returning the first flagged page or -1. The far bound is excluded in both
        // directions. With keys 0 to 9 and a flag only at 9, a downward scan from 5 checks 5 to 8
        // and returns -1.
        if(pageNum >= mMinPageNum && pageNum <= mMaxPageNum){
            if(isDown){
                for(int i = pageNum;i< mMaxPageNum;i++){
                    if(Boolean.TRUE.equals(mChapterBeginPageCache.get(i))){
                        return i;
                    }
                }
            }else{
                for(int i = pageNum;i > mMinPageNum;i--){
                    if(Boolean.TRUE.equals(mChapterBeginPageCache.get(i))){
                        return i;
                    }
                }
            }
            return  result;
        }else{
            return result;
        }
    }
    /**
     *
     * 函 数 名：bookMarkOfPage
     * @method
     * 作    用：获取页对应的WKBookmark对象
     * 参    数：pageNum 页索引
     * 返 回 值：WKBookmark
     */
    public WKBookmark bookMarkOfPage(int pageNum){
        WKBookmark bookmark = null;
        // Gives the same result as startBookMarkOfPage: the page's start with bc in the third
        // position, or null when getSdfPage finds no page.
        WKSdfPage sdfPage = getSdfPage(pageNum);
        if(sdfPage != null){
            bookmark = new WKBookmark(mBookUri,sdfPage.startFileIndex,sdfPage.startParagraphIndex,sdfPage.startCharIndex);
        }
        return bookmark;
    }

    /**
     *
     * 函 数 名：endBookMarkOfPage
     * @method
     * 作    用：获取页尾对应的索引
     *          主要用于更新当前页索引
     * 参    数：pageNum 页的索引
     * 返 回 值：WKBookmark 当前页对应的终止WKBookmark信息
     */
    public WKBookmark endBookMarkOfPage(int pageNum){
        WKBookmark bookmark = null;
        // Uses ec as the third value, matching how mEndBookmark is built, and returns null when
        // getSdfPage finds no page.
        WKSdfPage sdfPage = getSdfPage(pageNum);
        if(sdfPage != null){
            bookmark = new WKBookmark(mBookUri,sdfPage.endFileIndex,sdfPage.endParagraphIndex,sdfPage.endCharIndex);
        }
        return bookmark;
    }

    /**
     *
     * 函 数 名：startBookMarkOfPage
     * @method
     * 作    用：获取页开始对应的索引
     * 参    数：pageNum 页的索引
     * 返 回 值：WKBookmark 当前页对应的起始WKBookmark信息
     */
    public WKBookmark startBookMarkOfPage(int pageNum){
        WKBookmark bookmark = null;
        // Builds a new bookmark on each call from the page's int fields, so changing the result
        // does not alter the cached page.
        WKSdfPage sdfPage = getSdfPage(pageNum);
        if(sdfPage != null){
            bookmark = new WKBookmark(mBookUri,sdfPage.startFileIndex,sdfPage.startParagraphIndex,sdfPage.startCharIndex);
        }
        return bookmark;
    }
    /**
     *
     * 函 数 名：screenIndexOfBookmark
     * @method
     * 作    用：返回给定bookmark对应的自然页码
     * 参    数：bookmark 需要查找的bookmark对象
     * 返 回 值：给定bookmark对应的自然页码，如果没有在缓存中，那么返回-1
     */
    public int screenIndexOfBookmark(WKBookmark bookmark){
        //1.如果当前信息不合法，那么返回-1
        int result = -1;
        // Bookmarks from another URI, or with an empty URI, are rejected before any search.
        if(bookmark == null || mSdfPageCache == null || mSdfPageCache.size() == 0 || TextUtils.isEmpty(bookmark.getBookUri()) ||
                !bookmark.getBookUri().equals(mBookUri)){
            return result;
        }
        //2.找出当前bookmark中相关的信息
        int fileIndex = bookmark.mFileIndex;
        int paragIndex = bookmark.mParagraphIndex;
        int wordIndex = bookmark.mWordIndex;
        //3.先判断当前bookmark是不是在所有的page的开始和结尾之间
        int lower = mMinPageNum;
        int upper = mMaxPageNum;

        //只有一页的情况
        if(upper < lower){
            upper = lower;
        }
        WKSdfPage page = mSdfPageCache.get(lower);
        if(page == null){
            return result;
        }
        int startBookMarkFileIndex = page.startFileIndex;
        int startBookMarkParagraphIndex = page.startParagraphIndex;
        int startBookMarkWordIndex = page.startCharIndex;

        // A bookmark before the first page's start (bf, bp, bc) is not in the cache.
        int value = compare(fileIndex,paragIndex,wordIndex,startBookMarkFileIndex,startBookMarkParagraphIndex,startBookMarkWordIndex);
        if(value == -1 ){
            return result;
        }

        page = mSdfPageCache.get(upper);
        if(page == null){
            return result;
        }
        int endBookMarkFileIndex = page.endFileIndex;
        int endBookMarkParagraphIndex = page.endParagraphIndex;
        int endBookMarkWordiIndex = page.endCharIndex;

        // A bookmark after the last page's end (ef, ep, ec) is not in the cache; one equal to that
        // end is still accepted.
        value = compare(fileIndex,paragIndex,wordIndex,endBookMarkFileIndex,endBookMarkParagraphIndex,endBookMarkWordiIndex);
        if(value == 1){
            return result;
        }

        // The search keeps the bookmark at or after the start of page lower and before the start
        // of page upper + 1. That is why lower moves to middle, not middle + 1, when the bookmark
        // lies after middle's start. Since middle > lower whenever upper >= lower + 2, each pass
        // shrinks the range. Example with pages 0 to 9 and a bookmark inside page 6: middle 4 sets
        // lower 4, middle 6 sets lower 6, middle 7 sets upper 6, and lower == upper returns 6.
        while(lower <= upper) {
            // 判断两个相邻元素。
            if (upper == lower + 1) {
                // 将最后一个元素的Key 与bookMark 定位lower 或upper。
                page = mSdfPageCache.get(upper);
                if(page == null){
                    lower = -1;
                }else{
                    endBookMarkFileIndex = page.startFileIndex;
                    endBookMarkParagraphIndex = page.startParagraphIndex;
                    endBookMarkWordiIndex = page.startCharIndex;
                    value = compare(fileIndex,paragIndex,wordIndex,endBookMarkFileIndex,endBookMarkParagraphIndex,endBookMarkWordiIndex);
                    // With two candidates left, the bookmark belongs to upper when it is at or
                    // after upper's start, otherwise to lower. A missing upper page gives -1.
                    if (value >= 0) {
                        lower = upper;
                    }
                }
                return lower;
            }

            // 若只有一个元素。
            if (upper == lower) {
                return lower;
            }

            int middle = (lower + upper) / 2;
            // 找到中间元素。
            page = mSdfPageCache.get(middle);
            // A gap in the keys ends the search with -1.
            if(page == null){
                lower = -1;
                return lower;
            }
            int middleBookMarkFileIndex = page.startFileIndex;
            int middleBookMarkParagraphIndex = page.startParagraphIndex;
            int middleBookMarkWordIndex = page.startCharIndex;

            // 将中间元素与bookMark 比较。
            value = compare(fileIndex,paragIndex,wordIndex,middleBookMarkFileIndex,middleBookMarkParagraphIndex,middleBookMarkWordIndex);
            if (value == 1) {
                // bookmark在中间页开始之后，可能仍在中间页内
                lower = middle;
            } else {
                if (value == -1) {
                    upper = middle - 1;
                } else {
                    // A bookmark equal to a page's start returns that page at once.
                    return middle;
                }
            }
        }
        return result;
    }

    /**
     *
     * 函 数 名：sdfFileIndexOfBookmark
     * @method
     * 作    用：当前文件是有多少个sdf文件组成，如果一本小说有三个分卷，那么对应的sdf文件就是3个
     *           这个函数用户返回book对应的此时的bookmark是存在于sdf文件中
     *           如果当前bookmark对应的sdf文件不在sdf文件中，就返回-1
     * 参    数：bookmark 需要查询的bookmark对象信息
     * 返 回 值：返回对应文件的索引信息，没有找到就返回-1
     */
    public int sdfFileIndexOfBookmark(WKBookmark bookmark){
        //1.先看当前的参数是否合法
        int result = -1;
        // Answers only for type 0; every other type gets -1.
        if(mSdfCacheType != 0){
            return result;
        }
        if(bookmark == null || mIndexCaches == null || mIndexCaches.size() == 0){
            return result;
        }
        if(TextUtils.isEmpty(bookmark.getBookUri()) || !bookmark.getBookUri().equals(mBookUri)){
            return result;
        }
        int fileIndex = bookmark.mFileIndex;
        int paragIndex = bookmark.mParagraphIndex;
        int wordIndex = bookmark.mWordIndex;

        boolean isLegal1 = false; //是否大于文件的起始端
        boolean isLegal2 = false; //是否小于文件的结束端
        WKIndexPages indexCache = null;
        // Walks entries in key order and returns the first whose start is at or before the
        // bookmark and whose end is at or after it. An entry starting after the bookmark ends the
        // walk with -1, which relies on entries being stored in position order. Example: with
        // entries (0,0,0)-(3,20,5) and (4,0,0)-(8,0,0), bookmark (5,2,1) falls past entry 0's end
        // but inside entry 1, so the result is 1.
        for(int i = 0;i < mIndexCaches.size(); i++){
            indexCache = mIndexCaches.get(i);
            if(indexCache != null){
                int startFileIndex = indexCache.startFileIndex;
                int startParagraphIndex = indexCache.startParagraphIndex;
                int startWordIndex = indexCache.startWordIndex;

                int endFileIndex = indexCache.endFileIndex;
                int endParagraphIndex = indexCache.endParagraphIndex;
                int endWordIndex = indexCache.endWordIndex;

                isLegal1 = false;
                if(startFileIndex < fileIndex || (startFileIndex == fileIndex && startParagraphIndex < paragIndex)){
                    isLegal1 = true;
                }else if(startFileIndex == fileIndex && startParagraphIndex == paragIndex && startWordIndex < wordIndex){
                    isLegal1 = true;
                }else if(startFileIndex == fileIndex && startParagraphIndex == paragIndex && startWordIndex == wordIndex){
                    isLegal1 = true;
                }
                if(!isLegal1){
                    return result;
                }

                // isLegal2 is not reset for each entry, but it can only turn true in an entry that
                // then returns, so no earlier result carries over.
                if(endFileIndex > fileIndex){
                    isLegal2 = true;
                }else if(endFileIndex == fileIndex && endParagraphIndex > paragIndex){
                    isLegal2 = true;
                }else if(endFileIndex == fileIndex && endParagraphIndex == paragIndex && endWordIndex > wordIndex){
                    isLegal2 = true;
                }else if(endFileIndex == fileIndex && endParagraphIndex == paragIndex && endWordIndex == wordIndex){
                    isLegal2 = true;
                }
                if(isLegal1 && isLegal2){
                    return i;
                }
            }
        }
        return result;
    }
    /**
     *
     * 函 数 名：sdfFileIndexOfPage
     * @method
     * 作    用：返回当前的pageNum对应于是否在sdf文件中的哪个文件下
     * 参    数：pagenum  对应的page索引
     * 返 回 值：返回pagenum对应mIndexCache对应的索引
     *          规则，按每个文件的页数依次累加，找到包含pagenum的文件
     *
     */
    public int sdfFileIndexOfPage(int pageNum){
        int result = -1;
        if(mSdfCacheType != 0){
            return result;
        }
        if(mIndexPageNumCaches == null || mIndexPageNumCaches.size() == 0){
            return result;
        }

        if(pageNum < 0){
            return result;
        }
        if(pageNum >= mAllPageCount){
            return result;
        }
        // Adds page counts in key order until the running total passes pageNum. With counts 30, 25
        // and 40 (mAllPageCount 95), page 42 falls in file 1 because 30 <= 42 < 55. Page 95 is
        // rejected by the bound check above.
        int docCount = 0;
        for(int i = 0; i < mIndexPageNumCaches.size(); i++){
            Integer pageCount = mIndexPageNumCaches.get(i);
            // A missing key stops the walk with -1 instead of being skipped.
            if(pageCount == null){
                return result;
            }
            docCount += pageCount;

            if(pageNum < docCount){
                return i;
            }
        }
        return result;
    }

    /**
     *
     * 函 数 名：storageOneCharpterSdfPages
     * @method
     * 作    用：在当前章节调整字体大小的时候，重新组织分页的时候，有可能出现页面的跨章节的情况
     *           所以存储处理的是一个章节的sdf文本，然后再处理到合适的分页中去
     * 参    数：
     * 返 回 值：
     */
    public boolean storageOneCharpterSdfPages(String sdfPagesStr){
        boolean isSuccess = false;
        // Strings are stored unparsed and getOneCharpterSdfJson parses them later. This method
        // returns false on every path, even after storing.
        if(mSdfCacheType != 3 && mSdfCacheType != 4){
            return isSuccess;
        }
        if(mOneCharpterSdfPageList != null){
           mOneCharpterSdfPageList.add(sdfPagesStr);
        }
        return isSuccess;
    }

    /**
     *
     * 函 数 名：getOneCharpterSdfJson
     * @method
     * 作    用：处理当前章节的sdf合并到一起
     *           处理解析到的分页信息，将新的pagenum的顺序设定为从0开始
     * 参    数：
     * 返 回 值：合并后的sdf json字符串，没有分页信息时返回null
     */
    public String getOneCharpterSdfJson(){
        String sdfJsonMergeStr = null;
        JSONObject sdfPagesMerObj = new JSONObject();
        JSONArray pagesArray = new JSONArray();
        JSONObject pageJson = null;
        // Reset before the type check, so other types also report 0 after a call.
        mCurrentCharpterSdfPageCount = 0;
        if(mSdfCacheType != 3 && mSdfCacheType != 4){
            return sdfJsonMergeStr;
        }
        int minPageNum = 0;
        // Pages are renumbered relative to the first page of the first stored string: pagenums 40
        // to 44 and 45 to 47 become 0 to 7, and the count becomes 8. A string that fails to parse
        // is skipped along with its pages. If the first string fails before its first page or has
        // no pages, minPageNum stays 0 and later numbers are kept as they are.
        if(mOneCharpterSdfPageList != null && mOneCharpterSdfPageList.size() > 0){
            for(int i = 0; i< mOneCharpterSdfPageList.size(); i++){
                try {
                    String sdfPagesStr = mOneCharpterSdfPageList.get(i);
                    JSONObject jsonObject = new JSONObject(sdfPagesStr);
                    JSONArray pages = jsonObject.getJSONArray("pages");
                    if(pages.length() > 0){
                        for(int j = 0;j < pages.length();j++){
                            pageJson = (JSONObject)(pages.get(j));
                            int pageCacheIndex = pageJson.getInt("pagenum");
                            if(i == 0 && j == 0){
                                minPageNum = pageCacheIndex;
                            }
                            pageJson.put("pagenum",(pageCacheIndex - minPageNum));
                            pagesArray.put(pageJson);
                            mCurrentCharpterSdfPageCount ++;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        //再将pages的信息包含到json对象中
        if(pagesArray.length() > 0){
            try {
                if(sdfPagesMerObj != null){
                   pageJson = (JSONObject)pagesArray.get(0);
                    // A missing field in this block is caught below, but the string is still built
                    // and the list cleared, possibly without a "pages" key.
                    if(mCurrentCharpterStartBookmark == null){
                        mCurrentCharpterStartBookmark = new WKBookmark(mBookUri,pageJson.getInt("bf"),pageJson.getInt("bp"),
                                pageJson.getInt("bc"));
                    }else{
                        mCurrentCharpterStartBookmark.mFileIndex = pageJson.getInt("bf");
                        mCurrentCharpterStartBookmark.mParagraphIndex = pageJson.getInt("bp");
                        mCurrentCharpterStartBookmark.mWordIndex = pageJson.getInt("bc");
                    }

                    pageJson = (JSONObject)pagesArray.get(pagesArray.length() - 1);
                    if(mCurrentCharpterEndBookmark == null){
                        mCurrentCharpterEndBookmark = new WKBookmark(mBookUri,pageJson.getInt("ef"),pageJson.getInt("ep"),
                                pageJson.getInt("ec"));
                    }else{
                        mCurrentCharpterEndBookmark.mFileIndex = pageJson.getInt("ef");
                        mCurrentCharpterEndBookmark.mParagraphIndex = pageJson.getInt("ep");
                        mCurrentCharpterEndBookmark.mWordIndex = pageJson.getInt("ec");
                    }
                    sdfPagesMerObj.put("pages",pagesArray);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            sdfJsonMergeStr = sdfPagesMerObj.toString();
            cleanOneCharpterSdfCache();
        }
        return sdfJsonMergeStr;
    }

    /**
     * 判断给定的文件索引是否落在某个已缓存的索引范围内
     */
    public boolean haveCacheSpecialFile(int fileIndex){
        boolean isSuccess = false;
        if(mIndexCaches == null || mIndexCaches.size() ==0){
            return isSuccess;
        }

        // Compares only file indexes, inclusive at both ends, and ignores paragraph and word. It
        // works for every cache type, and null entries are skipped.
        for(int i = 0; i < mIndexCaches.size(); i++){
            WKIndexPages indexCache = mIndexCaches.get(i);
            if(indexCache != null){
                int startFileIndex = indexCache.startFileIndex;
                int endFileIndex = indexCache.endFileIndex;
                if(startFileIndex <= fileIndex && fileIndex <= endFileIndex){
                    isSuccess = true;
                    return isSuccess;
                }
            }
        }
        return isSuccess;
    }

    public int getSdfCacheBeginFileIndex(){
        //返回当前sdf中文件的第一个开始的索引
        int fileIndex = -1;
        if(mSdfPageCache == null || mSdfPageCache.size() == 0){
            return fileIndex;
        }
        // Reads key 0 rather than mMinPageNum, so it returns -1 when key 0 is absent.
        WKSdfPage sdfPage = mSdfPageCache.get(0);
        if(sdfPage == null){
            return fileIndex;
        }
        fileIndex = sdfPage.startFileIndex;
        return fileIndex;
    }
    public int getSdfCacheEndFileIndex(){
        //返回当前sdf中文件的最后一个索引
        int fileIndex = -1;
        if(mSdfPageCache == null || mSdfPageCache.size() == 0){
            return fileIndex;
        }
        // Reads key size-1, which is the highest page only when keys run from 0 without gaps.
        WKSdfPage sdfPage = mSdfPageCache.get(mSdfPageCache.size() - 1);
        if(sdfPage == null){
            return fileIndex;
        }
        fileIndex = sdfPage.endFileIndex;
        return  fileIndex;
    }

    /**
     *
     * 函 数 名：isValidateBookmarkInCache
     * @method
     * 作    用：给定的bookmark判断是否处于当前的缓存的选择中
     * 参    数：bookmark　需要查询的完整bookmark信息
     * 返 回 值：true 处于缓存索引中
     *           false 不在缓存索引中
     */
    public boolean isValidateBookmarkInCache(WKBookmark bookmark){
        boolean isValidate = false;
        if(mSdfPageCache == null || mSdfPageCache.size() == 0){
            return isValidate;
        }
        if(mBeginBookmark == null || mEndBookmark == null){
            return isValidate;
        }
        // The bookmark must be non-null. It is accepted from the begin bookmark to the end
        // bookmark inclusive, comparing file, paragraph and word without checking the URI.
        int fileIndex = bookmark.mFileIndex;
        int paragIndex = bookmark.mParagraphIndex;
        int wordIndex= bookmark.mWordIndex;

        int value = compare(fileIndex,paragIndex,wordIndex,mBeginBookmark.mFileIndex,mBeginBookmark.mParagraphIndex,mBeginBookmark.mWordIndex);
        if(value == -1){
            return isValidate;
        }
        value = compare(fileIndex,paragIndex,wordIndex,mEndBookmark.mFileIndex,mEndBookmark.mParagraphIndex,mEndBookmark.mWordIndex);
        if(value == 1){
            return isValidate;
        }
        isValidate = true;
        return isValidate;
    }

    public int getSdfFileCount(){
        // Counts index entries. For type 0 this follows the "data" elements stored; for other
        // types it is 0 or 1, because changeIndexsPages only creates key 0 and then grows it.
        int fileCount =0;
        if(mIndexCaches != null){
            fileCount = mIndexCaches.size();
        }
        return fileCount;
    }
    /**
     *
     * 函 数 名：insertIndexsPages
     * @method
     * 作    用：往索引表中获取插入sdf文件索引信息，需要判断存在顺序
     * 参    数：
     * 返 回 值：
     */
    public boolean insertIndexsPages(ArrayList<String> sdfIndexsConten,boolean isglobalAdd){
        boolean isSuccess = false;
        //1.先看文件属于哪一类
        if(mSdfCacheType == 0){
            return isSuccess;
        }
        if(sdfIndexsConten == null || sdfIndexsConten.size() <= 0){
            return isSuccess;
        }

        try {
            int pageCount = 0;
            JSONArray pagesBuf = null;
            WKBookmark startBookmark = null;
            WKBookmark endBookmark = null;
            // Takes the start of the first string's first page and the end of the last string's
            // last page, and sums all page counts. It passes isglobalAdd on as isAddStart to
            // changeIndexsPages. With one string, both ends come from it.
            for(int i = 0;i < sdfIndexsConten.size();i++){
                JSONObject contextJson = new JSONObject(sdfIndexsConten.get(i));
                pagesBuf = contextJson.getJSONArray("pages");
                // A string without a "pages" array throws JSONException, so nothing reaches the
                // index table and false is returned.
                pageCount += pagesBuf.length();

                if(i == 0){
                    //获取分卷的元素对象
                    JSONObject objectBuf = (JSONObject) pagesBuf.opt(0);
                    startBookmark = new WKBookmark(mBookUri,objectBuf.getInt("bf")
                            ,objectBuf.getInt("bp"),objectBuf.getInt("bc"));
                }
                if(i == sdfIndexsConten.size() - 1){
                    JSONObject endObjectBuf = (JSONObject) pagesBuf.opt(pagesBuf.length() - 1);
                    endBookmark = new WKBookmark(mBookUri,endObjectBuf.getInt("ef")
                            ,endObjectBuf.getInt("ep"),endObjectBuf.getInt("ec"));
                }
            }
            if(startBookmark != null && endBookmark != null){
                changeIndexsPages(startBookmark,endBookmark,pageCount,isglobalAdd);
            }
            isSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  isSuccess;
    }
    /**
     *
     * 函 数 名：insertNewSdfPages
     * @method
     * 作    用：往现有的sdf文件中插入数据，需要根据sdf文档的页数修改原先的文档的页码
     *          进行更新
     * 参    数：
     * 返 回 值：
     */
    public boolean insertNewSdfPages(ArrayList<String> sdfPageConten,int curFileIndex){
        boolean isSuccess = false;
        if(sdfPageConten == null || sdfPageConten.size() <= 0){
            return isSuccess;
        }

        int pageCount = 0;//新分卷的页数总数
        try {
            // This first pass only counts pages, so a malformed string fails before any page is
            // moved.
            for(int  i= 0;i < sdfPageConten.size();i++){
                JSONObject sdfJson = new JSONObject(sdfPageConten.get(i));
                JSONArray pages = sdfJson.getJSONArray("pages");
                pageCount += pages.length();
            }
            // Existing pages move up by a shift of new page count + curFileIndex, which leaves
            // keys pageCount to shift-1 empty when curFileIndex is positive. Example: with 10
            // pages at 0 to 9 and 4 new pages with curFileIndex 2, the old pages move to 6 to 15,
            // mMaxPageNum becomes 15, and the new pages go at 0 to 3.
            mMaxPageNum = mMaxPageNum + pageCount + curFileIndex;

            //修改原来的页码信息
            Hashtable<Integer, WKSdfPage> save=new Hashtable<Integer, WKSdfPage>();
            // Copying through a second table avoids overwriting an entry that has not yet been
            // moved, since pageIndex is changed in place. The loop reads keys 0 to size-1 and
            // expects all of them to be present.
            for(int i = 0;i < mSdfPageCache.size(); i++){
                WKSdfPage page = mSdfPageCache.get(i);
                page.pageIndex += pageCount + curFileIndex;
                save.put(page.pageIndex,page);
            }
            mSdfPageCache.clear();
            for(int i = 0;i < save.size(); i++ ) {
                WKSdfPage page = save.get(i + pageCount + curFileIndex);
                mSdfPageCache.put(page.pageIndex, page);
            }

            Hashtable<Integer,Boolean> saveChb=new Hashtable<Integer,Boolean>();
            // Flags move by the same shift. Unboxing expects a flag under every key 0 to size-1.
            for(int i = 0;i < mChapterBeginPageCache.size(); i++){
                boolean value = mChapterBeginPageCache.get(i);
                saveChb.put(i + pageCount + curFileIndex,value);
            }
            mChapterBeginPageCache.clear();
            for(int i = 0;i < saveChb.size(); i++ ){
                boolean value = saveChb.get(i + pageCount + curFileIndex);
                mChapterBeginPageCache.put((i + pageCount + curFileIndex),value);
            }

            int pageNumIndex = 0;
            for(int  i= 0;i < sdfPageConten.size();i++){
                JSONObject sdfJson = new JSONObject(sdfPageConten.get(i));
                JSONArray pages = sdfJson.getJSONArray("pages");
                for(int j = 0;j < pages.length();j++){
                    JSONObject pageJson = (JSONObject) pages.opt(j);
                    int startFileIndex = pageJson.getInt("bf");
                    int startParagraphIndex = pageJson.getInt("bp");
                    int wordIndex = pageJson.getInt("bw");
                    int charIndex = pageJson.getInt("bc");

                    int endFileIndex = pageJson.getInt("ef");
                    int endParagraphIndex = pageJson.getInt("ep");
                    int endWordIndex = pageJson.getInt("ew");
                    int endCharIndex = pageJson.getInt("ec");
                    // The lower bound becomes 0, and the begin bookmark is updated in place when
                    // it exists. mEndBookmark and mAllPageCount are not changed by this method.
                    if(i == 0 && j == 0){
                        mMinPageNum = pageNumIndex;
                        if (mBeginBookmark != null) {
                            mBeginBookmark.mFileIndex = startFileIndex;
                            mBeginBookmark.mParagraphIndex = startParagraphIndex;
                            mBeginBookmark.mWordIndex = charIndex;
                        }else{
                            mBeginBookmark = new WKBookmark(mBookUri,startFileIndex,startParagraphIndex,charIndex);
                        }
                    }
                    WKSdfPage sdfPage = new WKSdfPage((pageNumIndex),startFileIndex,startParagraphIndex,wordIndex,charIndex,
                            endFileIndex,endParagraphIndex,endWordIndex,endCharIndex);

                    mSdfPageCache.put((pageNumIndex),sdfPage);

                    // Uses the same chapter-begin rule as appendNewSdfPages, so inserted pages get
                    // flags on the same terms.
                    if(startParagraphIndex == 0 && wordIndex == 0){
                        if(mChapterFileIndexInfo != null && startFileIndex < mChapterFileIndexInfo.length && mChapterFileIndexInfo[startFileIndex]){
                            mChapterBeginPageCache.put((pageNumIndex),true);
                        }else{
                            mChapterBeginPageCache.put((pageNumIndex),false);
                        }
                    }else{
                        mChapterBeginPageCache.put((pageNumIndex),false);
                    }
                    pageNumIndex++;
                }
            }
            LogUtils.e("readerdev", "readerdev insertNewSdfPages mMinPageNum = " + mMinPageNum + " mMaxPageNum = " + mMaxPageNum + " mAllPageCount = " + mAllPageCount);
            isSuccess = true;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return isSuccess;
    }
}
