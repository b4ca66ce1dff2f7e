/*
 * Both methods POST the common parameters from the baseProApi service to a built URL, then parse
 * the response string with fastjson on success. getUserInfo reads the data object into a
 * UserInfoEntity and wraps it in a UserInfoResult. getShareData reads data.model into a
 * ShareDataResult. Network failures and parse failures both reach the caller's onError.
 */
package eldara.business.usercenter.myinfo.data.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;

import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

import eldara.business.usercenter.myinfo.data.model.ShareDataResult;
import eldara.business.usercenter.myinfo.data.model.UserInfoEntity;
import eldara.business.usercenter.myinfo.data.model.UserInfoResult;
import eldara.business.usercenter.myinfo.data.repository.ShareDataSource;

public class RestApiImpl implements RestApi {

    @Override
    public void getUserInfo(final GetUserInfoCallback callback) {
        // A null callback returns before any request is sent.
        if (callback == null) return;
        // The API implementation is looked up by name from ServiceTransfer on every call. It
        // supplies both the full URL and the common request parameters.
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().
                getImplClass("baseProApi");
        final String url = baseProApi.buildUrl("/nabookpro/usercenter/getuserinfo");
        Map<String, String> commonParams = baseProApi.getCommonParamsMap();
        NetHelper.getInstance().newPostRequest().params(commonParams).
                url(url).build().enqueue(new NetWorkCallback() {
            @Override
            public void onSuccess(Object o) {
                parseUserInfo((String) o);
            }

            @Override
            public void onFail(Exception e) {
                // The base class handling runs first, then the exception goes to the caller
                // unchanged.
                super.onFail(e);
                if (callback != null) {
                    callback.onError(e);
                }
            }

            public void parseUserInfo(String result) {
                try {
                    JSONObject resultJsonObj = JSON.parseObject(result);
                    // Only the data object is parsed into the entity. Other top-level fields of
                    // the response are ignored.
                    JSONObject dataJsonObj = resultJsonObj.getJSONObject("data");
                    UserInfoEntity userInfoEntity = JSON.
                            parseObject(dataJsonObj.toString(), UserInfoEntity.class);
                    UserInfoResult userInfoResult = new UserInfoResult();
                    userInfoResult.userInfoEntity = userInfoEntity;
                    if (callback != null) {
                        callback.onSuccess(userInfoResult);
                    }

                } catch (Exception e) {
                    // Malformed JSON or a missing data object ends here, and is reported through
                    // onError.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }

    @Override
    public void getShareData(final ShareDataSource.GetShareDataCallback callback) {
        if (callback == null) return;
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().
                getImplClass("baseProApi");
        // Same request shape as getUserInfo; only the path differs.
        final String url = baseProApi.buildUrl("/nabookpro/usercenter/getshareinfo");
        Map<String, String> commonParams = baseProApi.getCommonParamsMap();
        NetHelper.getInstance().newPostRequest().params(commonParams).
                url(url).build().enqueue(new NetWorkCallback() {
            @Override
            public void onSuccess(Object o) {
                parseShareData((String) o);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                if (callback != null) {
                    callback.onError(e);
                }
            }

            public void parseShareData(String result) {
                try {
                    JSONObject resultJsonObj = JSON.parseObject(result);
                    JSONObject dataJsonObj = resultJsonObj.getJSONObject("data");
                    // The share list sits two levels deep, under data and then model. If either
                    // object is absent, getJSONObject returns null and the next call throws
                    // NullPointerException, which the catch turns into onError.
                    JSONObject modelJsonObj = dataJsonObj.getJSONObject("model");
                    ShareDataResult shareDataResult = JSON.
                            parseObject(modelJsonObj.toString(), ShareDataResult.class);
                    if (callback != null) {
                        callback.onSuccess(shareDataResult);
                    }

                } catch (Exception e) {
                    // The stack trace is logged before the error reaches the caller, as in
                    // parseUserInfo.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }
}
