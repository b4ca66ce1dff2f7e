/*
 * Declares the service under the key "baseProApi" that decorates URLs and supplies common request
 * parameters as a string or a map.
 */
package service.extension.interfaces;

import java.util.Map;

public interface IBaseProApi {

    static final String SERVICE_IMPL_BASE_PRO_API = "baseProApi";

    String buildUrl(String url);

    String buildH5Url(String url);

    String getCommonParamsString(boolean pageNav);

    Map<String, String> getCommonParamsMap();

    Map<String, String> getCommonParamsMap(boolean pageNav);

}
