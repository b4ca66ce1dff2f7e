package component.net.request;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 将参数{@link #params}作为查询串拼在Url后，发起GET请求
 */
public class GetRequest extends BaseRequest<GetRequest> {

    @Override
    protected void buildRequest() {
        if (url == null) {
            throw new RuntimeException("请求路径不能为空");
        }
        // A trailing '?' (the callers' base URLs end in one) is dropped; the params are encoded
        // and added after any query the url already has.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url.endsWith("?") ? url.substring(0, url.length() - 1) : url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                urlBuilder.addQueryParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        builder.url(urlBuilder.build()).get();
    }
}
