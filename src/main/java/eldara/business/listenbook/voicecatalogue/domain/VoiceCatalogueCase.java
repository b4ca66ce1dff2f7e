/*
 * Domain use case for loading a book's catalogue: onExecute takes the document id from
 * RequestValues, asks the repository, and wraps a successful result in ResponseValue for the
 * callback that the UseCase base class supplies; errors pass through unchanged.
 */
package eldara.business.listenbook.voicecatalogue.domain;

import service.struct.executor.UseCase;

import eldara.business.listenbook.voicecatalogue.data.model.VoiceCatalogueResult;
import eldara.business.listenbook.voicecatalogue.data.repository.VoiceCatalogueDataSource;
import eldara.business.listenbook.voicecatalogue.data.repository.VoiceCatalogueRepository;

/**
 *  听书目录业务
 */

public class VoiceCatalogueCase extends UseCase<VoiceCatalogueCase.RequestValues, VoiceCatalogueCase.ResponseValue> {
    private VoiceCatalogueRepository repository;

    public VoiceCatalogueCase(VoiceCatalogueRepository repository) {
        this.repository = repository;
    }

    @Override
    protected void onExecute(RequestValues requestValues) {
        // getCallback is read when the repository answers, not when the request starts, so
        // whichever callback the base class holds at that moment receives the result.
        repository.getVoiceCatalogue(requestValues.docId, new VoiceCatalogueDataSource.GetVoiceCatalogueCallBack() {
            @Override
            public void onSuccess(VoiceCatalogueResult catalogueResult) {
                getCallback().onSuccess(new ResponseValue(catalogueResult));
            }

            @Override
            public void onError(Exception e) {
                getCallback().onError(e);
            }
        });
    }

    /**
     * Carries only the document id; a null or empty id leads to a request without doc_id.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        public String docId;
        public RequestValues (String docId) {
            this.docId = docId;
        }
    }

    public static final  class ResponseValue implements UseCase.ResponseValue {
        public VoiceCatalogueResult result;
        public ResponseValue(VoiceCatalogueResult result) {
            this.result = result;
        }
    }
}
