/*
 * Serializable contract for a base API service that supplies signing, login-status, device, app
 * and common request parameters, mostly as JSON strings. ServiceTransfer creates it by class name
 * under the key "baseApi".
 */
package service.interfaces;

import java.io.Serializable;
import java.util.Map;

public interface IBaseApi extends Serializable {

    /**
     * 签名cuid json字符串
     *
     * @return
     */
    String getSignCuidJsonString();

    /**
     * 获取用户登录状态的json字符串
     *
     * @return
     */
    String getLoginStatusJsonString();

    /**
     * 设置签名
     *
     * @param url
     * @param map
     */
    void setSignature(String url, Map map);


    String getDeviceParamsJsonString();

    String getAppFullParamsJsonString();

    String getCommonParamsJsonString(boolean needQ);

    Map<String, String> getCommonParamsMap();
}
