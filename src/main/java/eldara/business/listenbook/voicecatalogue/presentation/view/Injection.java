/*
 * Builds the catalogue feature's collaborators: a repository backed by a cloud data source over
 * RestApiImpl, a new use case on each call, and the shared UseCaseHandler.
 */
package eldara.business.listenbook.voicecatalogue.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.listenbook.voicecatalogue.data.net.RestApiImpl;
import eldara.business.listenbook.voicecatalogue.data.repository.VoiceCatalogueRepository;
import eldara.business.listenbook.voicecatalogue.data.repository.source.VoiceCatalogueCloudDataSource;
import eldara.business.listenbook.voicecatalogue.domain.VoiceCatalogueCase;

public class Injection {

    /**
     * Held weakly, so one repository is reused while something else still references it and is
     * rebuilt once it has been collected.
     */
    public static WeakReference<VoiceCatalogueRepository> repositoryRef;

    public static VoiceCatalogueRepository getRepository() {
        VoiceCatalogueRepository repository = repositoryRef == null ? null : repositoryRef.get();
        if (repository == null) {
            repository = new VoiceCatalogueRepository(
                    new VoiceCatalogueCloudDataSource(new RestApiImpl()));
            repositoryRef = new WeakReference<>(repository);
        }
        return repository;
    }

    /**
     * 创建UseCase对象
     *
     * @return VoiceCatalogueCase对象
     */
    public static VoiceCatalogueCase createUseCase() {
        // Each call makes a new use case, but all of them share whatever repository getRepository
        // returns at that moment.
        return new VoiceCatalogueCase(getRepository());
    }

    /**
     * 获取UseCaseHandler对象
     *
     * @return UseCaseHandler对象
     */
    public static UseCaseHandler getUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }
}
