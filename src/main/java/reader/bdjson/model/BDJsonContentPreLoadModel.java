/*
 * Caches chapter summary previews and preloads chapter JSON files for a book, behind a single
 * lazily held instance. loadSummary fills one book's preview map from summary.json, extracting or
 * downloading summary.zip when needed, and getCachedPreview reads from that map. preloadChapters
 * records a DownloadStatus for the title page, the reading-position chapter and the next chapter,
 * then fetches each in turn with blocking GET requests that write files under
 * ConfigureCenter.bdefDirPath. requestChapter either reports a status to its caller or registers a
 * weak callback, which notifyCallback fires when a running fetch ends. downloadChapter fetches one
 * chapter on its own and reports through events instead.
 */
package reader.bdjson.model;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.bdreader.model.WKBookmark;

import component.event.Event;
import component.event.EventDispatcher;
import component.net.NetHelper;
import component.net.callback.DownloadFileCallback;
import component.toolkit.utils.FileUtils;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.StringUtils;
import component.toolkit.utils.ZipUtils;
import component.toolkit.utils.encrypt.MD5;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import reader.helper.OpenBookHelper;

import service.interfaces.ServiceTransfer;

import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.configuration.ConfigureCenter;

public class BDJsonContentPreLoadModel {

    /**
     * Written by preloadChapters under keys of the form bookId_version and read by requestChapter.
     */
    private Map<String, BookPreDownload> bookDownloads = new ConcurrentHashMap<>();

    /**
     * Holds previews for one book only; loading another book replaces it.
     */
    private ChapterPreviewDownload previewDownload;

    private BDJsonContentPreLoadModel() {

    }

    private static class Loader {
        private static final BDJsonContentPreLoadModel INSTANCE = new BDJsonContentPreLoadModel();
    }

    public static BDJsonContentPreLoadModel getInstance() {
        return Loader.INSTANCE;
    }

    public String getCachedPreview(String bookId, int index, int chapterSize) {
        // The key is index and chapterSize joined by a dash, e.g. index 3 and chapterSize 10 look
        // up "3-10", which must match an href from summary.json; the method returns null while
        // pages is null or when the cache belongs to another book.
        if (previewDownload != null && previewDownload.bookId.equals(bookId) && previewDownload.pages != null) {
            return previewDownload.pages.get(index + "-" + chapterSize);
        }

        return null;
    }

    public void loadSummary(BookEntity entity) {
        // A failed load leaves pages null, so the next call starts over. A load that is still
        // downloading has an empty, non-null map and is not restarted.
        if (previewDownload == null || !previewDownload.bookId.equals(entity.pmBookId) || previewDownload.pages == null) {
            previewDownload = new ChapterPreviewDownload();
            previewDownload.bookId = entity.pmBookId;
            previewDownload.pages = new HashMap<>();
            loadSummaryFile(entity, previewDownload);

        }
    }

    private void loadSummaryFile(BookEntity entity, ChapterPreviewDownload previewDownload) {
        // A book's files live in a directory named by book id and newest version, so a new version
        // gets fresh files.
        final String dirPath = ConfigureCenter.bdefDirPath + entity.pmBookId + "_" + entity.pmNewestVersion + File.separator;
        final String summaryPath = dirPath + "summary.json";
        File summaryFile = new File(summaryPath);

        if (FileUtils.isFileExists(summaryFile)) {
            parsePreviewFile(summaryFile, previewDownload);
        } else {
            try {
                final String zipPath = dirPath + "summary.zip";
                File zipFile = new File(zipPath);

                // A zip left from an earlier download is extracted and parsed, then deleted, so
                // the next load goes straight to summary.json.
                if (FileUtils.isFileExists(zipFile)) { //已经下载过了
                    if (ZipUtils.extractZip(zipFile, dirPath)) {
                        parsePreviewFile(summaryFile, previewDownload);
                        FileUtils.deleteByRenaming(zipFile);
                    } else {
                        previewDownload.pages = null;
                    }
                } else { //去下载
                    // The summary request uses type 3 with pn and rn both 1, and is signed for pn
                    // "1" the same way as chapter requests.
                    HashMap<String, String> params = (HashMap<String, String>) ServiceTransfer.$().getBaseApi().getCommonParamsMap();
                    params.put("doc_id", entity.pmBookId); //书籍id
                    params.put("type", "3");
                    params.put("pn", "1");
                    params.put("rn", "1");
                    String sign = buildSign(entity.pmBookId, "1");
                    params.put("sign", sign);
                    params.put("full_sign", MD5.encode(sign + "_YOUR_SIGN_SALT"));
                    params.put("ts_timestamp", String.valueOf(System.currentTimeMillis()));
                    params.put("bos", "1");
                    params.put("enc_json", "1");
                    // The download is asynchronous. Until onComplete or onFail runs, pages stays
                    // empty, so getCachedPreview returns null for every key.
                    NetHelper.getInstance().newDownloadRequest().url("https://reader-api.example/nabook/chapterviewpro?").params(params).saveDir(dirPath).fileName("summary.zip").build().download(new DownloadFileCallback() {
                        @Override
                        public void onFail(Exception e) {
                            previewDownload.pages = null;
                        }

                        @Override
                        public void onComplete() {
                            if (ZipUtils.extractZip(zipFile, dirPath)) {
                                parsePreviewFile(summaryFile, previewDownload);
                                FileUtils.deleteByRenaming(zipFile);
                            } else {
                                previewDownload.pages = null;
                            }
                        }
                    });
                }
            } catch (Exception e) {
                previewDownload.pages = null;
            }
        }
    }

