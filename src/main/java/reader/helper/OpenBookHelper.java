/*
 * Opens books for online reading: it fetches book metadata by book_id, turns the response into a
 * BookEntity with its free-page info and catalog, and hands it to an executor that runs the online
 * open strategy. Three entry points share the same request-and-parse steps. One returns the parsed
 * book together with the user's last read position; the other two open the book directly,
 * optionally jumping to a saved position through a "gotoPage" bookmark. Network work is queued on
 * FunctionalThread tasks. Outcomes reach the caller as ICallback codes, with exceptions mapped to
 * timeout, network, server or unknown codes by toYdProException.
 */
package reader.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.bdreader.model.WKBook;
import com.baidu.bdreader.model.WKBookmark;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.net.exception.NetWorkException;
import component.thread.FunctionalThread;
import component.toolkit.utils.NetworkUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.apache.http.conn.ConnectTimeoutException;

import reader.bdjson.model.BDJsonContentPreLoadModel;
import reader.catalog.CatalogModel;
import reader.helper.openbookstrategy.OpenBdJsonOnlineStrategy;
import reader.helper.openbookstrategy.OpenBookStrategyExecutor;

import service.interfaces.ServiceTransfer;
import service.net.exception.YdProException;

import uniform.ydcustom.base.AbstractOpenBookBaseStrategy;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.ICallback;
import uniform.ydcustom.callback.IOpenBookCallback;

public class OpenBookHelper {
    /**
     * Strategy and executor are rebuilt on every open call, so each open uses a fresh
     * OpenBdJsonOnlineStrategy, and a later call on the same helper replaces the previous pair.
     */
    private AbstractOpenBookBaseStrategy strategy;
    private OpenBookStrategyExecutor strategyExecutor;
    /**
     * Passed to each executor as its open-book callback; it is separate from the ICallback
     * arguments, which only receive success or failure codes from these methods.
     */
    private IOpenBookCallback callback;
    public static String readerOwnerClassName = "";

