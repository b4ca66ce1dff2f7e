/*
 * Caches and stores laid-out page content for each book, layout style and version in a directory
 * built from rootDir, the MD5 of the book path, the style hash and the version. saveSdf adds a
 * page-range entry to an in-memory index JSON at once and posts the content write to a background
 * handler thread. markReadyAsync, posted to the same handler, sets the index's ready flag and is
 * the only path that writes index.dat, so loadIndex sees saved entries only after it has run.
 * loadSdf reads page text from the LRU cache or from disk. The caches and handlers are static and
 * therefore shared by every instance; the clear and delete methods drop cached entries and remove
 * directories.
 */
package com.baidu.bdreader.storage;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.baidu.bdreader.model.WKBookmark;
import com.baidu.bdreader.model.WKLayoutStyle;
import com.baidu.bdreader.utils.DeviceUtils;
import com.baidu.bdreader.utils.FileUtil;
import com.baidu.bdreader.utils.LogUtil;
import com.baidu.bdreader.utils.StringUtils;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uniform.ydcustom.callback.ICallback;

public class LayoutStorage
{
    /**
     * LRU cache of page content keyed by .sdf file path. Size is counted in characters, so the
     * limit is 204,800 chars in total: four 50,000-char pages fit, and a fifth evicts the least
     * recently used one.
     */
    private static LruCache<String, String> sdfCache = new LruCache<String, String>(1024 * 200) {
        @Override
        protected int sizeOf(String key, String value) {
            return entrySize(key, value);
        }

        // Measures an entry by the length of its value only; keys add nothing to the total.
        protected int entrySize(String key, String value) {
            return value.length();
        }
    };

    /**
     * In-memory index JSON for each index.dat path. saveSdf adds entries to it and markReady
     * writes it to disk.
     */
    private static Hashtable<String, JSONObject> indexCache = new Hashtable<String, JSONObject>();

    /**
     * Base folder under which getCacheDir builds every cache directory.
     */
    private String rootDir;

    /**
     * Lazily created handlers, one for each value of perferenceLow, each backed by its own
     * HandlerThread; being static, all instances post to the same two threads.
     */
    private static Handler priorityHandler = null;
    private static Handler normalHandler = null;

    public LayoutStorage(String rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Returns priorityHandler when perferenceLow is true and normalHandler otherwise, creating it
     * on first use; tasks posted to one handler run in posting order.
     */
    private Handler getHandler(boolean perferenceLow) {
        Handler handler;
        if (perferenceLow) {
            if (priorityHandler == null) {
                priorityHandler = createHandler(perferenceLow);
            }
            handler = priorityHandler;
        }
        else {
            if (normalHandler == null) {
                normalHandler = createHandler(perferenceLow);
            }

            handler = normalHandler;
        }
        return handler;
    }

    private Handler createHandler(boolean perferenceLow) {
        // The thread name carries the flag, e.g. "LayoutStoragetrue", so the two threads can be
        // told apart.
        HandlerThread handlerThread = new HandlerThread("LayoutStorage"
                + perferenceLow);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    /**
     * Records one page range under the given index and writes its content asynchronously. The
     * return value only says whether the task was queued (true) or the arguments were rejected
     * (false). The write outcome reaches the callback on the handler thread, as onSuccess(1) or
     * onFail(0).
     */
    public boolean saveSdf(WKBookmark startPoint, WKBookmark endPoint,
            WKLayoutStyle style, final int index, final int pageCount,
            final String content, int length, final int version, final boolean saveCache,
                            boolean isPreload, final ICallback callback, boolean perferenceLow)
    {
        // Null bookmarks or a null style reject the call before anything is cached or posted.
        if (startPoint == null || endPoint == null || style == null) {
            return false;
        }

        final String cacheDir = getCacheDir(startPoint.getBookUri(), style, version);

        String indexFilePath = String.format("%s%sindex.dat",
                cacheDir, File.separatorChar);
        JSONObject indexJson = null;
        try {
            indexJson = indexCache.get(indexFilePath);

            // A cached index is extended only if its version string is "1.3c"; any other cached
            // index is replaced by a new one holding just this entry.
            boolean isLayoutReady = false;
            if (indexJson != null) {
                String versionStr = indexJson.optString("version");
                if ("1.3c".equals(versionStr)) {
                    isLayoutReady = true;
                }
            }

            JSONObject paraBean = new JSONObject();
            paraBean.put("fileIndex", startPoint.getFileIndex());
            paraBean.put("paragraphIndex", startPoint.getParagraphIndex());
            paraBean.put("wordIndex", startPoint.getWordIndex());
            paraBean.put("endFileIndex", endPoint.getFileIndex());
            paraBean.put("endParagraphIndex", endPoint.getParagraphIndex());
            paraBean.put("endWordIndex", endPoint.getWordIndex());
            paraBean.put("pageCount", pageCount);
            if (isLayoutReady) {
                JSONArray map = indexJson.optJSONArray("data");
                // Locks the same index object that markReady locks while serializing, so an entry
                // is not added partway through toString.
                synchronized (indexJson) {
                    // With org.json, putting at a position past the end of the array pads the gap
                    // with nulls; for example, index 5 in an empty array gives five nulls followed
                    // by the entry.
                    map.put(index, paraBean);
                }
            }
            else {
                indexJson = new JSONObject();
                indexJson.put("version", "1.3c");
                // A fresh index is not ready until markReady sets the flag and writes it to disk.
                indexJson.put("ready", false);
                JSONArray map = new JSONArray();
                map.put(index, paraBean);
                indexJson.put("data", map);
            }
        }
        catch (Exception e) {
            LogUtil.logError("LayoutStorage", e.getMessage());
        }
        // The index is cached in memory only; saveSdf never writes index.dat itself.
        indexCache.put(indexFilePath, indexJson);

        Handler handler = getHandler(perferenceLow);
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // Page files are named by index inside the cache directory; index 7 gives 7.sdf,
                // the same path that loadSdf builds.
                String sdfFilePath = String.format("%s%s%s.sdf",
                        cacheDir, File.separatorChar, index);

                // With saveCache false, the content goes only to disk, and loadSdf has to read it
                // back from the file.
                if (saveCache) {
                    synchronized (sdfCache) {
                        sdfCache.put(sdfFilePath, content);
                    }
                }

                boolean isSuccess = writeSdfFile(cacheDir, sdfFilePath,
                        content);

                if (callback != null) {
                    if (isSuccess) {
                        callback.onSuccess(1, "SDF save success");
                    }
                    else {
                        callback.onFail(0, "SDF save failed");
                    }
                }
            }
        });

