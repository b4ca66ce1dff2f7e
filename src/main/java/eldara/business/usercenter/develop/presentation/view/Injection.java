/*
 * Provides the develop screen's dependencies: a DevelopCase built on a shared DevelopRepository,
 * and the UseCaseHandler singleton.
 */
package eldara.business.usercenter.develop.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.usercenter.develop.data.net.RestApiImpl;
import eldara.business.usercenter.develop.data.repository.DevelopRepository;
import eldara.business.usercenter.develop.data.repository.source.DevelopCloudDataSource;
import eldara.business.usercenter.develop.domain.DevelopCase;

public class Injection {
    /**
     * Weak reference, so the cached repository does not outlive all its users. It stays null until
     * the first getRepository call.
     */
    public static WeakReference<DevelopRepository> repositoryRef;

    // Reuses the cached repository, creating a new one once it has been collected
    public static DevelopRepository getRepository() {
        DevelopRepository repository = repositoryRef == null ? null : repositoryRef.get();
        if (repository == null) {
            repository = new DevelopRepository(new DevelopCloudDataSource(new RestApiImpl()));
            repositoryRef = new WeakReference<>(repository);
        }
        return repository;
    }

    /**
     * Each call creates a new DevelopCase. Cases created while the repository is still reachable
     * share that same repository.
     */
    public static DevelopCase provideDevelopCase() {
        return new DevelopCase(getRepository());
    }

    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }
}
