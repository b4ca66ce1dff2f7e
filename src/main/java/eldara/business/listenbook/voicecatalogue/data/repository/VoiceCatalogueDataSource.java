/*
 * Contract for any source of a book's catalogue: the request takes a document id and answers
 * asynchronously through the nested callback.
 */
package eldara.business.listenbook.voicecatalogue.data.repository;

import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueResult;

/**
 *  听书目录资源
 */

public interface VoiceCatalogueDataSource {
    void getVoiceCatalogue( String docId, GetVoiceCatalogueCallBack callBack);

    interface GetVoiceCatalogueCallBack {
        void onSuccess(VoiceCatalogueResult catalogueResult);

        void onError(Exception e);
    }

}
