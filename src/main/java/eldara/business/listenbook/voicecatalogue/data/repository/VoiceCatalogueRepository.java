/*
 * Forwards each catalogue request unchanged to the data source given at construction, passing the
 * caller's callback straight through.
 */
package eldara.business.listenbook.voicecatalogue.data.repository;

/**
 *  听书目录仓库
 */

public class VoiceCatalogueRepository implements VoiceCatalogueDataSource {
    private VoiceCatalogueDataSource dataSource;

    public VoiceCatalogueRepository(VoiceCatalogueDataSource dataSource) {
        this.dataSource = dataSource;
    }
    @Override
    public void getVoiceCatalogue( String docId, GetVoiceCatalogueCallBack callBack) {
        dataSource.getVoiceCatalogue( docId, callBack);
    }
}
