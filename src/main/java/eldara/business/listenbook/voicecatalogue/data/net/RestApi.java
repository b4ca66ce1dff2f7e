/*
 * Declares the asynchronous catalogue request: a document id goes in, and the result or the
 * failure comes back through the nested callback.
 */
package eldara.business.listenbook.voicecatalogue.data.net;

import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueResult;

/**
 *  目录相关接口
 */

public interface RestApi {

    void getVoiceCatalogue(String docId, GetVoiceCatalogueCallBack callBack);

    interface GetVoiceCatalogueCallBack {
        void onSuccess(VoiceCatalogueResult result);

        void onError(Exception e);
    }
}