    private void parsePreviewFile(File summaryFile, ChapterPreviewDownload previewDownload) {
        try {
            List<ChapterPreviewData> previewDatas = JSON.parseArray(FileUtils.readFileToString(summaryFile), ChapterPreviewData.class);
            if (previewDatas != null) {
                for (ChapterPreviewData data : previewDatas) {
                    // A single entry without word invalidates the whole file: the file is deleted
                    // and pages becomes null, discarding entries already added, so the next
                    // loadSummary downloads it again.
                    if (data.word != null) {
                        previewDownload.pages.put(data.href, data.word);
                    } else {
                        FileUtils.deleteByRenaming(summaryFile);
                        previewDownload.pages = null;
                        break;
                    }
                }
            } else {
                previewDownload.pages = null;
            }
        } catch (Exception e) {
            previewDownload.pages = null;
        }
    }

    public void requestChapter(String bookId, String pn, ICallback callback) {
        // The lookup uses the bookId argument. With no entry, or no status whose chapterKey equals
        // pn exactly, the caller gets onFail(2, null).
        BookPreDownload download = bookDownloads.get(bookId);
        // contains is a substring test, e.g. key "12" accepts pn "1". The loop then needs an exact
        // chapterKey; with no exact match it falls through to onFail(2) below.
        if (download != null && download.key.contains(pn)) { //预下载开启了
            for (DownloadStatus status : download.statuses) {
                if (status.chapterKey.equals(pn)) {
                    if (status.state == 2) { //成功
                        if (callback != null) {
                            callback.onSuccess(0, status.filePath);
                        }
                        return;
                    } else if (status.state == 3) { //失败
                        if (callback != null) {
                            callback.onFail(1, status.filePath);
                        }
                        return;
                    } else if (status.state == 1) { //下载中
                        // While a download is running, only the latest caller is kept, weakly, and
                        // notifyCallback tells it the result; an earlier caller is not called
                        // back.
                        if (callback != null && (status.callbackRef == null || status.callbackRef.get() != callback)) {
                            status.callbackRef = new WeakReference<>(callback);
                        }
                        return;
                    } else if (status.state == 0) { //未开始下载
                        // Marking the status 4 makes a later fetchChapter skip this chapter.
                        // filePath is still null here, since only fetchChapter sets it.
                        status.state = 4;
                        if (callback != null) {
                            callback.onFail(2, status.filePath);
                        }
                        return;
                    }
                    // Reached for state 4, a chapter marked not to be fetched.
                    if (callback != null) {
                        callback.onFail(2, null);
                    }
                    return;
                }
            }
        }

        if (callback != null) {
            callback.onFail(2, null);
        }
    }

