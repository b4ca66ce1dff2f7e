/*
 * Implements the bookshelf data contract by combining database reads through BookShelfDbUtil with
 * GET and POST requests built from the shared base API. Every request carries the API's common
 * parameters. Database-only paths invoke the callback before returning, while network paths answer
 * later from the enqueued YdProCallback. A boolean isAdd flag in the pro_sp_1 preferences links
 * two methods: getWelcomeBooks sets it once server welcome books are written to the desk, and
 * getOperation only queries activities after that. Several handlers unwrap the server payload with
 * getData() and report a missing payload as error 103 with a parse-error message.
 */
package eldara.business.bookshelf.data.net;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;

import component.net.NetHelper;
import component.passport.PassportManager;
import component.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;
import service.net.callback.YdProCallback;
import service.net.exception.YdProException;
import service.net.model.BaseModel;

import uniform.ydcustom.base.entity.BookEntity;

import eldara.business.bookshelf.data.model.OfflineBook;
import eldara.business.bookshelf.data.model.OfflineData;
import eldara.business.bookshelf.data.model.OperationData;
import eldara.business.bookshelf.data.model.OperationInfo;
import eldara.business.bookshelf.data.model.TimeData;
import eldara.business.bookshelf.data.model.UpdateBook;
import eldara.business.bookshelf.data.model.UpdateData;
import eldara.business.bookshelf.data.model.UpdateResult;
import eldara.business.bookshelf.data.model.WelcomeBook;
import eldara.business.bookshelf.data.model.WelcomeData;
import eldara.business.bookshelf.data.model.WelcomeTime;
import eldara.business.bookshelf.db.util.BookShelfDbUtil;
import eldara.business.bookshelf.db.util.entity.BookDeskWrapper;
import eldara.business.bookshelf.db.util.entity.UpdateBookWrapper;

public class RestApiImpl implements RestApi {

