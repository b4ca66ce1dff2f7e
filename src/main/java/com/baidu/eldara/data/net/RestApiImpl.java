/*
 * Runs the server calls behind RestApi as GET requests built with NetHelper, each starting from
 * the common parameters and URL builder of the "baseProApi" service, and parses the replies with
 * fastjson. getPop is the main flow: it reads the popup, then, depending on status and popup type,
 * may fetch book details, add the book as a welcome book and grant power through sendPower before
 * calling back. Almost every failure collapses into YdProException 102.
 */
package com.baidu.eldara.data.net;

import android.text.TextUtils;

import business.interfaces.BusinessTransfer;
import business.interfaces.IActionInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.eldara.data.model.PopBook;
import com.baidu.eldara.data.model.PopModel;

import component.net.NetHelper;

import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;
import service.net.exception.YdProException;
import service.net.model.BaseModel;

import uniform.ydcustom.base.entity.BookEntity;

public class RestApiImpl implements RestApi {

    /**
     * Outcome rules: a status other than 0 or 2 is reported with that code. Status 2 adds the book
     * and then reports code 2 through onError. Type 65 succeeds at once, and type 2 succeeds only
     * if sendPower does. Type 1 succeeds only after both the welcome book add and sendPower
     * succeed, and any other type gives 102.
     */
    @Override
    public void getPop(int type, String docid, final OnGetPopCallback callback) {
        JSONObject jsonObject = null;
        PopModel popModel = null;
        Map<String, String> parameters = null;
        String url = "";
        String result = "";
        Exception exception = null;
        try {
            // A missing or mismatched service implementation throws here and lands in the outer
            // catch, which ends in the generic 102 error.
            IBaseProApi baseApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            parameters = baseApi.getCommonParamsMap();
            url = baseApi.buildUrl("/nabookpro/interface/bookpopup");
            result = NetHelper.getInstance()
                    .newGetRequest()
                    .addParams(parameters)
                    .addParam("doc_id", docid)
                    .addParam("huodong_type", type + "")
                    .url(url)
                    .execute()
                    .parseResponse(String.class);
            // The body is parsed to a JSONObject and then re-serialized into PopModel. A
            // JSONException from either step is kept, so the fallback below can still read result.
            jsonObject = JSONObject.parseObject(result);
            popModel = JSON.parseObject(jsonObject.toJSONString(), PopModel.class);
            if(popModel == null || popModel.getStatus() == null){
                if(callback != null)
                    callback.onError(new Exception("解析出错"));
                return;
            }
            final BaseModel.Status status = popModel.getStatus();
            // Any code except 0 or 2 goes back unchanged with the server's message; for example,
            // code 5 gives YdProException(5, msg).
            if (status.getCode() != 0 && status.getCode() != 2) {
                if (callback != null)
                    callback.onError(new YdProException(status.getCode(), status.getMsg()));
                return;
            }
            // The popup details sit in the nested data object, which every remaining branch needs.
            final PopModel data = popModel.getData();
            if (data == null) {
                if (callback != null)
                    callback.onError(new YdProException(102, "服务器异常"));
                return;
            }
            //状态码2：加入书籍后以该状态回调错误
            if (status.getCode() == 2) {
                //获取书籍详情
                PopBook book = getBookDetail(data.getDocId());
                if (book == null) {
                    callback.onError(new YdProException(102, "服务器异常"));
                    return;
                }
                try {
                    // toBookEntity throws when read_time is not numeric. The catch below turns
                    // that into 102 without calling addWelcomeBook.
                    final BookEntity bookEntity = toBookEntity(book);
                    BusinessTransfer.$().getAction().addWelcomeBook(bookEntity, new IActionInterface.OnActionCallback() {
                        @Override public void onResult(boolean success) {
                            if (success) {
                                if(callback != null)
                                    callback.onError(new YdProException(status.getCode(), status.getMsg()));
                            } else {
                                if (callback != null)
                                    callback.onError(new YdProException(102, "服务器异常"));
                            }
                        }
                    });
                } catch (Exception e) {
                    if (callback != null)
                        callback.onError(new YdProException(102, "服务器异常"));
                }
                return;
            }

            // Type 65 needs no book or power step and hands back the data as it is.
            if (data.getType() == 65) {
                if (callback != null)
                    callback.onSuccess(data);
                return;
            }

            // Example: type 2 calls sendPower(2, docId) and succeeds only when it returns true.
            // Types other than 1, 2 and 65, or a failed power grant, end in 102.
            if (data.getType() != 1) {
                if (data.getType() == 2) {
                    if (sendPower(data.getType(), data.getDocId())) {
                        if (callback != null)
                            callback.onSuccess(data);
                        return;
                    }
                }
                if (callback != null)
                    callback.onError(new YdProException(102, "服务器异常"));
                return;
            }

            //获取书籍详情
            PopBook book = getBookDetail(data.getDocId());
            if (book == null) {
                if (callback != null)
                    callback.onError(new YdProException(102, "服务器异常"));
                return;
            }

            try {
                final BookEntity bookEntity = toBookEntity(book);
                BusinessTransfer.$().getAction().addWelcomeBook(bookEntity, new IActionInterface.OnActionCallback() {
                    @Override public void onResult(boolean success) {
                        if (success) {
                            // Power is granted only after the welcome book add reports success, so
                            // onSuccess means both steps worked. sendPower runs inside onResult,
                            // on whatever thread addWelcomeBook calls back on.
                            if (sendPower(data.getType(), data.getDocId())) {
                                if (callback != null)
                                    callback.onSuccess(data);
                            } else {
                                if (callback != null)
                                    callback.onError(new YdProException(102, "服务器异常"));
                            }
                        } else {
                            if (callback != null)
                                callback.onError(new YdProException(102, "服务器异常"));
                        }
                    }
                });
            } catch (Exception e) {
                if (callback != null)
                    callback.onError(new YdProException(102, "服务器异常"));
            }
            return;
        } catch (Exception e) {
            // Saved rather than reported here, so the code below can tell a JSON mismatch on a
            // non-empty body apart from other failures.
            exception = e;
        }
        if(callback != null){
            try{
                // When the body was text that failed to parse into PopModel, it is checked again
                // as a plain BaseModel. A successful status there is reported with code 0 instead
                // of 102.
                if(exception instanceof JSONException && !TextUtils.isEmpty(result)){
                    jsonObject = JSONObject.parseObject(result);
                    BaseModel baseModel = JSON.parseObject(jsonObject.toJSONString(), BaseModel.class);
                    if(baseModel != null && baseModel.isSuccess()){
                        callback.onError(new YdProException(0,"无指纹匹配"));
                        return;
                    }
                }
            }catch (Exception ignore) {ignore.printStackTrace();}
            callback.onError(new YdProException(102, "服务器异常"));
        }
    }