    //开启预下载
    public void preloadChapters(BookEntity entity) {
        if (entity.pmBookId != null) {
            WKBookmark bookmark = OpenBookHelper.buildBookmark(entity.pmBookId, entity.pmBookReadPosition);
            // Without a saved bookmark, preloading starts at chapter 1.
            int pn = bookmark == null ? 1 : bookmark.mFileIndex;
            boolean hasTitle = !TextUtils.isEmpty(entity.jsonOrder) && entity.jsonOrder.contains("titlepage");
            // The entry's key is "titlepage" when jsonOrder mentions one, otherwise the start
            // chapter number; requestChapter tests pn against this key with contains.
            String key = hasTitle ? "titlepage" : "" + pn;
            String bookKey = entity.pmBookId + "_" + entity.pmNewestVersion;
            BookPreDownload download = bookDownloads.get(bookKey);
            if (download == null) { //新建一条
                download = new BookPreDownload();
                download.key = key;
                download.statuses = new ArrayList<>();
                bookDownloads.put(bookKey, download);
            } else { //重置
                download.key = key;
                download.statuses.clear();
            }

            DownloadStatus titleStatus = null;
            if (hasTitle) {
                titleStatus = new DownloadStatus();
                titleStatus.chapterKey = "titlepage";
                titleStatus.state = 0;
                download.statuses.add(titleStatus);
            }

            DownloadStatus status = new DownloadStatus();
            status.chapterKey = "" + pn;
            status.state = 0;
            download.statuses.add(status);

            DownloadStatus nextStatus = null;
            // The next chapter is added only if it is within the page limit: pmBookPage when
            // pmCanReadWhole is 1, else pmBookFreePage. E.g. pn 5 with a limit of 6 adds "6"; with
            // a limit of 5, only "5" is fetched.
            if ((entity.pmCanReadWhole == 1 && pn + 1 <= entity.pmBookPage) || (entity.pmCanReadWhole != 1 && pn + 1 <= entity.pmBookFreePage)) {
                nextStatus = new DownloadStatus();
                nextStatus.chapterKey = "" + (pn + 1);
                nextStatus.state = 0;
                download.statuses.add(nextStatus);
            }

            // All statuses exist before the first fetch, so a requestChapter call from another
            // thread can find or skip later chapters while an earlier fetch is running. The
            // fetches themselves run one after another on the calling thread.
            if (titleStatus != null) {
                fetchChapter(bookKey, buildRequestEntity(entity.pmBookId, "titlepage"), titleStatus);
            }
            fetchChapter(bookKey, buildRequestEntity(entity.pmBookId, "" + pn), status);
            if (nextStatus != null) {
                fetchChapter(bookKey, buildRequestEntity(entity.pmBookId, "" + (pn + 1)), nextStatus);
            }
        }
    }

