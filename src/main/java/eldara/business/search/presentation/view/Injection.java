/*
 * Supplies the search feature's dependencies: one SearchRepository backed by the cloud data source
 * and REST API, new suggest cases built on it, and the shared UseCaseHandler instance.
 */
package eldara.business.search.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.search.data.net.RestApiImpl;
import eldara.business.search.data.repository.SearchRepository;
import eldara.business.search.data.repository.source.SearchCloudDataSource;
import eldara.business.search.domain.SearchSuggestCase;

/**
 * 用来做依赖注入
 */
public class Injection {

    /**
     * Held weakly, so the repository is shared only while something else still references it.
     * After it is collected, the next call builds a new one.
     */
    public static WeakReference<SearchRepository> repositoryRef;

    public static SearchRepository getRepository() {

        // A null reference means nothing has been built yet; a cleared referent means the
        // repository was collected. Either case falls through to a fresh build.
        SearchRepository repository = repositoryRef == null ? null : repositoryRef.get();
        if (repository == null) {
            repository = new SearchRepository(new SearchCloudDataSource(new RestApiImpl()));
            repositoryRef = new WeakReference<>(repository);
        }

        return repository;
    }

    public static SearchSuggestCase createSuggestCase() {
        return new SearchSuggestCase(getRepository());
    }

    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }
}
