package component.net.request;

import android.net.Uri;
import android.text.TextUtils;

import component.net.dispatcher.DownLoadDispatcher;
import component.net.dispatcher.IDispatcher;

import java.util.Map;

/**
 * 将参数{@link #params}拼在Url路径后
 */
public class DownLoadRequest extends BaseRequest<DownLoadRequest> {

    private String savePath;

    private String fileName;

    @Override
    public DownLoadRequest directory(String folder) {
        return assignSavePath(folder);
    }

    @Override
    public DownLoadRequest fileName(String fileName) {
        return assignFileName(fileName);
    }

    @Override
    public IRequestBuild setFileName(String fileName) {
        return assignFileName(fileName);
    }

    @Override
    public IRequestBuild setSavePath(String path) {
        return assignSavePath(path);
    }

    /**
     * 文件下载路径
     */
    public DownLoadRequest assignSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /**
     * 文件名称
     *
     * @param fileName 文件名称 含后缀
     */
    public DownLoadRequest assignFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    @Override
    protected void buildRequest() {
        // Only null is rejected here; build has already checked savePath and fileName by this
        // point.
        if (url == null) {
            throw new RuntimeException("请求路径不能为空");
        }
        // Params become a query string, with keys appended as given and values URL-encoded. For
        // example, {a=1, b=2} yields url + "?a=1&b=2", in HashMap iteration order.
        StringBuilder pb = new StringBuilder();
        if (params != null) {
            // A url that already ends in '?' (as the callers' base URLs do) gets no second one.
            if (!url.endsWith("?")) pb.append("?");
            for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                pb.append(stringStringEntry.getKey())
                        .append("=")
                        .append(Uri.encode(stringStringEntry.getValue()))
                        .append("&");
            }
            // Drops the trailing '&'. With an empty but non-null params map it drops the lone '?',
            // leaving the URL unchanged.
            if (pb.length() > 0) {
                pb.deleteCharAt(pb.length() - 1);
            }
        }
        builder.url(url + pb.toString());
    }

    @Override
    public IDispatcher build() {
        // A null or empty savePath or fileName fails here, before any builder work.
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)) {
            throw new RuntimeException("文件存储路径或名称不能为空");
        }
        initBuilder();
        buildRequest();
        return new DownLoadDispatcher(savePath, fileName, builder.build());
    }

}