    /**
     * Grants power of the given type for a book through a GET to the sendpower endpoint. Returns
     * true only when the reply parses into a BaseModel whose isSuccess holds. A null reply, an
     * unsuccessful status or any exception gives false.
     */
    public boolean sendPower(int type, String docId) {
        Map<String, String> parameters = null;
        String url = "";
        try {
            IBaseProApi baseApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            parameters = baseApi.getCommonParamsMap();
            url = baseApi.buildUrl("/nabookpro/interface/sendpower");
            BaseModel json = NetHelper.getInstance()
                    .newGetRequest()
                    .url(url)
                    .addParams(parameters)
                    .addParam("doc_id", docId)
                    .addParam("power_type", "" + type)
                    .execute()
                    .parseResponse(BaseModel.class);
            if (json != null && json.isSuccess()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Loads one book's details through a GET to bookdetail and maps data.docInfo into a PopBook.
     * Returns null for an empty body or a status code other than 0. It also returns null when
     * status, data or docInfo is missing, because the resulting NullPointerException is caught.
     */
    public PopBook getBookDetail(String docId) {
        JSONObject jsonObject = null;
        String url = "";
        Map<String, String> parameters = null;
        PopBook book = null;
        try {
            IBaseProApi baseApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            parameters = baseApi.getCommonParamsMap();
            url = baseApi.buildUrl("/nabookpro/bookdetail");
            String response = NetHelper.getInstance()
                    .newGetRequest()
                    .url(url)
                    .addParams(parameters)
                    .addParam("doc_id", docId)
                    .addParam("na_uncheck", "1")
                    .execute()
                    .parseResponse(String.class);
            if (!TextUtils.isEmpty(response)) {
                jsonObject = JSONObject.parseObject(response);
                int code = jsonObject.getJSONObject("status").getIntValue("code");
                if (code != 0)
                    return null;
                JSONObject data = jsonObject.getJSONObject("data").getJSONObject("docInfo");
                book = JSON.parseObject(data.toJSONString(), PopBook.class);
                if (book != null) {
                    return book;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkNewUser(OnCheckNewUserCallBack back) {
        try {
            JSONObject jsonObject = null;
            IBaseProApi baseApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map parameters = baseApi.getCommonParamsMap();
            String url = baseApi.buildUrl("/nabookpro/newuserreport");

            String json = NetHelper.getInstance()
                    .newGetRequest()
                    .url(url)
                    .addParams(parameters)
                    .execute()
                    .parseResponse(String.class);
            if (!TextUtils.isEmpty(json)) {
                jsonObject = JSONObject.parseObject(json);
                int code = jsonObject.getJSONObject("status").getIntValue("code");
                if (code != 0) {
                    if (back != null)
                        back.onError(null);
                    return;
                }
                boolean isNew = false;
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    isNew = data.getBoolean("is_new");
                }
                if (back != null)
                    back.onResult(isNew);
            } else if (back != null) {
                back.onError(null);
            }
        } catch (Exception e) {
            if (back != null)
                back.onError(e);
        }
    }

    @Override
    public void syncEnergy(OnEnergySyncCallBack back) {
        try {
            JSONObject jsonObject = null;
            IBaseProApi baseApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
            Map parameters = baseApi.getCommonParamsMap();
            String url = baseApi.buildUrl("/nauserpro/interface/syncdeviceenergy");

            String json = NetHelper.getInstance()
                    .newGetRequest()
                    .url(url)
                    .addParams(parameters)
                    .execute()
                    .parseResponse(String.class);
            if (!TextUtils.isEmpty(json)) {
                jsonObject = JSON.parseObject(json);
                int code = jsonObject.getJSONObject("status").getIntValue("code");
                if (code != 0) {
                    if (back != null) {
                        back.onError(null);
                    }
                } else {
                    if (back != null) {
                        back.onSuccess();
                    }
                }
            } else if (back != null) {
                back.onError(null);
            }
        } catch (Exception e) {
            if (back != null)
                back.onError(e);
        }
    }

    /**
     * Copies the PopBook fields into the BookEntity shape that addWelcomeBook takes.
     */
    private BookEntity toBookEntity(PopBook book) throws Exception {
        BookEntity bookEntity = new BookEntity();
        bookEntity.pmBookId = book.getDocId();
        bookEntity.pmBookSmallPic = book.getSmallCoverUrl();
        bookEntity.pmCoverImageUrl = book.getBigCoverUrl();
        bookEntity.pmBookName = book.getTitle();
        bookEntity.pmBookAuthor = book.getAuthor();
        bookEntity.pmBookSummary = book.getSummary();
        bookEntity.pmNewestVersion = book.getBookVersion();
        String rt = book.getReadTime();
        // A read_time of "120" becomes 120L. A null or non-numeric value throws
        // NumberFormatException, which both callers in getPop catch and report as 102.
        bookEntity.readTime = Long.parseLong(rt);
        bookEntity.pmBookReadPosition = book.getReadPosition();
        return bookEntity;
    }

}