    /**
     * Chooses one of three sources for the welcome shelf. Existing desk books win when the
     * database has any. If the desk is empty and welcome books were already added, the result is
     * null. Otherwise the server's homebooks list is fetched and first written to the desk.
     */
    @Override
    public void getWelcomeBooks(final GetWelcomeBookCallback callback) {

        try {
            // Arguments 0 and 5 go to the desk query as pn and rn, with an empty condition; this
            // is the same query getDeskBooks makes.
            List<BookDeskWrapper> wrappers = BookShelfDbUtil.getInstance().getDeskWrappers(0, 5, "");

            // A non-empty desk always takes this branch, so the server is not asked for welcome
            // books once the desk holds anything.
            if (wrappers != null && wrappers.size() > 0) {
                // 读本地数据库,并转成欢迎页书的格式
                List<WelcomeBook> books = new ArrayList<>();
                for (BookDeskWrapper wrapper : wrappers) {

                    // Only fields a desk record has are copied. bookVersion, isShow,
                    // operatorRouter and operatorType keep their defaults, and whiteBook stays
                    // null, so showWhite is false for this result.
                    WelcomeBook book = new WelcomeBook();
                    book.docId = wrapper.docId;
                    book.bookName = wrapper.bookName;
                    book.author = wrapper.author;
                    book.smallCoverUrl = wrapper.coverUrl;
                    book.bigCoverUrl = wrapper.readUrl;
                    book.readPosition = wrapper.readPosition;
                    book.readTime = wrapper.readTime;
                    book.progress = wrapper.progress;
                    book.recTag = wrapper.regTag;
                    book.recReason = wrapper.regReason;
                    book.readType = wrapper.readType;

                    books.add(book);
                }

                WelcomeData welcomeData = new WelcomeData();
                // Data is an inner class, so it has to be created from this WelcomeData instance.
                WelcomeData.Data data = welcomeData.new Data();
                welcomeData.setData(data);
                data.books = books;

                if (callback != null) {
                    callback.onSuccess(welcomeData);
                }

            } else {
                // An empty desk with the flag already set gets no new welcome books. The callback
                // receives null rather than a model, so callers must check for it.
                if (SPUtils.getInstance("pro_sp_1").getBoolean("isAdd", false)) {
                    // 欢迎书已添加过
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else { // net data
                    // The base API implementation is looked up by its registered name. It supplies
                    // both the common query parameters and the full url for the path.
                    IBaseProApi proApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
                    Map<String, String> stringMap = proApi.getCommonParamsMap();
                    String url = proApi.buildUrl("/nabookpro/bookdesk/homebooks");
                    NetHelper.getInstance().newGetRequest()
                            .url(url).params(stringMap).build()
                            .enqueue(new YdProCallback<WelcomeData>() {
                                @Override
                                public void onResult(WelcomeData model) {
                                    // Books are written only when the payload holds at least one.
                                    // Otherwise the model goes straight to the callback and isAdd
                                    // stays unset, so the next call with an empty desk asks the
                                    // server again.
                                    if (model != null && model.getData() != null && model.getData().books != null && model.getData().books.size() != 0) {
                                        // The list is copied so that appending the extra book
                                        // leaves the model's own list, which the callback
                                        // receives, unchanged.
                                        List<WelcomeBook> welcomeBooks = new ArrayList<>(model.getData().books);
                                        if (model.showWhite()) {
                                            welcomeBooks.add(model.getData().whiteBook);
                                        }
                                        // The loop runs over the copy, so the extra book, when
                                        // shown, is written to the desk along with the rest.
                                        for (int i = 0; i < welcomeBooks.size(); i++) {
                                            WelcomeBook book = welcomeBooks.get(i);
                                            BookEntity entity = new BookEntity();
                                            entity.pmBookId = book.docId;
                                            entity.pmBookName = book.bookName;
                                            entity.pmBookAuthor = book.author;
                                            entity.pmBookSmallPic = book.smallCoverUrl;
                                            entity.pmCoverImageUrl = book.bigCoverUrl;
                                            entity.readTime = book.readTime;
                                            // Numbers become strings by concatenation; for
                                            // example, progress 0.25 gives the string 0.25 and
                                            // version 3 gives 3.
                                            entity.pmBookReadPercentage = "" + book.progress;
                                            entity.pmBookReadPosition = book.readPosition;
                                            entity.pmNewestVersion = "" + book.bookVersion;
                                            entity.pmRegTag = book.recTag;
                                            entity.pmRegReason = book.recReason;
                                            entity.readType = book.readType;
                                            // Each entity is passed with null as the second
                                            // argument, and nothing here checks the outcome of the
                                            // individual adds.
                                            BusinessTransfer.$().getAction().addWelcomeBook(entity, null);
                                        }
                                        // The flag is set after the loop. From then on, calls with
                                        // an empty desk return null instead of refetching, and
                                        // getOperation starts requesting activities.
                                        SPUtils.getInstance("pro_sp_1").putBoolean("isAdd", true);
                                    }
                                    if (callback != null) {
                                        callback.onSuccess(model);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            // Catches exceptions raised while this method runs, such as from the database read or
            // request setup, and reports them through onError.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Asks the server for newer versions of the desk's books and reports only those whose server
     * version is higher than the local one.
     */
    @Override
    public void getUpdatedBooks(final GetUpdateBookCallback callback) {

        // The id string comes from the database and is sent unchanged as the doc_ids parameter.
        String docs = BookShelfDbUtil.getInstance().getLastBookId();

        // With no ids to query, the request is skipped and error 104 is reported at once.
        if (TextUtils.isEmpty(docs)) {
            if (callback != null) {
                callback.onError(new YdProException(104, "不满足查询前置"));
            }
            return;
        }

        IBaseProApi proApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> stringMap = proApi.getCommonParamsMap();
        String url = proApi.buildUrl("/nabookpro/bookdesk/updatebooks");
        NetHelper.getInstance().newGetRequest()
                .url(url).params(stringMap)
                .param("doc_ids", docs).build()
                .enqueue(new YdProCallback<UpdateData>() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onResult(UpdateData updateData) {
                        // Each returned book is matched to its local record by doc id. An empty
                        // returned list gives an empty result list to onSuccess.
                        if (updateData.getData() != null) {
                            List<UpdateBook> books = updateData.getData().getBooks();
                            List<UpdateResult> results = new ArrayList<>();
                            for (UpdateBook book : books) {
                                UpdateBookWrapper wrapper = BookShelfDbUtil.getInstance().getUpdateBook(book.getDocId());
                                // The version test keeps a book only when the server is ahead; for
                                // example, local 2 and server 3 adds a result, while 3 and 3 adds
                                // nothing.
                                if (wrapper.getVersion() < book.getVersion()) {
                                    UpdateResult result = new UpdateResult();
                                    result.setDocId(book.getDocId());
                                    result.setBookName(wrapper.getBookName());
                                    result.setDesc(book.getDesc());
                                    result.setCoverUrl(wrapper.getCoverUrl());
                                    result.setVersion(book.getVersion());
                                    result.setReadPosition(book.getReadPosition());
                                    result.setReadTime(book.getReadTime());
                                    results.add(result);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(results);
                            }
                        } else {
                            // A missing payload is passed with error 103 to onFail, a method of
                            // YdProCallback, rather than straight to the caller's callback.
                            onFail(new YdProException(103, "解析出错"));
                        }
                    }
                });
    }

    /**
     * Fetches one page of cloud desk books. pn and rn are sent as decimal strings alongside the
     * common parameters.
     */
    @Override
    public void fetchCloudBooks(final GetOnOfflineBookCallback callback, int pn, int rn) {
        IBaseProApi proApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> stringMap = proApi.getCommonParamsMap();
        String url = proApi.buildUrl("/nabookpro/bookdesk/cloudbook");
        NetHelper.getInstance().newGetRequest()
                .url(url)
                .param("pn", "" + pn)
                .param("rn", "" + rn)
                .params(stringMap).build()
                .enqueue(new YdProCallback<OfflineData>() {
                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onResult(OfflineData offlineData) {
                        // The response's payload is itself an OfflineData, and its list is handed
                        // over. That list is null if book_info was absent from the JSON.
                        OfflineData realData = offlineData.getData();
                        if (realData != null) {
                            if (callback != null) {
                                callback.onSuccess(realData.getList());
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new YdProException(103, "解析出错"));
                            }
                        }
                    }
                });
    }

    @Override
    public void getLocalBooks(GetOnOfflineBookCallback callback, int pn, int rn) {
        try {
            List<OfflineBook> data = BookShelfDbUtil.getInstance().getOfflineBooks(pn, rn);
            if (callback != null) {
                callback.onSuccess(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    @Override
    public void addToDesk(final AddToDeskCallback callback, final OfflineBook book) {
        try {
            // When logged in, the book is saved locally before the collect request is posted, so
            // the desk holds it whichever way the request ends.
            if (PassportManager.getInstance().isLogin()) {
                BookShelfDbUtil.getInstance().saveOfflineBook(book);
                IBaseProApi proApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
                Map<String, String> stringMap = proApi.getCommonParamsMap();
                String url = proApi.buildUrl("/nabookpro/bookdesk/bookcollect");
                // The POST carries only doc_id plus the common parameters; the response body is
                // not inspected on success.
                NetHelper.getInstance().newPostRequest()
                        .param("doc_id", book.getDocId())
                        .url(url).params(stringMap).build()
                        .enqueue(new YdProCallback<BaseModel>() {
                            @Override
                            public void onError(Exception e) {
                                // After a failed post, the local record goes through
                                // updateOfflineBookAction for the next sync; the book is already
                                // on the local desk, so the restore still succeeds.
                                BookShelfDbUtil.getInstance().updateOfflineBookAction(book);
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }

                            @Override
                            public void onResult(BaseModel baseModel) {
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                            }
                        });
            } else {
                // When logged out, nothing is sent: the local record is reactivated and the result
                // is reported immediately.
                BookShelfDbUtil.getInstance().reactivateOfflineBook(book);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Fetches the time rules and hands the parsed model to onSuccess as received, without the
     * getData() unwrapping used by other handlers here.
     */
    @Override
    public void getTimeRules(final GetTimeCallback callback) {
        IBaseProApi proApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> stringMap = proApi.getCommonParamsMap();
        String url = proApi.buildUrl("/nabookpro/bookdesk/timerules");
        NetHelper.getInstance().newGetRequest()
                .url(url).params(stringMap).build()
                .enqueue(new YdProCallback<TimeData>() {
                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onResult(TimeData timeData) {
                        if (callback != null) {
                            callback.onSuccess(timeData);
                        }
                    }
                });
    }

    /**
     * Fetches the read time and converts its string form to an int; for example, the string 45
     * becomes 45.
     */
    @Override
    public void getReadTime(final GetWelcomeTimeCallback callback) {
        IBaseProApi proApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        Map<String, String> stringMap = proApi.getCommonParamsMap();
        String url = proApi.buildUrl("/nabookpro/user/readtime");
        NetHelper.getInstance().newGetRequest()
                .params(stringMap).url(url).build()
                .enqueue(new YdProCallback<WelcomeTime>() {
                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onResult(WelcomeTime welcomeTime) {
                        // A missing payload and an empty time string both end as error 103, so
                        // onSuccess only ever receives a parsed number.
                        WelcomeTime welcomeTimeData = welcomeTime.getData();
                        if (welcomeTimeData == null) {
                            if (callback != null) {
                                callback.onError(new YdProException(103, "解析出错"));
                            }
                            return;
                        }
                        String time = welcomeTimeData.getTime();
                        if (!TextUtils.isEmpty(time)) {
                            if (callback != null) {
                                callback.onSuccess(Integer.parseInt(time));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new YdProException(103, "解析出错"));
                            }
                        }
                    }
                });
    }

    /**
     * Thin wrapper over the desk query that reports its list before returning; pn, rn and
     * condition reach the database unchanged.
     */
    @Override
    public void getDeskBooks(int pn, int rn, String condition, GetWrapperCallback callback) {
        try {
            List<BookDeskWrapper> list = BookShelfDbUtil.getInstance().getDeskWrappers(pn, rn, condition);
            if (callback != null) {
                callback.onSuccess(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Requests the current activity only once isAdd is set. Before that, the method returns
     * without sending a request and without calling the callback.
     */
    @Override
    public void getOperation(final GetOperationCallback callback) {
        if (SPUtils.getInstance("pro_sp_1").getBoolean("isAdd", false)) {
            IBaseProApi proApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map<String, String> stringMap = proApi.getCommonParamsMap();
            String url = proApi.buildUrl("/nabookpro/bookdesk/homeactivity");
            NetHelper.getInstance().newGetRequest()
                    .url(url).params(stringMap).build()
                    .enqueue(new YdProCallback<OperationData>() {
                        @Override
                        public void onError(Exception e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onResult(OperationData operationData) {
                            // A missing payload and a missing activity_info are treated alike and
                            // reported as error 103.
                            OperationInfo info = operationData.getData() == null ? null : operationData.getData().activityInfo;
                            if (info == null) {
                                if (callback != null) {
                                    callback.onError(new YdProException(103, "解析出错"));
                                }
                            } else {
                                // The callback check comes before the book is built, so with a
                                // null callback nothing is built.
                                if (callback != null) {
                                    WelcomeBook book = new WelcomeBook();
                                    book.smallCoverUrl = info.imgUrl;
                                    book.bigCoverUrl = info.imgUrl;
                                    book.operatorRouter = info.androidRoute;
                                    book.bookName = info.mainTitle;
                                    book.recReason = info.subTitle;
                                    // Books built from an activity get operatorType 2, while books
                                    // mapped from desk records keep 0.
                                    book.operatorType = 2;
                                    callback.onSuccess(book);
                                }
                            }
                        }
                    });
        }
    }
}
