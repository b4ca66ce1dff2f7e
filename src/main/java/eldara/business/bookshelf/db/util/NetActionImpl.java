/*
 * Keeps a local bookshelf in step with a remote book-desk service. Each call gets the baseProApi
 * service from ServiceTransfer for common params and a URL, sends one request, and reports a
 * boolean through OnActionCallback, usually via handleCallback. synchronizedBookDesk runs on an IO
 * thread. It uploads pending local changes, pulls the server desk page by page through realSync
 * into BookShelfDbUtil, and asks checkMd5 whether both sides agree, retrying itself when they do
 * not. The time of the last sync is kept in the pro_sp_1 SPUtils store under a hashed per-user
 * key, and it decides between a full and an incremental fetch.
 */
package eldara.business.bookshelf.db.util;

import android.text.TextUtils;

import business.interfaces.IActionInterface;

import component.net.NetHelper;
import component.thread.FunctionalThread;
import component.toolkit.utils.SPUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;
import service.net.callback.YdProCallback;
import service.net.exception.YdProException;
import service.net.model.BaseModel;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.db.model.BookActionEntity;
import eldara.business.bookshelf.db.model.BookDeskEntity;
import eldara.business.bookshelf.db.model.BookHistoryEntity;
import eldara.business.bookshelf.db.util.entity.BookDeskData;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.db.util.entity.Md5Data;
import eldara.business.bookshelf.db.util.entity.UploadActionData;

public class NetActionImpl implements IActionInterface {

    @Override
    public void addWelcomeBook(BookEntity entity, OnActionCallback callback) {

    }

