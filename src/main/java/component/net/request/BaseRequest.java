/*
 * Base request builder: the setters collect url, params, headers and a tag object into fields, and
 * build() turns them into an OkHttp Request wrapped in a CommonDispatcher. build runs initBuilder
 * first to create the Request.Builder with headers and tag, then the subclass's buildRequest adds
 * url, method and params, so buildRequest depends on initBuilder having run. The generic T lets
 * chained calls return the subclass type, and the IRequestBuild setters forward to these typed
 * methods.
 */
package component.net.request;

import component.net.dispatcher.CommonDispatcher;
import component.net.dispatcher.IDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

//请求构建
abstract public class BaseRequest<T extends BaseRequest> implements IRequestBuild {

    protected String url;
    protected Request.Builder builder;

    protected Object body;

    protected Map<String, String> headers;

    /**
     * Only read in initBuilder, where each listed value becomes its own header line under the same
     * name.
     */
    protected Map<String, List<String>> multiHeaders;

    protected Map<String, String> params;


    @Override
    public IRequestBuild setBody(Object body) {
        return assignBody(body);
    }

    @Override
    public IRequestBuild addParams(Map params) {
        return putParams(params);
    }

    @Override
    public IRequestBuild addParam(String key, String value) {
        return putParam(key, value);
    }

    @Override
    public IRequestBuild setFileName(String fileName) {
        return fileName(fileName);
    }

    @Override
    public IRequestBuild addHeader(String key, String value) {
        return putHeader(key, value);
    }

    @Override
    public IRequestBuild setSavePath(String path) {
        return directory(path);
    }

    @Override
    public IRequestBuild setUrl(String url) {
        return assignUrl(url);
    }

    /**
     * A later call with the same key replaces the earlier value, since headers is a map.
     */
    @SuppressWarnings("unchecked")
    public T putHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return (T) this;
    }


    /**
     * 添加单个普通参数
     */
    @SuppressWarnings("unchecked")
    public T putParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return (T) this;
    }

    /**
     * 添加多个普通参数
     */
    @SuppressWarnings("unchecked")
    public T putParams(Map<String, String> items) {
        // A null map is ignored; existing params with the same keys are overwritten by the new
        // values.
        if (items != null) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.putAll(items);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T assignUrl(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T assignBody(Object body) {
        this.body = body;
        return (T) this;
    }

    /**
     * 文件下载目录
     *
     * @param folder see DownLoadRequest
     */
    public T directory(String folder) {
        // Ignores folder in the base class; DownLoadRequest overrides directory to keep the value.
        return (T) this;
    }

    /**
     * 文件下载名称
     *
     * @param fileName see DownLoadRequest
     */
    public T fileName(String fileName) {
        return (T) this;
    }

    protected void initBuilder() {
        builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                // header() replaces any earlier value for the name, while multiHeaders below uses
                // addHeader, so a name set in both ends up with the single value plus every list
                // value.
                builder.header(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        if (multiHeaders != null) {
            for (Map.Entry<String, List<String>> listEntry : multiHeaders.entrySet()) {
                List<String> values = listEntry.getValue();
                for (String value : values) {
                    builder.addHeader(listEntry.getKey(), value);
                }
            }
        }
        if (body != null) {
            // The body is attached as the request tag, not sent as an HTTP body.
            builder.tag(body);
        }
    }

    protected abstract void buildRequest();

    @Override
    public IDispatcher build() {
        initBuilder();
        buildRequest();
        return new CommonDispatcher(builder.build());
    }


}
