/*
 * Loads a book's table of contents, from a per-user cache file or from the server, parses it into
 * chapter entries, and converts them for the reader engine. getCatalogList chooses the source, and
 * the server path writes the raw response to the cache path before parsing. parseCatalogList reads
 * the bdjson section, builds a ChapterHelper from para_of_page, and parses each catalog item. The
 * instance keeps the last book id, its entry list and the helper. getBDReaderCatalogList and
 * read-progress callers therefore rely on an earlier successful load.
 */
package reader.catalog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.charge.ChapterHelper;
import com.baidu.bdreader.charge.ChargeManeger;
import com.baidu.bdreader.charge.model.ChapterInfoModel;
import com.baidu.bdreader.model.ContentChapter;
import com.baidu.bdreader.model.WKBook;

import component.net.NetHelper;
import component.passport.PassportManager;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uniform.ydcustom.base.AbstractBaseModel;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.base.entity.NetworkRequestEntity;
import uniform.ydcustom.configuration.ConfigureCenter;
import uniform.ydcustom.configuration.Error.ReadException;

public class CatalogModel extends AbstractBaseModel implements Serializable {

    private static final String TAG = "CatalogModel";


    /**
     * Keys read from the catalog JSON; catalogs, para_of_page and free sit inside the bdjson
     * object, while wangwen_info and publish_type are at the top level.
     */
    public static final String JSON_CATALOG = "catalogs";

    public static final String JSON_PARA_OF_PAGE = "para_of_page";

    private static final String JSON_BDJSON = "bdjson";

    private static final String JSON_NOVEL_INFO = "wangwen_info";

    /**
     * Key used to unwrap the server response before the bdjson check.
     */
    private static final String JSON_DOC_INFO = "docInfo";

    private static final String JSON_FREE = "free";

    public static final String JSON_FREEINFO = "freeInfo";

    private static final String JSON_ORDER = "jsonOrder";

    private static final String JSON_PUBLISH_TYPE = "publish_type";

    /** 
     * 缓存目录的文件路径
     */
    public static String getCachePath(String bookId) {
        // An empty id yields null, and the server loader then returns null too because it rejects
        // an empty path.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        // For book id 42 the path ends in 42_bdjson/Catelog under the current user's download
        // directory.
        return ConfigureCenter.getDownloadFilePath(PassportManager.getInstance()
                .getUid())
                + File.separator
                + bookId
                + "_"
                + JSON_BDJSON
                + File.separator + "Catelog";
    }