    @Override
    public void addToDesk(BookEntity entity, OnActionCallback callback) {
        // Reports true only when a model comes back with isSuccess. A null model, a failed status,
        // or any exception reports false, and that includes a null entity or a failed service
        // lookup, since both throw inside the try.
        try {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/bookcollect");
            BaseModel baseModel = NetHelper.getInstance().newPostRequest()
                    .url(baseAddr)
                    .params(params)
                    .param("doc_id", entity.pmBookId)
                    .build()
                    .executeSync(BaseModel.class);
            if (baseModel != null && baseModel.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Unlike addToDesk, this returns at once and the outcome arrives later through the callback.
     * A response with status code 0 reaches onResult and counts as true; any other code or error
     * reaches onError.
     */
    @Override
    public void removeFromDesk(BookEntity entity, final OnActionCallback callback) {

        try {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/bookdel");
            NetHelper.getInstance().newPostRequest()
                    .url(baseAddr)
                    .params(params)
                    .param("doc_id", entity.pmBookId)
                    .build()
                    .enqueue(new YdProCallback<BaseModel>() {
                        @Override
                        public void onError(Exception error) {
                            handleCallback(callback,false);
                        }

                        @Override
                        public void onResult(BaseModel model) {
                            handleCallback(callback,true);
                        }
                    });
        } catch (Exception e) {
            // Anything thrown before the request is queued, such as a failed service lookup or a
            // null entity, reports false at once on the calling thread.
            handleCallback(callback,false);
        }
    }

    public void removeFromDesk(BookDeskWrapper deskWrapper, long modifyTime, final OnActionCallback callback) {
        try {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/bookdel");
            NetHelper.getInstance().newPostRequest()
                    .url(baseAddr)
                    .params(params)
                    .param("doc_id", deskWrapper.docId)
                    .param("time", modifyTime + "")
                    .build()
                    .enqueue(new YdProCallback<BaseModel>() {
                        @Override
                        public void onError(Exception error) {
                            handleCallback(callback,false);
                        }

                        @Override
                        public void onResult(BaseModel model) {
                            handleCallback(callback,true);
                        }
                    });
        } catch (Exception e) {
            handleCallback(callback,false);
        }
    }

    /**
     * Answers false for every docId and makes no request.
     */
    @Override
    public boolean isAdded(String docId) {
        return false;
    }

    /**
     * Left empty and the callback is not invoked. Pinning is done by the BookDeskWrapper overload
     * below.
     */
    @Override
    public void addToTop(BookEntity entity, OnActionCallback callback) {

    }

    @Override
    public void removeFromTop(BookEntity entity, OnActionCallback callback) {

    }

    /**
     * Sends a GET to bookup with topTime as book_order and set_top 1. removeFromTop sends the same
     * request with set_top 0, and that flag is the only difference between them.
     */
    public void addToTop(BookDeskWrapper deskWrapper, long topTime, final OnActionCallback callback) {
        try {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/bookup");
            NetHelper.getInstance().newGetRequest()
                    .url(baseAddr)
                    .params(params)
                    .param("doc_id", deskWrapper.docId)
                    .param("book_order", topTime+"")
                    .param("set_top","1")
                    .build()
                    .enqueue(new YdProCallback<BaseModel>() {
                        @Override
                        public void onError(Exception error) {
                            handleCallback(callback,false);
                        }

                        @Override
                        public void onResult(BaseModel model) {
                            handleCallback(callback,true);
                        }
                    });
        } catch (Exception e) {
            handleCallback(callback,false);
        }
    }

    public void removeFromTop(BookDeskWrapper deskWrapper, long topTime, final OnActionCallback callback) {
        try {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/bookup");
            NetHelper.getInstance().newGetRequest()
                    .url(baseAddr)
                    .params(params)
                    .param("doc_id", deskWrapper.docId)
                    .param("book_order", topTime+"")
                    .param("set_top","0")
                    .build()
                    .enqueue(new YdProCallback<BaseModel>() {
                        @Override
                        public void onError(Exception error) {
                            handleCallback(callback,false);
                        }

                        @Override
                        public void onResult(BaseModel model) {
                            handleCallback(callback,true);
                        }
                    });
        } catch (Exception e) {
            handleCallback(callback,false);
        }
    }

    /**
     * The entity is not sent. Only the locally stored history is checked. A null or empty history
     * reports false. With ten or more records an upload is started through syncProgress. For
     * example, 9 records report true and stay local, while 10 start an upload and still report
     * true, so true does not mean the upload succeeded.
     */
    @Override
    public void setProgress(BookEntity entity, OnActionCallback callback) {
        try {
            List<BookHistoryEntity> historyEntityList = BookShelfDbUtil.getInstance().getHistoryList();
            if (historyEntityList == null || historyEntityList.size() == 0) {
                handleCallback(callback, false);
                return;
            }
            int size = historyEntityList.size();
            if (size >= 10) {
                syncProgress();
            }
            handleCallback(callback, true);
        } catch (Exception e) {
            handleCallback(callback, false);
        }
    }

    /**
     * Has no callback, so a caller never learns whether the upload happened. The history is
     * cleared only once the server answers through onResult.
     */
    @Override
    public void syncProgress() {
        try {
            List<BookHistoryEntity> historyEntityList = BookShelfDbUtil.getInstance().getHistoryList();
            // Returning on an empty list also ensures there is at least one trailing comma for
            // deleteCharAt below to remove. Without this check, deleteCharAt would remove the
            // opening bracket instead.
            if (historyEntityList == null || historyEntityList.size() == 0) {
                return;
            }
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nauserpro/interface/uploadreadprogress");
            // 手动拼接阅读进度的 JSON 数组
            StringBuffer json = new StringBuffer();
            json.append("[");

            for (BookHistoryEntity historyEntity : historyEntityList) {
                json.append("{");
                // doc_id and read_position are written inside quotes. read_time, read_percent and
                // progress_type are written bare, as JSON numbers.
                json.append("\"doc_id\":\"" + historyEntity.getDocId() + "\",");
                json.append("\"read_time\":" + historyEntity.getReadTime() + ",");
                json.append("\"read_position\":\"" + historyEntity.getReadPosition() + "\",");
                json.append("\"read_percent\":" + historyEntity.getProgress() + ",");
                json.append("\"progress_type\":" + historyEntity.getType());
                json.append("},");
            }
            // Removes the comma left after the last object, so two records give [{...},{...}]
            // rather than ending in },].
            json.deleteCharAt(json.length() - 1);
            json.append("]");
            NetHelper.getInstance().newPostRequest()
                    .url(baseAddr)
                    .params(params)
                    .param("read_data", json.toString())
                    .build()
                    .enqueue(new YdProCallback<BaseModel>() {
                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onResult(BaseModel baseModel) {
                            // onError does nothing, so the history stays in place.
                            BookShelfDbUtil.getInstance().clearHistory();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getReadPosition(String docId, OnGetReadPositionCallback callback) {

    }

    @Override
    public void getReadType(String docId, OnGetReadTypeCallback callback) {

    }

    /**
     * All of the work runs in one planned Runnable on the IO thread, where it may block on
     * executeSync and on realSync's latch. Each retry plans a fresh run with retryCount + 1.
     */
    @Override
    public void synchronizedBookDesk(final OnActionCallback callback, final int retryCount) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs with retryCount 0 and 1 do the real work. The third run, with
                    // retryCount 2, stops here and reports true without contacting the server.
                    if (retryCount == 2) {
                        //尝试两次都失败
                        handleCallback(callback, true);
                        return;
                    }
                    IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
                    Map<String, String> params = baseProApi.getCommonParamsMap();
                    String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/sync");
                    List<BookActionEntity> actionEntityList = BookShelfDbUtil.getInstance().getBookActions();
                    // Desk entries are read under the hashed guest name from getDefaultUserName,
                    // not under the logged-in user's key.
                    List<BookDeskEntity> deskEntityList = BookShelfDbUtil.getInstance().getDeskEntities(UserUtil.getDefaultUserName());
                    if ((actionEntityList != null && actionEntityList.size() > 0) ||
                            (deskEntityList != null && deskEntityList.size() > 0)) {
                        //如果需要有数据上传，则上传
                        UploadActionData uploadActionData = new UploadActionData();
                        uploadActionData.addActionList(actionEntityList);
                        uploadActionData.addCustomerBooks(deskEntityList);
                        String action = uploadActionData.toString();
                        BaseModel baseModel = null;
                        // If UploadActionData renders to an empty string, no request is sent and
                        // baseModel stays null, which ends the run with false just below.
                        if (!TextUtils.isEmpty(action)) {
                            baseModel = NetHelper.getInstance().newPostRequest().param("action", action)
                                    .params(params)
                                    .url(baseAddr)
                                    .build()
                                    .executeSync(BaseModel.class);
                        }
                        // Only a null model stops here. A non-null model is not checked with
                        // isSuccess, so the pending actions are still cleared and the fetch goes
                        // ahead.
                        if (baseModel == null) {
                            handleCallback(callback, false);
                            return;
                        }
                        BookShelfDbUtil.getInstance().clearBookActions();
                        BookShelfDbUtil.getInstance().syncUserBooks();
                    }
                    //合并逻辑
                    long last_time = SPUtils.getInstance("pro_sp_1").getLong(UserUtil.getLoginUserName() + "_sync_time", -1L);
                    String type;
                    if (last_time == -1) {
                        type = "all";
                    } else {
                        type = "incr";
                    }
                    String baseUrl = baseProApi.buildUrl("/nabookpro/bookdesk/fetch");
                    // A one-element array lets the realSync callback hand its page back to this
                    // thread, because realSync waits until a callback has filled it.
                    BookDeskData[] results = new BookDeskData[1];
                    realSync(baseUrl, type, 0, last_time, params, results);
                    BookDeskData deskData = results[0];
                    // Every exit below follows the same pattern. If checkMd5 reports a mismatch,
                    // the whole sync is retried. Otherwise the callback gets false for a failed
                    // fetch (a null result or no data) and true for status code 3 or a completed
                    // fetch.
                    if (deskData == null) {
                        if (!checkMd5()) {
                            synchronizedBookDesk(callback, retryCount + 1);
                        } else {
                            handleCallback(callback, false);
                        }
                        return;
                    }
                    // Status code 3 is made only by realSync's onError, from a YdProException that
                    // carries code 3. It ends the sync without counting as a failure.
                    if (deskData.getStatus() != null && deskData.getStatus().getCode() == 3) {
                        if (!checkMd5()) {
                            synchronizedBookDesk(callback, retryCount + 1);
                        } else {
                            handleCallback(callback, true);
                        }
                        return;
                    }
                    BookDeskData.BookDeskList deskList = deskData.getData();
                    if (deskList == null) {
                        if (!checkMd5()) {
                            synchronizedBookDesk(callback, retryCount + 1);
                        } else {
                            handleCallback(callback, false);
                        }
                        return;
                    }
                    int maxPage = deskList.getPageNum();
                    // A pageNum below 2 means page 0 already held everything. With pageNum 3, for
                    // example, the loop fetches pn 1 and pn 2.
                    if (maxPage < 2) {
                        if (!checkMd5()) {
                            synchronizedBookDesk(callback, retryCount + 1);
                        } else {
                            handleCallback(callback, true);
                        }
                        return;
                    }
                    for (int i = 1; i < maxPage; i++) {//第一页已同步，后面的没有
                        // Each later page is merged and moves the stored time forward inside
                        // realSync, but type and last_time stay as they were read before the first
                        // page.
                        realSync(baseUrl, type, i, last_time, params, results);
                        deskData = results[0];
                        if (deskData == null) {
                            if (!checkMd5()) {
                                synchronizedBookDesk(callback, retryCount + 1);
                            } else {
                                handleCallback(callback, false);
                            }
                            return;
                        }
                        if (deskData.getStatus() != null && deskData.getStatus().getCode() == 3) {
                            if (!checkMd5()) {
                                synchronizedBookDesk(callback, retryCount + 1);
                            } else {
                                handleCallback(callback, true);
                            }
                            return;
                        }
                    }
                    if (!checkMd5()) {
                        synchronizedBookDesk(callback, retryCount + 1);
                    } else {
                        handleCallback(callback, true);
                    }
                } catch (Exception e) {
                    // An exception ends the run with false and triggers no retry.
                    e.printStackTrace();
                    handleCallback(callback, false);
                }
            }
        }).onIO().execute();
    }

    /**
     * Turns the queued GET into a blocking call. The latch starts at 1, every callback path counts
     * it down, and await holds the caller until that happens. It asks for page pn with rn fixed at
     * 50 rows. A page is merged into the database before results[0] is set. If onFail has already
     * released the latch, the second countDown has no effect, because the count stops at zero.
     */
    private void realSync(String baseUrl, String type, int pn, long last_time, Map<String, String> params, final BookDeskData[] results) {
        //同步
        final CountDownLatch latch = new CountDownLatch(1);
        NetHelper.getInstance().newGetRequest()
                .url(baseUrl)
                .param("type", type)
                .param("pn", pn + "")
                .param("rn", 50 + "")
                .param("last_time", last_time + "")
                .params(params)
                .build()
                .enqueue(new YdProCallback<BookDeskData>() {
                    @Override
                    public void onError(Exception e) {
                        // Only a YdProException with code 3 becomes a BookDeskData whose status
                        // code is 3. Any other error leaves null, which the caller treats as a
                        // failed fetch.
                        if (e instanceof YdProException && ((YdProException) e).code == 3) {
                            BookDeskData deskData = new BookDeskData();
                            BaseModel.Status status = new BaseModel.Status();
                            status.setCode(3);
                            deskData.setStatus(status);
                            results[0] = deskData;
                        } else {
                            results[0] = null;
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onResult(BookDeskData bookDeskData) {
                        // A null body or a failed merge goes through onFail (then onError) with a
                        // plain Exception, which leaves results[0] null.
                        if (bookDeskData == null) {
                            onFail(new Exception("获取信息失败"));
                        } else {
                            boolean result = BookShelfDbUtil.getInstance().mergeDeskData(bookDeskData);
                            if (result) {
                                results[0] = bookDeskData;
                                BookDeskData.BookDeskList deskList = bookDeskData.getData();
                                //更新lastTime为最后一本书的lastTime，用于增量同步
                                if (deskList != null && deskList.getDetailList() != null) {
                                    List<BookDeskData.BookDeskList.BookDeskDetail> detailList = deskList.getDetailList();
                                    if (detailList.size() > 0) {
                                        // The stored time comes from the last detail in page
                                        // order, not from the largest value. For example, details
                                        // modified at 100, 250 and 180 store 180.
                                        long lastTime = detailList.get(detailList.size() - 1).getModifyTime();
                                        SPUtils.getInstance("pro_sp_1").putLong(UserUtil.getLoginUserName() + "_sync_time", lastTime);
                                    }
                                }
                            } else {
                                onFail(new Exception("插入数据库失败"));
                                //插入数据库失败
                            }
                        }
                        latch.countDown();
                    }
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and stops waiting. The caller then reads results[0] as
            // it stands.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns false only for a confirmed mismatch between the server md5 and BookShelfDbUtil's
     * sorted doc-id key. A failed request, a null or unsuccessful model, missing data, or any
     * exception returns true, so none of these causes a retry.
     */
    private boolean checkMd5() {
        try {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/checkconsistency");
            Md5Data md5Data = NetHelper.getInstance().newGetRequest().url(baseAddr).params(params).build().executeSync(Md5Data.class);
            if (md5Data != null && md5Data.isSuccess()) {
                String remoteKey = md5Data.getData().getMd5();
                String localKey = BookShelfDbUtil.getInstance().getSortedDocIdsKey();
                boolean equals = localKey.equals(remoteKey);
                if (!equals) {
                    // Clearing the sync time makes the retry that follows fetch the whole desk
                    // instead of only the changes.
                    SPUtils.getInstance("pro_sp_1").putLong(UserUtil.getLoginUserName() + "_sync_time", -1L);
                }
                return equals;
            }
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public void syncOldYd() {
        // Both callbacks are empty, so the outcome is neither reported nor used. With no try
        // block, an exception from the service lookup goes straight to the caller.
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> params = baseProApi.getCommonParamsMap();
        String baseAddr = baseProApi.buildUrl("/nabookpro/bookdesk/syncoldbook");
        NetHelper.getInstance().newGetRequest()
                .params(params)
                .url(baseAddr)
                .build()
                .enqueue(new YdProCallback<BaseModel>() {
                    @Override
                    public void onError(Exception error) {

                    }

                    @Override
                    public void onResult(BaseModel model) {

                    }
                });

    }

    @Override
    public void mergeBook(OnActionCallback callback) {
        try {
            IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> params = baseProApi.getCommonParamsMap();
            String baseAddr = baseProApi.buildUrl("/nabookpro/interface/syncbooks");
            NetHelper.getInstance().newGetRequest()
                    .params(params)
                    .url(baseAddr)
                    .build()
                    .executeSync(String.class);
            // The String response is thrown away. True means only that executeSync returned
            // without throwing, whatever the server answered.
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Null-safe delivery of the result. It is used on the calling thread and from inside the
     * network callbacks alike.
     */
    private void handleCallback(OnActionCallback callback, final boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
