/*
 * Loads two things for a document on a background thread: the recommended-book list and the user's
 * read info, reporting each to an ICallback. The first successful recommendation list is kept in
 * memory and returned by later loadRecBooks calls without a request, until clearCache drops it.
 * loadReadInfo keeps nothing and always makes a request.
 */
package reader.recbook;

import component.net.NetHelper;
import component.thread.FunctionalThread;

import java.util.HashMap;
import java.util.List;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;
import service.net.callback.YdProCallback;

import uniform.ydcustom.callback.ICallback;

public class BookRecPageManager {
    private static BookRecPageManager instance;
    /**
     * The cached list is not tied to a docId. Once filled, it is returned for any document until
     * clearCache runs.
     */
    private List<RecBookEntity> recBooks;

    public static BookRecPageManager getInstance() {
        if (instance == null) {
            instance = new BookRecPageManager();
        }
        return instance;
    }

    public void loadRecBooks(final String docId, final ICallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // A cache hit calls onSuccess directly on the background thread, with no network
                // request.
                if (recBooks != null) {
                    callback.onSuccess(0, recBooks);
                } else {
                    HashMap<String, String> param = (HashMap<String, String>) ServiceTransfer.$().getBaseApi().getCommonParamsMap();
                    param.put("doc_id", docId);
                    param.put("opid", "wk_na");
                    String url = "https://books.example/nabookpro/interface/recbook?";
                    // Fails with -1 and null on an error or when the response has no data list.
                    // Only a non-null list is cached.
                    NetHelper.getInstance().newGetRequest().addParams(param).setUrl(url).build().setAsync(true).enqueue(new YdProCallback<RecBookList>() {

                        @Override
                        public void onError(Exception e) {
                            callback.onFail(-1, null);
                        }

                        @Override
                        public void onResult(RecBookList response) {
                            if (response.getData() != null && response.getData().list != null) {
                                recBooks = response.getData().list;
                                callback.onSuccess(0, response.getData().list);
                            } else {
                                callback.onFail(-1, null);
                            }
                        }
                    });
                }
            }
        }).onBackground().execute();
    }

    /**
     * Each call fetches fresh data. On failure the callback receives the exception message rather
     * than null.
     */
    public void loadReadInfo(final String docId, final ICallback callback) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
                HashMap<String, String> param = (HashMap<String, String>) baseProApi.getCommonParamsMap();
                param.put("doc_id", docId);
                param.put("opid", "wk_na");
                String url = baseProApi.buildUrl("/nauserpro/interface/getuserreadinfo?");
                NetHelper.getInstance().newGetRequest().addParams(param).setUrl(url).build().setAsync(true).enqueue(new YdProCallback<ReadBookInfo>() {
                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(-1, e.getMessage());
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onFail(-1, e.getMessage());
                    }

                    @Override
                    public void onResult(ReadBookInfo statusInfo) {
                        // Passes the data part of the response, not the whole ReadBookInfo.
                        callback.onSuccess(0, statusInfo.getData());
                    }
                });
            }
        }).onBackground().execute();
    }

    /**
     * The next loadRecBooks after this call makes a new request.
     */
    public void clearCache() {
        recBooks = null;
    }
}