    /**
     * 获取最后一次的阅读位置
     */
    public static void openBookAtReadPosition(final String bookId, final ICallback callback) {

        // An empty id or an unavailable network fails at once with code -1 and no message, before
        // any position lookup or request is made; the callback may be null here.
        if (TextUtils.isEmpty(bookId)|| !NetworkUtils.isNetworkAvailable()) {
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return;
        }

        // The read position is fetched first, and the book request starts only inside this
        // callback, so that the position can be stored on the parsed book.
        BusinessTransfer.$().getAction().getReadPosition(bookId, new IActionInterface.OnGetReadPositionCallback() {
            @Override
            public void onReadPosition(final String readPosition) {

                FunctionalThread.getInstance().plan(new Runnable() {
                    @Override
                    public void run() {
                        // The common parameter map gets book_id added before the GET request is
                        // queued from a FunctionalThread task.
                        HashMap<String, String> commonParams = (HashMap) ServiceTransfer.$().getBaseApi()
                                .getCommonParamsMap();
                        commonParams.put("book_id", bookId);

                        NetHelper.getInstance().newGetRequest()
                                .params(commonParams)
                                .url("https://books.example/nabookpro/book?")
                                .build()
                                .enqueue(new NetWorkCallback() {

                            @Override
                            public void onSuccess(Object response) {
                                parseResponse((String) response);
                            }

                            public void parseResponse(String response) {

                                try {
                                    JSONObject result = JSON.parseObject(response);
                                    JSONObject status = result.getJSONObject("status");
                                    // A missing status object or any non-zero code counts as
                                    // failure.
                                    if (status == null || status.getIntValue("code") != 0) {
                                        callback.onFail(-1, null);
                                        return;
                                    }
                                    JSONObject data = result.getJSONObject("data");
                                    // The whole data object is mapped to BookEntity. The bdjson
                                    // fields then set the free page count, page count, json order
                                    // and free-page parameter; a missing bdjson or freeInfo object
                                    // throws and ends in the catch below.
                                    BookEntity book = JSON.parseObject(data.toJSONString(),
                                            BookEntity.class);
                                    JSONObject bdJsonObj = data.getJSONObject("bdjson");
                                    if (book != null) {
                                        book.pmBookFreePage = bdJsonObj.getIntValue("free");
                                        book.pmBookPage = bdJsonObj.getInteger("page");
                                        book.jsonOrder = bdJsonObj.getString("jsonOrder");
                                        book.pmParamFreePage = bdJsonObj.getJSONObject("freeInfo")
                                                .getString("free");
                                        // 目录
                                        CatalogModel catalogModel = new CatalogModel();
                                        catalogModel.mCatalogLists = catalogModel
                                                .parseCatalogList(data);
                                        book.pmCatalogModel = catalogModel;
                                        // The position from the action layer is stored as it is,
                                        // without comparing it to any server value.
                                        book.pmBookReadPosition = readPosition;

                                        // Success requires a non-empty catalog. The parsed book
                                        // goes back to the caller first and chapter preloading is
                                        // queued after it, so the caller does not wait for the
                                        // preload.
                                        if(catalogModel.mCatalogLists != null && catalogModel.mCatalogLists.size() > 0) {
                                            // 回调阅读
                                            callback.onSuccess(0, book);

                                            // 预加载
                                            preloadContent(book);

                                            return;
                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Reached when the book is null, the catalog is empty or parsing
                                // threw, so every non-success path after the status check ends
                                // with code -1 and no message.
                                callback.onFail(-1, null);

                            }

                            @Override
                            public void onFail(Exception ex) {
                                // Network errors pass the raw exception message with code -1,
                                // without the mapping done by toYdProException.
                                callback.onFail(-1, ex.getMessage());
                            }
                        });
                    }

                }).submit();
            }
        });
    }

    /**
     * Queues chapter preloading for the book on a FunctionalThread task and returns without
     * waiting.
     */
    public static void preloadContent(final BookEntity entity) {
		FunctionalThread.getInstance().plan(new Runnable() {

				@Override
				public void run() {
					BDJsonContentPreLoadModel.getInstance().preloadChapters(entity);
				}
			}).submit();
	}

	/**
	 * Queues loadSummary for the book on a FunctionalThread task; the open methods call it just
	 * before handing the book to the executor.
	 */
	public static void cancelPreloadContent(final BookEntity entity) {
		FunctionalThread.getInstance().plan(new Runnable() {
				@Override
				public void run() {
                    BDJsonContentPreLoadModel.getInstance().loadSummary(entity);
				}
			}).submit();
	}

    /**
     * 在线阅读
     */
    public boolean openBook(Context activity, final BookEntity book, Bundle bundle,
                            ICallback callback) {

        // A null book or context fails with -1 and returns false; this is the only path that
        // returns false.
        if (book == null || activity == null) {
            if (callback != null) {
                callback.onFail(-1, null);
            }
            return false;
        }

        try {

            this.cancelPreloadContent(book);
            strategy = new OpenBdJsonOnlineStrategy();
            strategyExecutor = new OpenBookStrategyExecutor(strategy, this.callback);

            // The caller's bundle becomes the open extras, or an empty bundle when none is given.
            Bundle openExtras = null;
            if (bundle == null) {
                openExtras = new Bundle();
            } else {
                openExtras = bundle;
            }

            // With a saved read position, the extras are replaced by a new bundle holding only the
            // gotoPage bookmark, so any caller-supplied extras are dropped. buildBookmark can
            // return null, for example for a position without "-", and that null is then stored
            // under gotoPage.
            if (!TextUtils.isEmpty(book.pmBookReadPosition)) {
                openExtras = new Bundle();
                // 根据当前位置打开图书

                WKBookmark mark = buildBookmark(book.pmBookId, book.pmBookReadPosition);
                openExtras.putSerializable("gotoPage", mark);

            }

            // onSuccess fires only when the executor reports true; a false result reaches neither
            // callback method.
            boolean result = strategyExecutor.open(activity, book, openExtras);

            if (callback != null && result) {
                callback.onSuccess(0, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from building the bookmark or from opening are mapped only for their
            // message, and the code passed on is -1 rather than the mapped code.
            YdProException ex = toYdProException(e);
            if (callback != null) {
                callback.onFail(-1, ex.getMessage());
            }
        }

        // Returns true whenever book and activity were non-null, whatever the outcome of open.
        return true;
    }

    /**
     * 根据 bookID 打开图书
     */
    public void openBookByIdWithReadTime(final Context activity, final String bookId,
                                         final boolean isRecommend,
                                         final String bookReadPosition, final long readTime,
                                         final ICallback callback) {
        // Invalid arguments fail at once with -1 and the server-error message, without starting
        // any request.
        if (TextUtils.isEmpty(bookId) || activity == null) {
            if (callback != null) {
                callback.onFail(-1, "服务器异常");
            }

            return;
        }

        strategy = new OpenBdJsonOnlineStrategy();
        strategyExecutor = new OpenBookStrategyExecutor(strategy, this.callback);

        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> commonParams = (HashMap) ServiceTransfer.$().getBaseApi()
                        .getCommonParamsMap();
                commonParams.put("book_id", bookId);

                NetHelper.getInstance().newGetRequest()
                        .params(commonParams)
                        .url("https://books.example/nabookpro/book?")
                        .build()
                        .enqueue(new NetWorkCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(String response) {
                        try {

                            JSONObject result = JSON.parseObject(response);
                            JSONObject status = result.getJSONObject("status");

                            // Only a present status with code 0 goes on to parsing; any other
                            // status fails with 102.
                            if (status != null && status.getIntValue("code") == 0) {

                                JSONObject data = result.getJSONObject("data");
                                BookEntity book = JSON.parseObject(data.toJSONString(),
                                        BookEntity.class);

                                JSONObject bdJsonObj = data.getJSONObject("bdjson");

                                if (book != null ) {

                                    book.pmBookFreePage = bdJsonObj.getIntValue("free");
                                    book.pmBookPage = bdJsonObj.getInteger("page");
                                    book.jsonOrder = bdJsonObj.getString("jsonOrder");
                                    book.pmParamFreePage = bdJsonObj.getJSONObject("freeInfo")
                                            .getString("free");

                                    // 目录
                                    CatalogModel catalogModel = new CatalogModel();
                                    catalogModel.mCatalogLists = catalogModel.parseCatalogList(data);
                                    book.pmCatalogModel = catalogModel;

                                    Bundle bundle = new Bundle();

                                    // The bundle stays empty, with no gotoPage, when the caller
                                    // passes no position.
                                    if (!TextUtils.isEmpty(bookReadPosition)) {

                                        // 传入的阅读时间不早于服务端记录时，使用传入的阅读位置
                                        if (readTime >= book.readTime) {
                                            book.pmBookReadPosition = bookReadPosition;
                                            // 根据当前位置打开图书
                                            bundle.putSerializable("gotoPage", buildBookmark(book.pmBookId, bookReadPosition));
                                        }else {
                                            bundle.putSerializable("gotoPage", buildBookmark(book.pmBookId, book.pmBookReadPosition));
                                        }

                                    }

                                    // Only a non-empty catalog opens the book; an empty catalog,
                                    // like a null book or a bad status, fails with code 102.
                                    if(catalogModel.mCatalogLists != null && catalogModel.mCatalogLists.size() > 0) {
                                        cancelPreloadContent(book);
                                        strategyExecutor.open(activity, book, bundle);
                                        if (callback != null) {
                                            callback.onSuccess(0,null);
                                        }
                                    } else if (callback != null) {
                                        callback.onFail(102, "服务器异常");
                                    }

                                } else if (callback != null) {
                                    callback.onFail(102, "服务器异常");
                                }
                            } else {
                                if(callback != null) {
                                    callback.onFail(102, "服务器异常");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors are routed through onFail, so they are mapped by
                            // toYdProException; a null-pointer or number-format exception there
                            // becomes -1 with the unknown-error message.
                            onFail(e);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if(callback != null) {
                            YdProException error = toYdProException(e);
                            callback.onFail(error.code, error.getMessage());
                        }
                    }
                });
            }

        }).submit();

    }

    /**
     * Maps exceptions to codes by instanceof: 101 for socket or connect timeouts, 100 for HTTP,
     * unknown-host or connect failures, 102 for NetWorkException, and -1 for anything else.
     * Subclasses map like their parents. It also prints the stack trace, so callers that already
     * printed one log it twice.
     */
    private YdProException toYdProException(Exception e) {
        e.printStackTrace();
        YdProException error = null;
        if (e instanceof SocketTimeoutException) {
            error = new YdProException(101, "网络连接超时");
        } else if (e instanceof ConnectTimeoutException) {
            error = new YdProException(101, "网络连接超时");
        } else if (e instanceof HttpException || e instanceof UnknownHostException
                || e instanceof ConnectException) {
            error = new YdProException(100, "请检查你的网络");
        } else if (e instanceof NetWorkException) {
            error = new YdProException(102, "服务器异常");
        } else {
            error = new YdProException(-1, "未知错误");
        }

        return error;
    }

    /**
     * 根据 bookID 打开图书
     */
    public void openBookById(final Context activity, final String bookId, final ICallback callback) {
        // An empty id or a null context fails with -1 before any request is made.
        if (TextUtils.isEmpty(bookId) || activity == null) {
            callback.onFail(-1, "服务器异常");
            return;
        }

        // Unlike openBookAtReadPosition, this path has no client-side position and opens only at
        // the position the server returns.
        strategy = new OpenBdJsonOnlineStrategy();
        strategyExecutor = new OpenBookStrategyExecutor(strategy, this.callback);

        FunctionalThread.getInstance().plan(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> commonParams = (HashMap) ServiceTransfer.$().getBaseApi()
                        .getCommonParamsMap();
                commonParams.put("book_id", bookId);

                NetHelper.getInstance().newGetRequest()
                    .params(commonParams)
                    .url("https://books.example/nabookpro/book?")
                    .build()
                    .enqueue(new NetWorkCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(String response) {
                        try {

                            JSONObject result = JSON.parseObject(response);
                            JSONObject status = result.getJSONObject("status");

                            // A missing status or a non-zero code fails with -1 here, where the
                            // read-time variant uses 102.
                            if (status != null && status.getIntValue("code") == 0) {

                                JSONObject data = result.getJSONObject("data");
                                BookEntity book = JSON.parseObject(data.toJSONString(),
                                    BookEntity.class);

                                JSONObject bdJsonObj = data.getJSONObject("bdjson");
                                if (book != null ) {

                                    book.pmBookFreePage = bdJsonObj.getIntValue("free");
                                    book.pmBookPage = bdJsonObj.getInteger("page");
                                    book.jsonOrder = bdJsonObj.getString("jsonOrder");
                                    book.pmParamFreePage = bdJsonObj.getJSONObject("freeInfo")
                                            .getString("free");

                                    // 目录
                                    CatalogModel catalogModel = new CatalogModel();
                                    catalogModel.mCatalogLists = catalogModel.parseCatalogList(data);
                                    book.pmCatalogModel = catalogModel;

                                    // The bundle stays null when the response carries no read
                                    // position, so the executor then receives null extras rather
                                    // than an empty bundle.
                                    Bundle bundle = null;
                                    if (!TextUtils.isEmpty(book.pmBookReadPosition)) {
                                        bundle = new Bundle();

                                        WKBookmark mark = buildBookmark(book.pmBookId, book.pmBookReadPosition);
                                        bundle.putSerializable("gotoPage", mark);
                                    }

                                    // A non-empty catalog is required; summary loading is queued
                                    // before the executor opens the book, and onSuccess is
                                    // reported right after open without checking its result.
                                    if(catalogModel.mCatalogLists != null && catalogModel.mCatalogLists.size() > 0) {
                                        //暂停预加载
                                        cancelPreloadContent(book);
                                        strategyExecutor.open(activity, book, bundle);
                                        callback.onSuccess(0,null);

                                    } else {
                                        // An empty or missing catalog fails with -1 and the
                                        // server-error message.
                                        callback.onFail(-1, "服务器异常");
                                    }

                                } else {
                                    callback.onFail(-1, "服务器异常");
                                }

                            } else {
                                callback.onFail(-1, "服务器异常");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse exceptions go through the same mapping as network failures, so
                            // the caller sees a mapped code and message.
                            onFail(e);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if(callback != null) {
                            YdProException error = toYdProException(e);
                            callback.onFail(error.code, error.getMessage());
                        }
                    }
                });
            }

        }).submit();
    }

    /**
     * 将字符串转成mark
     */
    public static WKBookmark buildBookmark(String bookId, String position) {

        // A null id or position yields no bookmark, and callers store that null under gotoPage as
        // it is.
        if (position == null || bookId == null) {
            return null;
        }
        // position 为以 "-" 分隔的数字，取最后三段或两段
        String positionStr = position;
        if (positionStr != null) {
            // The position is split on "-" and only the trailing segments are used, so leading
            // segments are ignored; for example "12-3-45-6" gives 3, 45 and 6.
            String[] number = positionStr.split("-");

            if (number != null && number.length >= 3) {
                // The bookmark id is WKBook.mPreUri followed by the book id. Integer.valueOf
                // throws NumberFormatException on a non-numeric segment, and that exception is not
                // caught here but reaches the caller.
                return new WKBookmark(WKBook.mPreUri + bookId, Integer.valueOf(number[number.length - 3]),
                    Integer.valueOf(number[number.length - 2]),
                    Integer.valueOf(number[number.length - 1]));
            } else if (number != null && number.length >= 2) {
                // 只有两段时第三个值取 1
                return new WKBookmark(WKBook.mPreUri + bookId, Integer.valueOf(number[number.length - 2]),
                    Integer.valueOf(number[number.length - 1]), 1);
            }
        }

        // Reached for a single segment, including an empty string, because split then returns one
        // element.
        return null;

    }

}