        return true;
    }

    /**
     * Writes the content to the .sdf path, creating the cache directory first if it is missing;
     * returns false without writing when the directory cannot be created.
     */
    public boolean writeSdfFile(String cacheDir, String sdfFilePath,
            String content)
    {
        boolean isSuccess = false;
        File folder = new File(cacheDir + File.separatorChar);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                LogUtil.logError("LayoutStorage",
                        String.format("saveSdf() mkdirs error."));
            }
            else {
                isSuccess = FileUtil.writeFile(sdfFilePath, content, true);
            }
        }
        else {
            isSuccess = FileUtil.writeFile(sdfFilePath, content, true);
        }
        return isSuccess;
    }

    /**
     * Joins rootDir, the MD5 of the book path, the style's hash string and the version with the
     * file separator. The same inputs always give the same directory, which keeps save, load and
     * clear on one path.
     */
    private String getCacheDir(String BookPath, WKLayoutStyle style,
                               int version)
    {
        return StringUtils.join(new Object[]{this.rootDir, StringUtils.md5(BookPath),
                style.hashString(), Integer.valueOf(version)}, File.separatorChar);
    }

    public void markReadyAsync(final String bookUri,
                               final WKLayoutStyle styleConfig, final int totalPages, final int version,
                               boolean layoutFinished, final ICallback callback, boolean perferenceLow)
    {

        // An unfinished layout fails at once (through the callback, if any), and nothing is
        // posted or written.
        if (!layoutFinished) {
            if (callback != null) {
                callback.onFail(0, "save ready fail");
            }
        }
        else {
            // On the same handler as saveSdf calls with the same flag, so this runs after the
            // page saves queued before it.
            Handler handler = getHandler(perferenceLow);
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    boolean markReadyResult = markReady(bookUri, styleConfig,
                            totalPages, version);
                    if (callback != null) {
                        if (markReadyResult) {
                            callback.onSuccess(1, "save ready success");
                        }
                        else {
                            callback.onFail(0, "save ready fail");
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the handler thread. Returns true only when index.dat was written with ready set to
     * true.
     */
    private boolean markReady(String bookPath, WKLayoutStyle style,
            int totalPages, int version)
    {
        String cacheDir = getCacheDir(bookPath, style, version);
        try {
            File foler = new File(cacheDir + File.separatorChar);
            if (!foler.exists()) {
                foler.mkdirs();
            }

            String indexFilePath = String.format("%s%sindex.dat",
                    cacheDir, File.separatorChar);
            // Prefers the in-memory index; here any cached index counts as usable, without the
            // version check that saveSdf applies.
            JSONObject indexJson = indexCache.get(indexFilePath);
            boolean isLayoutReady = indexJson != null;

            // With no cached index, an existing index.dat is reloaded from disk so earlier entries
            // keep their positions; an empty file ends the call with false.
            if (!isLayoutReady && new File(indexFilePath).exists()) {
                String itemStr = FileUtil.readFile(indexFilePath, true);
                if (TextUtils.isEmpty(itemStr)) {
                    return false;
                }
                // A file that fails to parse, or that has another version, is treated like a
                // missing one and replaced by an empty index below.
                try {
                    indexJson = new JSONObject(itemStr);
                    if (indexJson != null) {
                        String versionStr = indexJson.optString("version");
                        if ("1.3c".equals(versionStr)) {
                            isLayoutReady = true;
                        }
                    }
                }
                catch (JSONException e) {
                }
            }

            JSONArray map = null;
            // A new index gets an empty data array, so marking a layout ready with no earlier
            // saves still writes a valid, ready index.
            if (!isLayoutReady) {
                indexJson = new JSONObject();
                map = new JSONArray();
                indexJson.put("data", map);
                indexJson.put("version", "1.3c");
            }
            else {
                map = indexJson.optJSONArray("data");
            }

            String indexStr;
            // Sets the flag and serializes under the index lock that saveSdf also takes, so the
            // written string is a consistent snapshot.
            synchronized (indexJson) {
                indexJson.put("ready", true);
                indexStr = indexJson.toString();
            }
            indexCache.put(indexFilePath, indexJson);

            // The cached index is updated before this write, so it stays marked ready even when
            // the write fails and false is returned.
            if (!FileUtil.writeFile(indexFilePath, indexStr, true)) {
                return false;
            }

            return true;
        }
        catch (JSONException e) {
        }

        return false;
    }

    /**
     * Returns the page content from the LRU cache when the cache holds a non-empty entry, and
     * otherwise from the .sdf file. When neither applies, the cache result (null or empty) is
     * returned as is.
     */
    public String loadSdf(String bookUri, WKLayoutStyle schema, int index,
            int firstIndex, int version)
    {
        String sdfCacheDir = getCacheDir(bookUri, schema, version);
        String sdfFilePath = String.format("%s%s%s.sdf",
                sdfCacheDir, File.separatorChar, index);

        // try to get cache sdf
        String content = sdfCache.get(sdfFilePath);
        if (content != null && content.length() > 0) {
            LogUtil.printDebug("HitSdfCache:" + sdfFilePath);
            content = sdfCache.get(sdfFilePath);
        }
        else {
            if (new File(sdfFilePath).exists()) {
                content = FileUtil.readFile(sdfFilePath, true);
                if (TextUtils.isEmpty(content)) {

                }
            }
        }
        return content;
    }

    /**
     * Reads index.dat straight from disk rather than from the in-memory index, so entries saved
     * since the last markReady are not included; returns "" when the file does not exist.
     */
    public String loadIndex(String bookUri, WKLayoutStyle schema, int version)
    {
        String cacheDir = getCacheDir(bookUri, schema, version);

        String indexDatPath = String.format("%s%sindex.dat",
                cacheDir, File.separatorChar);

        String content = "";

        if (new File(indexDatPath).exists()) {
            content = FileUtil.readFile(indexDatPath, true);
        }

        return content;
    }

    /**
     * Deletes the book's whole folder, covering all styles and versions. It empties the index
     * cache for every book, not only this one, and leaves the page content cache as it is.
     */
    public void clearBook(String bookUri)
    {
        File file = new File(StringUtils.join(new Object[]{rootDir,
                StringUtils.md5(bookUri)}, File.separatorChar));
        indexCache.clear();
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    public void clearStyle(String bookUri, WKLayoutStyle style, int codeVersion,
            int version)
    {
        final String cacheDir = getCacheDir(bookUri, style, version);
        String indexFilePath = String.format("%s%sindex.dat", cacheDir,
                File.separatorChar);
        // Only this style's index entry leaves the cache; cached page content for this directory
        // stays in sdfCache.
        indexCache.remove(indexFilePath);
        File file = new File(cacheDir);
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory;
     * any exception ends the walk without a report.
     */
    private static void deleteRecursively(File f)
    {
        if(f==null){
            return;
        }
        try{
        File[] files=f.listFiles();
        if (f.isDirectory()&&files!=null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
        f.delete();
        }catch(Exception e){
            
        }
    }

    /**
     * Page content is evicted only when DeviceUtils.isLowMemory is false, while the index cache is
     * always cleared.
     */
    public void clearAll()
    {
        if (!DeviceUtils.isLowMemory && sdfCache != null) {
            sdfCache.evictAll();
        }
        indexCache.clear();
    }
    
    public void reset()
    {
        
    }

    /**
     * Returns the outcome of the rename rather than of the deletion, and returns true when the
     * book has no folder; the index cache is cleared for every book.
     */
    public boolean deleteBook(String bookUri) {
        File dir = new File(StringUtils.join(new Object[]{rootDir,
                StringUtils.md5(bookUri)}, File.separatorChar));
        
        indexCache.clear();
        
        if(dir.exists()){
            // move the folder aside first, then delete it in the background
            final File trash = new File(dir.getParent()+File.separator+System.currentTimeMillis());
            
            // The trash name is the current time in milliseconds, so the renamed folder sits
            // beside the book folders under rootDir.
            boolean success = dir.renameTo(trash);
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    deleteRecursively(trash);
                }
            }).start();
            return success;
        }else{
            return true;
        }
    }

}
