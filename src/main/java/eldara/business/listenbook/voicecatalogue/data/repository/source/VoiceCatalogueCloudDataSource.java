/*
 * Adapts the REST client to the data source contract: each request goes to RestApi, and its result
 * or error is relayed to the caller's callback, because the two callback interfaces share a shape
 * but are separate types.
 */
package eldara.business.listenbook.voicecatalogue.data.repository.source;

import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueResult;
import eldara.business.listenbook.voicecatalogue.data.net.RestApi;
import eldara.business.listenbook.voicecatalogue.data.repository.VoiceCatalogueDataSource;

/**
 *  听书目录系统云端数据源
 */

public class VoiceCatalogueCloudDataSource  implements VoiceCatalogueDataSource {

    private RestApi restApi;

    public VoiceCatalogueCloudDataSource(RestApi restApi) {
        this.restApi = restApi;
    }
    @Override
    public void getVoiceCatalogue(String docId, final GetVoiceCatalogueCallBack callback) {
        // A new adapter is made per call, so concurrent requests keep their own callbacks.
        restApi.getVoiceCatalogue(docId, new RestApi.GetVoiceCatalogueCallBack() {
            @Override
            public void onSuccess(VoiceCatalogueResult catalogueResult) {
                callback.onSuccess(catalogueResult);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }
}
