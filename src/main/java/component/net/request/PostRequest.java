/*
 * POST builder that sends params as a form-encoded body; with no params the form body is empty but
 * is still posted.
 */
package component.net.request;

import java.util.Map;

import okhttp3.FormBody;

public class PostRequest extends BaseRequest<PostRequest> {

    @Override
    public void buildRequest() {
        // Runs after initBuilder, so builder already exists; a missing url fails here, at build
        // time.
        if (url == null) {
            throw new RuntimeException("请求路径不能为空");
        }
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                bodyBuilder.add(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        FormBody formBody = bodyBuilder.build();
        builder.url(url).post(formBody);
    }
}
