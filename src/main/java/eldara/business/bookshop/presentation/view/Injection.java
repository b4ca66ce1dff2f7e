/*
 * Builds the book shop use cases and supplies their shared dependencies. getRepository caches one
 * repository, made of a cloud source over RestApiImpl plus a local source, behind a weak
 * reference. Each create method hands that repository to a new use case.
 */
package eldara.business.bookshop.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.bookshop.data.net.RestApiImpl;
import eldara.business.bookshop.data.repository.BookShopRepository;
import eldara.business.bookshop.data.repository.source.BookShopCloudDataSource;
import eldara.business.bookshop.data.repository.source.BookShopLocalDataSource;
import eldara.business.bookshop.domain.BookShopCase;
import eldara.business.bookshop.domain.BookShopChannelCase;
import eldara.business.bookshop.domain.ChangeLikeBookCase;

public class Injection {

    public static WeakReference<BookShopRepository> repositoryRef;

    public static BookShopRepository getRepository(){
        // The weak reference lets the repository be collected once nothing else holds it, and the
        // next call then builds a fresh one. Two use cases therefore share a repository only while
        // it is still strongly reachable.
        BookShopRepository repository = repositoryRef == null ? null : repositoryRef.get();
        if(repository == null){
            repository = new BookShopRepository(
                    new BookShopCloudDataSource(new RestApiImpl()),new BookShopLocalDataSource()
            );
            repositoryRef = new WeakReference<BookShopRepository>(repository);
        }
        return repository;
    }

    public static BookShopCase createBookShopCase(){
        return new BookShopCase(getRepository());
    }

    public static ChangeLikeBookCase createChangeLikeBookCase(){ return new ChangeLikeBookCase(getRepository());}

    public static BookShopChannelCase createBookShopChannelCase(){return new BookShopChannelCase(getRepository());}

    public static UseCaseHandler getUseCaseHandler(){
        return UseCaseHandler.getInstance();
    }
}