    private RequestEntity buildRequestEntity(String bookId, String pn) {//参数
        // The chapter request uses type 0, one chapter (rn 1) at pn and needInfo 1. It is signed
        // for this book and pn, plus a salted MD5 of that sign and a millisecond timestamp.
        HashMap<String, String> params = (HashMap<String, String>) ServiceTransfer.$().getBaseApi().getCommonParamsMap();
        params.put("doc_id", bookId); //书籍id
        params.put("pn", pn);
        params.put("rn", "1");
        params.put("type", "0");
        params.put("needInfo", "1");
        String sign = buildSign(bookId, pn);
        params.put("sign", sign);
        params.put("full_sign", MD5.encode(sign + "_YOUR_SIGN_SALT"));
        params.put("ts_timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("bos", "1");
        params.put("enc_json", "1");

        RequestEntity entity = new RequestEntity();
        entity.url = "https://reader-api.example/nabook/chapterviewpro?";
        entity.params = params;
        return entity;
    }

    /**
     * A standalone fetch that updates no DownloadStatus. It publishes event 41 with bookKey, pn,
     * bookId and filePath after a successful write, and event 15 with the same payload on an empty
     * response, a write failure or an exception.
     */
    public void downloadChapter(final String bookId, final String bookKey, final int pn, final String filePath) {
        try {
            RequestEntity requestEntity = buildRequestEntity(bookId, pn + "");
            String media = NetHelper.getInstance().newGetRequest().url(requestEntity.url).params(requestEntity.params).build().execute(String.class);
            if (!TextUtils.isEmpty(media)) {
                byte[] bytes;
                //含有 { 时按原文保存，否则按base64解码
                try {
                    if (media.contains("{")) {
                        bytes = media.getBytes();
                    } else {
                        bytes = Base64.decode(media, Base64.DEFAULT);
                    }
                } catch (Exception e) {
                    // If Base64 decoding throws, the raw text is written instead.
                    bytes = media.getBytes();
                }

                if (FileUtils.writeBytesToPath(bytes, filePath, false)) {
                    EventDispatcher.getInstance().publish(new Event(41, new Object[]{bookKey, pn, bookId, filePath}));
                } else { //写入失败
                    EventDispatcher.getInstance().publish(new Event(15, new Object[]{bookKey, pn, bookId, filePath}));
                }
            } else { //返回为空
                EventDispatcher.getInstance().publish(new Event(15, new Object[]{bookKey, pn, bookId, filePath}));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventDispatcher.getInstance().publish(new Event(15, new Object[]{bookKey, pn, bookId, filePath}));
        }
    }

    private void fetchChapter(final String bookKey, RequestEntity requestEntity, final DownloadStatus status) {
        // State 4, set by requestChapter or by a missing network below, means the chapter is
        // skipped.
        if (status.state == 4)
            return;

        if (!NetworkUtils.isNetworkAvailable()) {
            status.state = 4;
            return;
        }

        // This is the same directory as summary.json, because bookKey is bookId_version; chapter
        // "5" of that book is stored as 5.json beside it.
        final String filePath = ConfigureCenter.bdefDirPath + bookKey + File.separator + status.chapterKey + ".json";
        try {
            status.state = 1;
            File file = new File(filePath);
            // A file already on disk is reported as success without any request.
            if (FileUtils.isFileExists(file)) {
                status.state = 2;
                status.filePath = filePath;
                notifyCallback(bookKey, status);
            } else { //去下载
                // execute blocks until the response arrives, so this method holds the calling
                // thread for each chapter.
                String media = NetHelper.getInstance().newGetRequest().url(requestEntity.url).params(requestEntity.params).build().execute(String.class);
                if (!TextUtils.isEmpty(media)) {
                    byte[] bytes;
                    //含有 { 时按原文保存，否则按base64解码
                    try {
                        if (media.contains("{")) {
                            bytes = media.getBytes();
                        } else {
                            bytes = Base64.decode(media, Base64.DEFAULT);
                        }
                    } catch (Exception e) {
                        bytes = media.getBytes();
                    }

                    if (FileUtils.writeBytesToPath(bytes, filePath, false)) {
                        status.state = 2;
                        status.filePath = filePath;
                        notifyCallback(bookKey, status);
                    } else { //写入失败
                        status.state = 3;
                        status.filePath = filePath;
                        notifyCallback(bookKey, status);
                    }
                } else { //返回为空
                    status.state = 3;
                    status.filePath = filePath;
                    notifyCallback(bookKey, status);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the request, ends in state 3, so a waiting caller
            // still gets onFail(1).
            status.state = 3;
            status.filePath = filePath;
            notifyCallback(bookKey, status);
        }
    }

    private void notifyCallback(String bookKey, DownloadStatus status) {
        // Only a callback registered through requestChapter and not yet collected hears the
        // result: success as onSuccess(0, path), failure as onFail(1, path). Other states notify
        // nobody.
        if (status.callbackRef != null && status.callbackRef.get() != null) {
            if (status.state == 2) {
                status.callbackRef.get().onSuccess(0, status.filePath);
            } else if (status.state == 3) {
                status.callbackRef.get().onFail(1, status.filePath);
            }
        }
    }

    private String buildSign(String bookId, String pn) {
        // The sign is the MD5 of the normalized book id, pn and a fixed salt, joined as
        // id_pn_1_salt; full_sign hashes this sign again with the salt.
        return MD5.encode(StringUtils.normalize(bookId) + "_" + pn + "_1_" + "YOUR_SIGN_SALT");
    }

    static class RequestEntity {
        String url;
        HashMap params;
    }

    static class DownloadStatus {
        String chapterKey;
        String filePath;
        /**
         * volatile makes a state written by the fetching thread visible to requestChapter on
         * another thread.
         */
        volatile int state; //1下载中 2下载完成 3下载失败 0未开始下载 4不下载
        /**
         * Held weakly, so a waiting caller can be collected; notifyCallback then drops the result.
         */
        WeakReference<ICallback> callbackRef;
    }

    static class BookPreDownload {
        String key;//预下载起始章节
        List<DownloadStatus> statuses;
    }

    static class ChapterPreviewData implements Serializable {

        @JSONField(name = "href")
        public String href;

        @JSONField(name = "word")
        public String word;

    }

    /**
     * pages maps href to preview text; null means the last load failed.
     */
    static class ChapterPreviewDownload {
        String bookId;
        Map<String, String> pages;
    }
}
