/*
 * Performs the three book shop requests. Each method takes a common parameter map and URL builder
 * from the service that ServiceTransfer holds under baseProApi, adds its own parameters, posts to
 * a bookstore endpoint and returns at once. The response string is parsed with fastjson inside the
 * NetWorkCallback. The columns request also stores its data object through SPUtils for
 * BookShopLocalDataSource to read back.
 */
package eldara.business.bookshop.data.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.toolkit.utils.SPUtils;

import java.util.Arrays;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.bookshop.data.model.BookChannelEntity;
import eldara.business.bookshop.data.model.BookChannelResult;
import eldara.business.bookshop.data.model.BookShopLikeResult;
import eldara.business.bookshop.data.model.BookShopListResult;

public class RestApiImpl implements RestApi {
    @Override
    public void getBookShopInfo(String channelId, final GetBookShopInfoCallBack callBack) {
        // The cast is unchecked and sits outside any try. A lookup of another type throws
        // ClassCastException to the caller, and a null result throws at the next line.
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");

        final Map<String, String> params = baseProApi.getCommonParamsMap();

        // A null or empty channelId leaves channel out of the request entirely, whereas
        // changeLikeBook always puts its values.
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channel", channelId);
        }

        String url = baseProApi.buildUrl("/nabookpro/bookstore/columns");

        NetHelper.getInstance().newPostRequest()
                .url(url)
                .params(params)
                .build()
                .cache(true)
                .enqueue(new NetWorkCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        parseShopInfo((String) o);
                    }

                    public void parseShopInfo(String response) {
                        try {

                            // Malformed text throws here, and a null parse result throws at the
                            // next line. Both are caught below and end in onError.
                            JSONObject obj = JSON.parseObject(response);

                            JSONObject data = obj.getJSONObject("data");

                            if (data != null) {
                                // cache the latest result for offline fallback
                                SPUtils.getInstance("pro_sp_1").putString("book_shop_info", data.toString());
                                // The model is parsed from the same string that was just stored,
                                // so the delivered result and the stored copy match.
                                BookShopListResult bookShopListResult = JSON.parseObject(data.toString(), BookShopListResult.class);
                                // onSuccess runs inside the try. If it throws, the catch also
                                // calls onError with that exception, and the caller sees both
                                // callbacks.
                                callBack.onSuccess(bookShopListResult);
                            } else {
                                // A response such as {} has no data object. The caller gets
                                // onError, and the copy stored earlier stays in place.
                                callBack.onError(new Exception("data is null"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onError(e);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        callBack.onError(e);
                    }
                });
    }

    @Override
    public void changeLikeBook(String channelId, String columnId, final ChangeLikeBookCallBack callBack) {
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        final Map<String, String> params = baseProApi.getCommonParamsMap();
        // Both values are put unconditionally, so null or empty arguments go into the map as they
        // are.
        params.put("channel", channelId);
        params.put("column_id", columnId);

        String url = baseProApi.buildUrl("/nabookpro/bookstore/columnexchange");

        // This try covers only building and enqueueing the request; later parse and network
        // failures are handled in the callback.
        try {
            NetHelper.getInstance().newPostRequest()
                    .url(url)
                    .params(params)
                    .build()
                    .cache(true)
                    .enqueue(new NetWorkCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            parseLikeResult((String) o);
                        }

                        public void parseLikeResult(String response) {
                            try {
                                JSONObject obj = JSON.parseObject(response);
                                JSONObject data = obj.getJSONObject("data");
                                // Nothing from this response is stored, so the local source cannot
                                // serve swap results.
                                BookShopLikeResult bookShopLikeResult = JSON.toJavaObject(data, BookShopLikeResult.class);
                                callBack.onSuccess(bookShopLikeResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Failures here are wrapped in a new Exception, so the caller
                                // finds the original as getCause(). getBookShopInfo passes
                                // exceptions as they are.
                                callBack.onError(new Exception(e));
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            callBack.onError(new Exception(e));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError(e);
        }
    }

    @Override
    public void getBookChannel(final GetBookChannel callback) {
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        final Map<String, String> params = baseProApi.getCommonParamsMap();
        // ispro=1 is added to the common parameters, and no channel is sent.
        params.put("ispro","1");
        String url = baseProApi.buildUrl("/nabookpro/bookstore/bookchannel");
        NetHelper.getInstance().newPostRequest()
                .url(url)
                .params(params)
                .build()
                .cache(true)
                .enqueue(new NetWorkCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        parseChannels((String) o);
                    }

                    public void parseChannels(String response) {
                        try {
                            JSONObject object  = JSON.parseObject(response);
                            // This endpoint's data member is an array, whereas the other two
                            // responses carry an object.
                            JSONArray array = object.getJSONArray("data");
                            BookChannelEntity[] channelEntities = JSON.toJavaObject(array,BookChannelEntity[].class);
                            BookChannelResult result = new BookChannelResult();
                            // Arrays.asList gives a fixed-size list backed by the array: set
                            // works, but add and remove throw UnsupportedOperationException.
                            result.bookChannelEntityList = Arrays.asList(channelEntities);
                            callback.onSuccess(result);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            callback.onError(new Exception(throwable));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // Network failures pass through unwrapped, while parse failures above
                        // arrive wrapped.
                        callback.onError(e);
                    }
                });
    }
}
