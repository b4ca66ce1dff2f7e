/*
 * Builds the player's data and domain objects on demand: getRepository wires a cloud data source
 * over a REST client into a repository, getListenBookCase wraps that repository in a fresh use
 * case each call, and getUseCaseHandler returns the shared handler instance.
 */
package eldara.business.listenbook.player.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.listenbook.player.data.net.RestApiImpl;
import eldara.business.listenbook.player.data.repository.ListenBookRepository;
import eldara.business.listenbook.player.data.repository.source.ListenBookCloudDataSource;
import eldara.business.listenbook.player.domain.ListenBookCase;

public class Injection {

    /**
     * Held weakly, so the repository can be collected once no caller keeps it; the next
     * getRepository call then builds a new one.
     */
    public static WeakReference<ListenBookRepository> repositoryRef;

    public static ListenBookRepository getRepository() {
        ListenBookRepository repository = repositoryRef == null ? null : repositoryRef.get();
        if (repository == null) {
            repository = new ListenBookRepository(new ListenBookCloudDataSource(new RestApiImpl()));
            repositoryRef = new WeakReference<>(repository);
        }

        return repository;
    }

    public static ListenBookCase getListenBookCase() {
        return new ListenBookCase(getRepository());
    }

    public static UseCaseHandler getUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }
}
