/*
 * Builds the catalogue feature's object graph: a repository over a cloud source over RestApiImpl,
 * a use case on top of it, and the shared UseCaseHandler instance.
 */
package eldara.business.bookdetail.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.bookdetail.data.net.RestApiImpl;
import eldara.business.bookdetail.data.repository.BookDetailRepository;
import eldara.business.bookdetail.data.repository.source.BookDetailCloudDataSource;
import eldara.business.bookdetail.domain.BookCatalogueCase;

/**
 *
 * 依赖注入
 */
public class Injection {
    /**
     * Held weakly, so the cached repository is reused only while something else, such as a live
     * BookCatalogueCase, still references it; after it is collected, getRepository builds a new
     * one.
     */
    public static WeakReference<BookDetailRepository> repositoryRef;

    public static BookDetailRepository getRepository() {
        BookDetailRepository repository = repositoryRef == null ? null : repositoryRef.get();
        if (repository == null) {
            repository = new BookDetailRepository(new BookDetailCloudDataSource(new RestApiImpl()));
            repositoryRef = new WeakReference<BookDetailRepository>(repository);
        }
        return repository;
    }

    public static BookCatalogueCase createBookCatalogueCase() {
        return new BookCatalogueCase(getRepository());
    }


    public static UseCaseHandler getUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }
}