    /**
     * Copies one catalog entry into the reader engine's chapter model; the book uri is the engine
     * prefix followed by the book id, and the file index comes from the href prefix.
     */
    public static ContentChapter convetChapter(CatalogEntity catalog, String bookId) {
        if (catalog == null) {
            LogUtils.d(TAG, "return null because entity is null");
            return null;
        }

        ContentChapter tempCatalog = new ContentChapter();
        tempCatalog.mChapterName = catalog.title;
        tempCatalog.mLevel = "" + catalog.level;
        tempCatalog.mHref = catalog.href;
        tempCatalog.mPage = catalog.pmPageNum;
        tempCatalog.mParagraph = catalog.pmParagraph;
        tempCatalog.mOffset = catalog.pmOffset;
        tempCatalog.mBookUri = WKBook.mPreUri + bookId;
        tempCatalog.mJsonContent = catalog.pmJsonContent;
        
        tempCatalog.mHasPaid = catalog.has_paid; 
        tempCatalog.mHasEnergy = catalog.add_energy;
        tempCatalog.mHasAd = catalog.has_ad; 
        tempCatalog.mPrice = catalog.price;
        tempCatalog.mTotalWords = catalog.total_words;
        tempCatalog.mFileIndex = getFileIndexByHref(catalog.href);

        return tempCatalog;
    }
    /**
     * 通过catalog的href，获得章节在整本书中的index
     * @param href
     * @return
     */
    public static int getFileIndexByHref(String href) {
        // Parses the characters before the first '-': "12-3" gives 12 and "7" gives 7. A null or
        // empty href, or a non-numeric prefix such as "a-1", leaves 0, which cannot be told apart
        // from file 0.
        int index = 0;
        StringBuffer lBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(href)) {
            for (int i = 0; i < href.length(); i++) {
                if (href.charAt(i) == '-') {
                    break;
                }
                lBuffer.append(href.charAt(i));
            }
            try {
                index = Integer.parseInt(lBuffer.toString());
            } catch (Exception e) {

            }
        }
        return index;
    }

    /**
     * 目录信息
     */
    public ArrayList<CatalogEntity> mCatalogLists = new ArrayList<CatalogEntity>();

    /**
     * Book whose entries are held in mCatalogLists; it decides reuse in getCatalogList and is
     * stamped onto each parsed entry.
     */
    public String mBookid = "";

    /**
     * Assigned only when a parsed response has novel info with publish_type "2"; otherwise the
     * earlier value stays.
     */
    private CatalogUpdateInfoEntity catalogUpdateInfoEntity;
    /**
     * Rebuilt by parseCatalog and null when para_of_page is absent; BookmarkManager reads it to
     * compute reading percentages.
     */
    public ChapterHelper mChapterHelper;

    /**
     * After this, a reuse request reloads because the reuse check needs a non-null list, and a
     * failed reload leaves an empty list.
     */
    public void clearExits() {
        mCatalogLists = null;
    }

    public CatalogUpdateInfoEntity getCatalogUpdateInfoEntity() {
        return catalogUpdateInfoEntity;
    }

    /**
     * isFiles tries the cache file first and falls back to the server; isUseOldData returns the
     * in-memory list when the same book is already loaded with at least one entry.
     */
    public ArrayList<CatalogEntity> getCatalogList(final String bookId, final NetworkRequestEntity requestEntity, boolean isFiles,
            boolean isUseOldData) {

        if (TextUtils.isEmpty(bookId)) {
            LogUtils.d(TAG, "getCatalogList, book is null, return null");
            return null;
        } else if (isUseOldData && bookId.equals(mBookid) && mCatalogLists != null
                && mCatalogLists.size() > 0) {
            return mCatalogLists;
        }

        // The previous id decides below whether a failed load may keep the old list.
        String oldBookId = mBookid;
        // Set before loading because parseCatalogEntity stamps each entry with mBookid.
        mBookid = bookId;
        String cachePath = getCachePath(bookId);
        ArrayList<CatalogEntity> catalogModels = null;

        if (isFiles) {
            try {
                // A missing or malformed cache file, or running out of memory while reading it, is
                // caught so that control falls through to the server request.
                String content = FileUtils.readFileToString(cachePath);
                if (content != null) {
                    catalogModels = parseCatalogList(JSON.parseObject(content));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            if (catalogModels == null) {
                catalogModels = getBookCatalogListFromServerAndSaveCache(cachePath, requestEntity);
            }
        } else {
            catalogModels = getBookCatalogListFromServerAndSaveCache(cachePath, requestEntity);
        }

        // On failure, null is returned and mCatalogLists keeps its previous content only when it
        // belongs to the same book; otherwise it is emptied.
        if (catalogModels != null) {
            mCatalogLists = catalogModels;
        } else if (mCatalogLists == null || !bookId.equals(oldBookId)) {
            mCatalogLists = new ArrayList<CatalogEntity>();
        }
        return catalogModels;
    }

    /**
     * Converts only what is already in mCatalogLists and loads nothing. It returns null when the
     * list is null. Every converted chapter gets the book's free page count, and book is
     * dereferenced once for each entry.
     */
    public ArrayList<ContentChapter> getBDReaderCatalogList(final BookEntity book) {
        long startTime = System.currentTimeMillis();
        ArrayList<CatalogEntity> catalogEntity = mCatalogLists;
        ArrayList<ContentChapter> catalogList = null;
        if (catalogEntity != null) {

            final int size = catalogEntity.size();
            catalogList = new ArrayList<ContentChapter>();
            for (int i = 0; i < size; i++) {

                ContentChapter catalog = convetChapter(catalogEntity.get(i), book.pmBookId);

                if (catalog != null) {
                    catalog.freePage = book.pmBookFreePage;
                    catalogList.add (catalog);
                }
            }
            LogUtils.d(TAG, "loadCatalog Time:"+ (System.currentTimeMillis() - startTime));
        }
        return catalogList;
    }

    /**
     * Href "5-3" gives page "5", paragraph "3" and offset "0". An href without a dash makes the
     * whole href the page and leaves the paragraph unset. If fastjson conversion throws, null is
     * returned and parseCatalog drops the entry.
     */
    private CatalogEntity parseCatalogEntity(JSONObject json) {
        if (json == null) {
            return null;
        }

        CatalogEntity catalogEntity = null;
        try {
            catalogEntity = JSON.toJavaObject(json, CatalogEntity.class);
            catalogEntity.bookId = mBookid;

            if (catalogEntity.href != null) {
                String[] hrefInfo = catalogEntity.href.split("-");
                catalogEntity.pmPageNum = "1";
                catalogEntity.pmOffset = "0";
                if (hrefInfo.length > 0) {
                    catalogEntity.pmPageNum = hrefInfo[0];
                }
                if (hrefInfo.length > 1) {
                    catalogEntity.pmParagraph = hrefInfo[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return catalogEntity;
    }

    public ArrayList<CatalogEntity> parseCatalogList(JSONObject object) {

        if (object == null) {
            return null;
        }

        // A missing bdjson object makes the next line throw. The cache path catches this, and the
        // server path checks for bdjson before calling.
        JSONObject zlibObject = object.getJSONObject(JSON_BDJSON);

        JSONArray catalogsArray = zlibObject.getJSONArray(JSON_CATALOG);
        JSONArray paraOfPageArray = zlibObject.getJSONArray(JSON_PARA_OF_PAGE);
        zlibObject.getIntValue(JSON_FREE);
        if (object.containsKey(JSON_NOVEL_INFO)) {
            JSONObject noveInfo = object.getJSONObject(JSON_NOVEL_INFO);
            // publish_type is read from the top-level object, not from the novel info.
            String publishtype = object.getString(JSON_PUBLISH_TYPE);
            if ("2".equals(publishtype)) {
                catalogUpdateInfoEntity = JSON.parseObject(noveInfo.toJSONString(), CatalogUpdateInfoEntity.class);
            }
        }
        return parseCatalog(paraOfPageArray, catalogsArray);
    }

    private ArrayList<CatalogEntity> parseCatalog(final JSONArray paraOfPage,
            final JSONArray catalogsArray) {

        // Returns null when there is no catalogs array, which makes getCatalogList treat the load
        // as failed.
        ArrayList<CatalogEntity> catalogEntities = null;
        if (catalogsArray != null) {

            // Without para_of_page, mChapterHelper is cleared.
            mChapterHelper = paraOfPage != null ? new ChapterHelper(paraOfPage, catalogsArray) : null;


            final int size = catalogsArray.size();
            catalogEntities = new ArrayList<CatalogEntity>(size);
            for (int i = 0; i < size; i++) {
                // Entry i is paired with helper chapter i by array position, so a dropped entry
                // does not shift the content given to later entries.
                CatalogEntity catalogEntity = parseCatalogEntity(catalogsArray.getJSONObject(i));
                if (catalogEntity != null) {

                    // The size check is needed because the helper may hold fewer chapters than
                    // there are catalog items.
                    if (null != mChapterHelper && mChapterHelper.getChapterListSize() > i && null != mChapterHelper.getChapterInfo(i)) {
                        catalogEntity.pmJsonContent = mChapterHelper.getChapterInfo(i).getJsonArray();
                    }

                    catalogEntities.add (catalogEntity);
                }
            }
        }
        return catalogEntities;
    }

    /**
     * Unwraps the response through the base class's data object and then docInfo. Null is returned
     * if either is absent, and a ReadException from the unwrapping reaches the caller.
     */
    private JSONObject getCatalogObject(JSONObject object) throws ReadException {

        if (object == null) {
            return null;
        } else {
            JSONObject result = getDataObject(object);
            if (result != null) {
                JSONObject zlibObject = result.getJSONObject(JSON_DOC_INFO);
                return zlibObject;
            } else {
                return null;
            }
        }
    }


    /**
     * 从服务器加载书籍的目录，并写入缓存文件
     * @param cachePath
     * @param requestEntity
     * @return
     */
    public ArrayList<CatalogEntity> getBookCatalogListFromServerAndSaveCache(final String cachePath,
                                                                             final NetworkRequestEntity requestEntity) {

        if (TextUtils.isEmpty(cachePath) || requestEntity == null) {
            LogUtils.d(TAG, "getBookCatalogListFromServerAndSaveCache, cachePath is empty or requestEntity is null, return null");
            return null;
        }
        JSONObject json = null;
        try {
            json = getCatalogObject(
                    NetHelper.getInstance().newGetRequest()
                            .url(requestEntity.pmUri)
                            .params(requestEntity.mBodyMap)
                            .build().executeSync(JSONObject.class));
        } catch (ReadException e) {
            LogUtils.e(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a docInfo that holds bdjson is written, so the cache always has the shape
        // parseCatalogList reads back.
        if (json != null && json.getJSONObject(JSON_BDJSON) != null) {
            FileUtils.writeTextToPath(json.toString() , cachePath, false);
            return parseCatalogList(json);
        } else {
            return null;
        }
    }
    /**
     * Returns the live list, which is null after clearExits.
     */
    public List<CatalogEntity> getCataLogs() {
        return mCatalogLists;
    }

    /**
     *  判断该章节是否插入广告
     * @param mChapterIndex
     * @return
     */
    public boolean isHasAd(int mChapterIndex) {
        // Looks the chapter up in the global charge manager rather than in this model's catalog;
        // an unknown chapter counts as having no ad, and any flag of 1 or more counts as an ad.
        ChapterInfoModel chapter = ChargeManeger.getInstance().getChapterOfPage(mChapterIndex);
        if (chapter != null) {
            return chapter.getHasAd() >= 1 ? true : false;
        }
        return false;
    }

}
