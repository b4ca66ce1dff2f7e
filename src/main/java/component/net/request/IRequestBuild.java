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
}
