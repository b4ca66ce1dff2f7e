package component.net.request;

import component.net.dispatcher.IDispatcher;

import java.util.Map;

/**
 * Fluent builder: each setter returns the builder, and build() turns the collected state into a
 * dispatcher. Only DownLoadRequest keeps the file name and save path.
 */
public interface IRequestBuild {
    IRequestBuild setUrl(String url);

    /**
     * 添加请求参数
     */
    IRequestBuild addParams(Map<String, String> params);

    /**
     * 添加请求参数
     */
    IRequestBuild addParam(String key, String value);

    /**
     * 设置为请求的tag
     */
    IRequestBuild setBody(final Object body);

    IRequestBuild addHeader(String key, String value);

    /**
     * 文件下载名称
     *
     * @see DownLoadRequest
     */
    IRequestBuild setFileName(String fileName);

    /**
     * 文件下载目录
     *
     * @see DownLoadRequest
     */
    IRequestBuild setSavePath(String path);

    IDispatcher build();

    /**
     * 文件下载名称
     *
     * @see DownLoadRequest
     */
    IRequestBuild fileName(String fileName);

    /**
     * Same as {@link #setUrl(String)}.
     */
    default IRequestBuild url(String url) {
        return setUrl(url);
    }

    /**
     * Same as {@link #addParams(Map)}.
     */
    default IRequestBuild params(Map<String, String> params) {
        return addParams(params);
    }

    /**
     * Same as {@link #addParams(Map)}: adds to the params already set.
     */
    default IRequestBuild setParams(Map<String, String> params) {
        return addParams(params);
    }

    /**
     * Same as {@link #addParam(String, String)}.
     */
    default IRequestBuild param(String key, String value) {
        return addParam(key, value);
    }

    /**
     * Same as {@link #setSavePath(String)}.
     */
    default IRequestBuild savePath(String path) {
        return setSavePath(path);
    }

    /**
     * Same as {@link #setSavePath(String)}.
     */
    default IRequestBuild saveDir(String path) {
        return setSavePath(path);
    }

    /**
     * Same as {@link #setSavePath(String)}.
     */
    default IRequestBuild dir(String path) {
        return setSavePath(path);
    }

    /**
     * Same as {@link #setSavePath(String)}.
     */
    default IRequestBuild fileDir(String path) {
        return setSavePath(path);
    }

    /**
     * Same as {@link #setBody(Object)}: 设置为请求的tag
     */
    default IRequestBuild tag(Object tag) {
        return setBody(tag);
    }

    /**
     * Same as {@link #build()}; the returned dispatcher sends the request.
     */
    default IDispatcher execute() {
        return build();
    }
}
