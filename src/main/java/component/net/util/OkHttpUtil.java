/*
 * Wraps one shared OkHttp client that runs requests synchronously or asynchronously and reports
 * each outcome through a callback deliverer chosen per dispatcher. Every request passes through
 * newCall, which trims the URL and rewrites its prefix from a map loaded from a system property
 * before the Call is built. A custom cookie jar keeps cookies per host, merges in names set
 * through addCookie, and sends some cookies only to hosts that isOwnHost accepts. Successful
 * bodies become a String, a buffered InputStream or a fastjson-parsed object, while the two
 * download methods stream bodies to files, the resumable one through a Range header and a
 * temporary file.
 */
package component.net.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.IOUtils;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import component.net.callback.DownloadFileCallback;
import component.net.callback.DownloadProgressCallback;
import component.net.callback.NetWorkCallback;
import component.net.deliver.IDeliver;
import component.net.deliver.MainThreadDeliver;
import component.net.deliver.NativeDeliver;
import component.net.dispatcher.CommonDispatcher;
import component.net.dispatcher.DownLoadDispatcher;
import component.net.dispatcher.IDispatcher;
import component.net.exception.NetWorkException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil {
    /**
     * Read only in the constructor, and only when OkHttpDns is enabled.
     */
    private static Context appContext;
    /**
     * Read once, when the singleton is built, so setting it after the first getInstance call no
     * longer adds the Stetho network interceptor.
     */
    public static boolean debugMode = false;
    private OkHttpClient client;
    /**
     * Cookies last received, keyed by host name. It is only read or written inside the cookie
     * jar's synchronized methods.
     */
    private HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    private String fallbackText = "";
    private MainThreadDeliver mainDeliver;
    private NativeDeliver nativeDeliver;
    /**
     * Last cookie with the checked name seen from the single fixed host in saveFromResponse.
     * loadForRequest adds it to own-host requests that carry no cookie of that name.
     */
    private Cookie baiduCookie;
    /**
     * Cookie name-to-value pairs set through addCookie. While the map is non-empty, they replace
     * stored cookies of the same name on every request. Writes lock the cookie jar's monitor.
     */
    private HashMap<String, String> extraCookies = new HashMap<>();
    /**
     * System property filling {@link #urlReplacements}, in the form {@code from=to,from=to} (default empty).
     */
    public static final String URL_REPLACEMENTS_PROPERTY = "yuedupro.urlReplacements";
    /**
     * Starts as an empty HashMap. Once the property is set, loadUrlReplacements replaces it with a
     * new ordered map; the map is swapped as a whole, not edited in place.
     */
    private Map<String, String> urlReplacements; // 域名替换映射表
    private String urlReplacementsSource = ""; // 上次读取的属性值

    /**
     * The instance is created lazily through Holder, so debugMode and OkHttpDns.enabled must be
     * set before the first call here.
     */
    public static OkHttpUtil getInstance() {
        return Holder.instance;
    }

    private OkHttpUtil() {
        OkHttpClient.Builder build = null;

        // OkHttpDns.enabled is read only here, so the DNS choice stays fixed for the life of the
        // client.
        if (OkHttpDns.enabled) {
            build = new OkHttpClient.Builder().dns(OkHttpDns.getInstance(appContext));
        } else {
            build = new OkHttpClient.Builder();
        }
        if (build == null) throw new NullPointerException();
        OkHttpClient.Builder builder = build
                .cookieJar(new CookieJar() {
                    @Override
                    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        // The host's list is replaced, not merged, so an earlier cookie whose name
                        // is missing from this list is gone for later requests to that host.
                        cookieStore.put(url.host(), list);
                        // Only that one host can supply the captured cookie, and the first
                        // matching cookie in the list wins.
                        if ("appwk.baidu.com".equals(url.host()) && !(list == null || list.isEmpty())) {
                            for (Cookie cookie : list) {
                                if ("BAIDUID".equals(cookie.name())) {
                                    baiduCookie = cookie;
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                        // The stored list is copied, so the removals and additions below never
                        // change the list held in cookieStore.
                        List<Cookie> cookies = cookieStore.get(url.host());
                        if (cookies == null) cookies = new ArrayList<>();
                        else cookies = new ArrayList<>(cookies);
                        // With no extra cookies, the stored list is sent as is and nothing is
                        // written back.
                        if (extraCookies.size() != 0) {
                            // Tracks whether a cookie of that name will be on the request, coming
                            // either from the extras or from the stored list.
                            boolean exisTBaidu = extraCookies.containsKey("BAIDUID");
                            for (Iterator<Cookie> itt = cookies.iterator(); itt.hasNext(); ) {
                                Cookie cookie = itt.next();
                                String cookieName = cookie.name();
                                // Stored cookies whose names are also in extraCookies are removed,
                                // so the extra value replaces them instead of being sent beside
                                // them.
                                if (extraCookies.containsKey(cookieName)) itt.remove();
                                if (!exisTBaidu && "BAIDUID".equals(cookieName))
                                    exisTBaidu = true;
                            }
                            for (Map.Entry<String, String> entry : extraCookies.entrySet()) {
                                String key = entry.getKey(), value = entry.getValue();
                                // This entry is sent only to the app's own hosts. All other entries
                                // are parsed against the request URL.
                                if ("BDUSS".equals(key)) {
                                    if (isOwnHost(url))
                                        cookies.add(new Cookie.Builder().name("BDUSS").value(value).domain(url.host()).httpOnly().build());
                                } else
                                    cookies.add(Cookie.parse(url, key + "=" + value));
                            }
                            // 缺少BAIDUID时补上已保存的baiduCookie，且不写回cookieStore
                            if (exisTBaidu || !isOwnHost(url)) {
                                // The merged list, extras included, becomes the host's stored
                                // list. On the next request the removal loop drops those copies
                                // before fresh extras are added, so values never pile up.
                                cookieStore.put(url.host(), cookies);
                            } else {
                                cookies = new ArrayList<>(cookies);
                                // If no cookie was ever captured, the own-host request goes
                                // without one.
                                if (baiduCookie != null) cookies.add(baiduCookie);
                            }
                        }
                        return cookies;
                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        if (debugMode) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        client = builder.build();
        // Built on the main Looper's Handler; selectDeliver hands it to every dispatcher that is
        // not a cache dispatcher.
        mainDeliver = new MainThreadDeliver(new Handler(Looper.getMainLooper()));
        nativeDeliver = new NativeDeliver();

        // 初始化域名替换映射表
        urlReplacements = new HashMap<>();
    }

    /**
     * Requests made on this client directly skip newCall, so they get no URL prefix replacement;
     * the cookie jar and timeouts still apply.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 设置Http Cookie
     *
     * @param key   key
     * @param value value
     */
    public void addCookie(String key, String value) {
        // Empty or null keys are ignored, and a null value is stored as an empty string.
        if (!TextUtils.isEmpty(key)) {
            // Locks the jar object itself, which is the monitor its synchronized methods hold, so
            // a put cannot overlap loadForRequest iterating over extraCookies.
            synchronized (client.cookieJar()) {
                extraCookies.put(key, value == null ? "" : value);
            }
        }
    }

    /**
     * 异步请求
     *
     * @param dispatcher {@link CommonDispatcher}
     * @param callback   callback
     * @param <T>        Entity
     */
    public <T> void enqueue(CommonDispatcher dispatcher, NetWorkCallback<T> callback) {
        // newCall rewrites the URL first; if it throws, the exception reaches the caller before
        // deliverStart runs.
        Call call = newCall(dispatcher.request);
        IDeliver deliver = selectDeliver(dispatcher);
        // deliverStart is issued before the call is queued, so it is the first event the callback
        // receives.
        if (callback != null) deliver.deliverStart(callback);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A timeout or unknown-host error empties the connection pool before the callback
                // is told about the failure.
                onNetworkError(e);
                // When call.isCanceled() holds, the failure is reported as a cancel instead of a fail.
                if (call.isCanceled()) {
                    if (callback != null) deliver.deliverCancel(callback);
                } else if (callback != null) deliver.deliverFail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only a 2xx status counts as success, and deliverComplete follows
                    // deliverSuccess only on this path, not after a fail.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            // parseResponse takes the result type from the callback's generic
                            // superclass; a parse error falls into the catch below and is
                            // delivered as a fail.
                            T result = parseResponse(response, callback);
                            deliver.deliverSuccess(callback, result);
                            deliver.deliverComplete(callback);
                        }
                    } else {
                        if (callback != null)
                            deliver.deliverFail(callback, new NetWorkException(response.code(), response.message()));
                    }
                } catch (Exception e) {
                    onNetworkError(e);
                    if (callback != null) deliver.deliverFail(callback, e);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Closing the response on every path releases its body and its connection.
                    if (response != null) response.close();
                }
            }
        });

    }

    /**
     * 同步请求
     *
     * @param dispatcher {@link CommonDispatcher}
     * @param clazz      返回data的Class<T>
     * @param <T>        Entity
     * @return Entity
     * @throws Exception 请求或解析时的异常
     */
    public <T> T executeSync(CommonDispatcher dispatcher, Class<T> clazz) throws Exception {
        // Runs on the calling thread and blocks until the response arrives or one of the client's
        // 15-second timeouts fires.
        Call call = newCall(dispatcher.request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                T result = null;
                // isAssignableFrom holds for InputStream and also for Object, so asking for Object
                // returns a stream too; either way the whole body is read into memory first.
                if (clazz.isAssignableFrom(InputStream.class)) {
                    result = (T) new ByteArrayInputStream(response.body().bytes());
                } else {
                    String str = response.body().string();
                    // Any other type goes through JSONObject first, so the body must be a JSON
                    // object; a top-level array fails that parse and ends up in the catch.
                    result = clazz.isAssignableFrom(String.class) ? (T) str : JSON.parseObject(JSONObject.parseObject(str).toJSONString(), clazz);
                }
                return result;
            } else {
                // A non-2xx response gives null rather than an exception, and its status code is
                // not passed back.
                return null;
            }
        } catch (Exception e) {
            onNetworkError(e);
            // Every exception, parse errors included, is rethrown wrapped, with the original as
            // its cause.
            throw new Exception(e);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (response != null) response.close();
        }
    }

    /**
     * 同步发起请求，并使用{@param callback}进行结果同步/异步回调
     *
     * @param dispatcher {@link CommonDispatcher}
     * @param callback   callback
     * @param <T>        Entity
     */
    public <T> void executeAndDeliver(CommonDispatcher dispatcher, NetWorkCallback<T> callback) {
        // Same event order as enqueue, but the request blocks the calling thread; the chosen
        // deliverer still handles each callback event.
        Call call = newCall(dispatcher.request);
        IDeliver deliver = selectDeliver(dispatcher);
        if (callback != null) deliver.deliverStart(callback);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                if (callback != null) {
                    T result = parseResponse(response, callback);
                    deliver.deliverSuccess(callback, result);
                    deliver.deliverComplete(callback);
                }
            } else {
                if (callback != null)
                    deliver.deliverFail(callback, new NetWorkException(response.code(), response.message()));
            }
        } catch (Exception e) {
            onNetworkError(e);
            if (callback != null) deliver.deliverFail(callback, e);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (response != null) response.close();
        }
    }

    /**
     * 异步Download请求
     *
     * @param dispatcher {@link DownLoadDispatcher}
     * @param callback   callback
     */
    public void enqueueDownload(DownLoadDispatcher dispatcher, DownloadFileCallback callback) {
        Call call = newCall(dispatcher.request);
        IDeliver deliver = selectDeliver(dispatcher);
        // Start is delivered before the file preparation below, so a fail can follow it directly
        // if the directory or file cannot be made.
        if (callback != null) deliver.deliverStart(callback);
        try {
            // The directory and target file are prepared before the request is queued. An old file
            // with that name is deleted and recreated empty, so no earlier content survives even
            // if the request later fails.
            File file = new File(dispatcher.savePath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    throw new NetWorkException("文件夹创建失败，请检查路径和权限");
                }
            }
            file = new File(file, dispatcher.fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            // 文件操作异常时通知回调失败
            if (callback != null) {
                deliver.deliverFail(callback, e);
            }
            return;
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                deliver.deliverFail(callback, new Exception(e.getMessage()));
            }
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onNetworkError(e);
                if (call.isCanceled()) {
                    if (callback != null) deliver.deliverCancel(callback);
                } else if (callback != null) {
                    deliver.deliverFail(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                long current = 0, total = 0;
                try {
                    if (response.isSuccessful()) {
                        // contentLength is -1 when the length is unknown, for example with a
                        // chunked body; zero is folded into -1 as well, which switches progress to
                        // the timed estimate below.
                        total = response.body().contentLength();
                        total = total <= 0 ? -1 : total;
                        // 本地创建文件数据流
                        File file = new File(dispatcher.savePath);
                        file = new File(file, dispatcher.fileName);
                        // 获取下载流
                        is = response.body().byteStream();
                        // Opening the stream truncates the file created earlier and writes from
                        // its start.
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[2048];
                        int len = 0;
                        long start = System.currentTimeMillis();
                        // Pseudo-progress for an unknown total starts at 1 and rises by one each
                        // second. Once it reaches 100 it is held at 99, so after about 99 seconds
                        // every timed event reports 99 and only the final event reports 100.
                        int progress = 1;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            if (callback != null && callback instanceof DownloadProgressCallback) { // 进度回调
                                // Bytes are counted only when progress will be reported to a
                                // progress callback.
                                current += len == -1 ? 0 : len;
                                long now = System.currentTimeMillis();
                                if (total == -1) {
                                    if (now - start > 1000) { // 隔1s
                                        if (progress == 100) progress = 99;
                                        deliver.deliverProgress((DownloadProgressCallback) callback, current, total, progress++);
                                        start = now;
                                    }
                                } else if (now - start > 300) { // 间隔300ms回调一次
                                    deliverProgress(current, total, deliver, (DownloadProgressCallback) callback);
                                    start = now;
                                }
                            }
                            fos.flush();
                        }
                        if (callback != null) {
                            if (callback instanceof DownloadProgressCallback) {
                                // A successful finish always sends a final 100 to a progress
                                // callback, whatever the last timed event reported.
                                deliver.deliverProgress((DownloadProgressCallback) callback, current, total, 100);
                            }
                            deliver.deliverComplete(callback);
                        }
                    } else {
                        if (callback != null)
                            deliver.deliverFail(callback, new NetWorkException(response.code(), response.message()));
                    }
                } catch (Exception e) {
                    onNetworkError(e);
                    if (callback != null) {
                        // A cancel during streaming arrives here as an exception. The byte count
                        // so far is reported before the cancel event, and the partly written file
                        // stays on disk.
                        if (call.isCanceled()) {
                            if (callback instanceof DownloadProgressCallback) {
                                deliverProgress(current, total, deliver, (DownloadProgressCallback) callback);
                            }
                            deliver.deliverCancel(callback);
                        } else deliver.deliverFail(callback, e);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        deliver.deliverFail(callback, new Exception(e.getMessage()));
                    }
                } finally {
                    IOUtils.close(fos);
                    IOUtils.close(is);
                    if (response != null) response.close();
                }
            }
        });

    }

    /**
     * 异步Download请求（断点续传）
     *
     * @param dispatcher {@link DownLoadDispatcher}
     * @param callback   callback
     */
    public void resumeDownload(DownLoadDispatcher dispatcher, DownloadFileCallback callback) {
        // This Call only supplies the rewritten request; downloadFromOffset builds and queues a
        // separate Call that carries the Range header.
        Call call = newCall(dispatcher.request);
        IDeliver deliver = selectDeliver(dispatcher);
        if (callback != null) deliver.deliverStart(callback);

        try {
            File file = new File(dispatcher.savePath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    throw new NetWorkException("文件夹创建失败，请检查路径和权限");
                }
            }
            // Partial data is kept in fileName plus ".downloading" between attempts and is renamed
            // to fileName only after the body has been fully read.
            file = new File(file, dispatcher.fileName + ".downloading");
            long startPoint = 0;
            if (file.exists()) {
                startPoint = file.length();
                if (startPoint > 0) {
                    // Starting one byte early fetches the last stored byte again and writes it
                    // over itself at the same position. For a 1000-byte partial file the header
                    // becomes bytes=999- and writing starts at offset 999.
                    startPoint -= 1; // 回退一个字节
                }
            } else {
                // A missing temporary file is created empty, and the download starts at offset 0.
                file.createNewFile();
            }

            // 设置Range请求头实现断点续传
            downloadFromOffset(call, startPoint, callback, deliver, dispatcher);

        } catch (Exception e) {
            // 文件操作异常时通知回调失败
            if (callback != null) {
                deliver.deliverFail(callback, e);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                deliver.deliverFail(callback, new Exception(e.getMessage()));
            }
        }
    }

    /**
     * 从指定位置开始下载
     */
    private void downloadFromOffset(Call call, long offset, DownloadFileCallback callback,
                                    IDeliver deliver, DownLoadDispatcher dispatcher) {
        // 创建带Range头的新请求
        Request newRequest = call.request().newBuilder()
                .header("Range", "bytes=" + offset + "-")
                .build();

        // Queued on the client directly rather than through newCall, because the request already
        // carries the rewritten URL and must not be rewritten a second time.
        getClient().newCall(newRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onNetworkError(e);
                if (call.isCanceled()) {
                    if (callback != null) deliver.deliverCancel(callback);
                } else if (callback != null) {
                    deliver.deliverFail(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                RandomAccessFile raf = null;
                // current starts at the resume offset, so progress counts bytes already on disk;
                // total stays -1 until a body length is known.
                long current = offset, total = -1;
                try {
                    if (response.isSuccessful()) {
                        File file = new File(dispatcher.savePath);
                        file = new File(file, dispatcher.fileName + ".downloading");
                        // 获取下载流
                        is = response.body().byteStream();
                        // "rwd" opens the file for reading and writing, with every update to its
                        // content written synchronously to the storage device.
                        raf = new RandomAccessFile(file, "rwd");
                        // Only 206 means the server honored the Range. Any other success code
                        // carries the whole file, so the temporary file is emptied and writing
                        // restarts at 0.
                        if (response.code() != 206) {
                            current = 0;
                            raf.setLength(0);
                        }
                        raf.seek(current); // 移动到指定位置

                        // 获取剩余内容长度，总大小包括之前已下载的部分
                        long contentLength = response.body().contentLength();
                        if (contentLength > 0) {
                            // For example, offset 999 and a remaining length of 1001 give a total
                            // of 2000, so reported progress starts at about 50.
                            total = current + contentLength;
                        }

                        byte[] buffer = new byte[2048];
                        int len = 0;
                        long start = System.currentTimeMillis();
                        int progress = 1;

                        // Bytes go straight to the temporary file. It is renamed right after this
                        // loop ends normally, while a cancel or failure leaves it in place for the
                        // next resumeDownload.
                        while ((len = is.read(buffer)) != -1) {
                            raf.write(buffer, 0, len);
                            if (callback != null && callback instanceof DownloadProgressCallback) { // 进度回调
                                current += len == -1 ? 0 : len;
                                long now = System.currentTimeMillis();
                                if (total == -1) {
                                    if (now - start > 1000) { // 隔1s
                                        if (progress == 100) progress = 99;
                                        deliver.deliverProgress((DownloadProgressCallback) callback, current, total, progress++);
                                        start = now;
                                    }
                                } else if (now - start > 300) { // 间隔300ms回调一次
                                    deliverProgress(current, total, deliver, (DownloadProgressCallback) callback);
                                    start = now;
                                }
                            }
                        }

                        // 下载完成，重命名为正式文件名
                        file.renameTo(new File(dispatcher.savePath, dispatcher.fileName));

                        if (callback != null) {
                            if (callback instanceof DownloadProgressCallback) {
                                deliver.deliverProgress((DownloadProgressCallback) callback, current, total, 100);
                            }
                            deliver.deliverComplete(callback);
                        }
                    } else {
                        if (callback != null)
                            deliver.deliverFail(callback, new NetWorkException(response.code(), response.message()));
                    }
                } catch (Exception e) {
                    onNetworkError(e);
                    if (callback != null) {
                        // On cancel, progress including the resumed offset is reported before the
                        // cancel event.
                        if (call.isCanceled()) {
                            if (callback instanceof DownloadProgressCallback) {
                                deliverProgress(current, total, deliver, (DownloadProgressCallback) callback);
                            }
                            deliver.deliverCancel(callback);
                        } else deliver.deliverFail(callback, e);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        deliver.deliverFail(callback, new Exception(e.getMessage()));
                    }
                } finally {
                    IOUtils.close(raf);
                    IOUtils.close(is);
                    if (response != null) response.close();
                }
            }
        });
    }

    /**
     * 根据URL前缀进行域名替换
     *
     * @param originalUrl 原始URL
     * @return 替换后的URL
     */
    private String replaceUrlPrefix(String originalUrl) {
        // The map is reloaded first, so a property change takes effect on the very next request.
        String newUrl = originalUrl;
        loadUrlReplacements();

        // 遍历替换映射表，找到匹配的前缀并进行替换
        for (Map.Entry<String, String> entry : urlReplacements.entrySet()) {
            // Matching is a plain string prefix test, so a key also matches longer URLs that
            // merely begin with it. With the pair from=to, a URL beginning from/path becomes
            // to/path.
            if (newUrl.startsWith(entry.getKey())) {
                // Only the leading occurrence of the key in the URL is swapped.
                // When several keys match, the first one given in the property is applied.
                newUrl = entry.getValue() + newUrl.substring(entry.getKey().length());
                break; // 找到第一个匹配项后就停止
            }
        }

        return newUrl;
    }

    /**
     * The app's own servers, which get the session cookie and the common parameters: the
     * placeholder hosts, and the hosts the host setting sends them to.
     */
    public boolean isOwnHost(HttpUrl url) {
        // Hosts under the .example suffix count as own even when no property is set.
        if (url.host().endsWith(".example")) return true;
        // Loading here as well keeps cookie decisions in step with the current URL rewriting.
        loadUrlReplacements();
        for (String target : urlReplacements.values()) {
            // Each replacement target is parsed as a full URL. A target that does not parse as an
            // http or https URL gives null and is skipped, so it can never mark a host as own.
            HttpUrl to = HttpUrl.parse(target);
            if (to != null && to.host().equals(url.host())) return true;
        }
        return false;
    }

    /**
     * Fills the map from {@link #URL_REPLACEMENTS_PROPERTY}, read again whenever its value has
     * changed, in the order the pairs are given.
     */
    private synchronized void loadUrlReplacements() {
        // The map is rebuilt only when the property string differs from the last one read. The
        // initial empty value matches the empty source, so the constructor's empty map stays until
        // the property is set.
        String source = System.getProperty(URL_REPLACEMENTS_PROPERTY, "");
        if (source.equals(urlReplacementsSource)) return;
        Map<String, String> map = new LinkedHashMap<>();
        // Pairs are split on commas, and a pair with no '=' or with '=' in first position is
        // skipped. Only the first '=' splits, so a=b=c maps a to b=c, and a repeated key keeps its
        // first position but takes the last value.
        for (String pair : source.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        // The new map is fully built before it is assigned, replacing the old one as a whole.
        urlReplacements = map;
        urlReplacementsSource = source;
    }

    /**
     * 新建Call，用于enqueue/execute(SYNC、ASYNC请求)等
     *
     * @param request okhttp3.request
     * @return call
     */
    public Call newCall(Request request) {
        // The URL is handled as a string: trimmed, passed through the prefix map, then parsed
        // again by Request.Builder.url, which throws IllegalArgumentException if the result is not
        // a valid HTTP URL.
        String url = request.url().toString();
        url = url.trim();
        // 执行域名替换
        url = replaceUrlPrefix(url);
        return getClient().newCall(request.newBuilder().url(url).build());
    }

    /**
     * 解析Response
     *
     * @param response response
     * @param <T>      Entity
     * @return Entity
     * @throws Exception 读取或解析时的异常
     */
    @SuppressWarnings("unchecked")
    private <T> T parseResponse(Response response, NetWorkCallback<T> callback) throws Exception {
        // The element type comes from the generic superclass of the callback's class, such as
        // new NetWorkCallback<Foo>() {}. A raw callback (new NetWorkCallback() {}) gets the body
        // as text, which its callers cast to String. A type argument like List<Foo> makes this
        // cast throw, and the caller reports that as a fail.
        Type type = callback.getClass().getGenericSuperclass();
        // Only the direct superclass is inspected, so a callback that extends an intermediate
        // subclass without type arguments is treated as raw and receives a String.
        Class<T> clazz = type instanceof ParameterizedType ? (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0] : (Class<T>) String.class;
        T result = null;
        // Same conversion rules as executeSync, including the stream returned when the type is
        // Object.
        if (clazz.isAssignableFrom(InputStream.class)) {
            result = (T) new ByteArrayInputStream(response.body().bytes());
        } else {
            String str = response.body().string();
            result = clazz.isAssignableFrom(String.class) ? (T) str : JSON.parseObject(JSONObject.parseObject(str).toJSONString(), clazz);
        }
        return result;
    }

    /**
     * 网络异常处理
     * @param e exception
     */
    private void onNetworkError(Exception e){

        if(e instanceof SocketTimeoutException || e instanceof UnknownHostException){
            // Only a timeout or an unknown host triggers client.connectionPool().evictAll(). Every other error leaves
            // the client untouched.
            client.connectionPool().evictAll();
        }
    }

    /**
     * 回调下载进度
     *
     * @param current      已下载大小
     * @param total        总大小
     * @param deliver      回调方式
     * @param progressback callback
     */
    private void deliverProgress(long current, long total, IDeliver deliver, DownloadProgressCallback progressback) {
        // An unknown total of -1 reports 0. Multiplying before dividing keeps integer division
        // from losing small fractions; for example, 512 of 2048 gives 51200 / 2048 = 25.
        int progress = (total > 0) ? (int) ((current * 100) / total) : 0;
        deliver.deliverProgress(progressback, current, total, progress);
    }

    /**
     * 选择回调方式,子线程或主线程
     *
     * @param dispatcher {@link CommonDispatcher}
     * @return 回调方式
     */
    private IDeliver selectDeliver(IDispatcher dispatcher) {
        // Cache dispatchers get nativeDeliver, and all others get mainDeliver, which is built on
        // the main Looper's Handler.
        if (dispatcher.isCache()) return nativeDeliver;
        return mainDeliver;
    }

    /**
     * The nested holder defers construction to the first getInstance call, and the JVM runs its
     * static initializer only once.
     */
    private static class Holder {
        public static final OkHttpUtil instance = new OkHttpUtil();
    }
}
