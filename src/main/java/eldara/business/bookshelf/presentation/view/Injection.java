/*
 * Builds the bookshelf data repository and hands out use cases that are bound to it, along with
 * the shared use case handler, for the screens to use. Every use case getter goes through
 * getRepository(), so all use cases created while the repository is still reachable share one
 * BookShelfRepository. A weak reference holds that repository, so it lasts only while some caller
 * keeps a strong reference to it. After it is collected, the next call builds a fresh one.
 */
package eldara.business.bookshelf.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.bookshelf.data.net.RestApiImpl;
import eldara.business.bookshelf.data.repository.BookShelfRepository;
import eldara.business.bookshelf.data.repository.source.BookShelfCloudDataSource;
import eldara.business.bookshelf.data.repository.source.BookShelfNativeDataSource;
import eldara.business.bookshelf.domain.AddToTaskCase;
import eldara.business.bookshelf.domain.GetOfflineBookCase;
import eldara.business.bookshelf.domain.GetOperatorBookCase;
import eldara.business.bookshelf.domain.GetTimeCase;
import eldara.business.bookshelf.domain.GetUpdateBookCase;
import eldara.business.bookshelf.domain.GetWelcomeBookCase;
import eldara.business.bookshelf.domain.GetWelcomeTimeCase;
import eldara.business.bookshelf.domain.GetWrapperBooksCase;

public class Injection {
    /**
     * Shared, publicly writable cache slot. It is null until the first getRepository() call, and
     * its referent can be cleared by the garbage collector at any time.
     */
    public static WeakReference<BookShelfRepository> repositoryRef;

    public static BookShelfRepository getRepository() {
        // Treats a missing reference and a collected referent alike. For example, after GC clears
        // the referent, get() returns null and a new repository is built below.
        BookShelfRepository repository = null == repositoryRef ? null : repositoryRef.get();
        if (null == repository) {
            // The cloud source and the native source each get their own RestApiImpl instance.
            repository = new BookShelfRepository(new BookShelfCloudDataSource(new RestApiImpl()),
                            new BookShelfNativeDataSource(new RestApiImpl()));
            // Only a weak reference is stored, so the local variable returned below is what keeps
            // this instance alive for the caller.
            repositoryRef = new WeakReference<BookShelfRepository>(repository);
        }
        return repository;
    }

    /**
     * Each getter returns a new use case on every call; only the repository inside it may be
     * shared.
     */
    public static GetWelcomeBookCase getWelcomeBookCase() {
        return new GetWelcomeBookCase(getRepository());
    }

    public static GetUpdateBookCase getUpdateBookCase() {
        return new GetUpdateBookCase(getRepository());
    }

    public static GetOfflineBookCase getOfflineBookCase() {
        return new GetOfflineBookCase(getRepository());
    }

    public static AddToTaskCase getAddToTaskCase() {
        return new AddToTaskCase(getRepository());
    }

    public static GetTimeCase getTimeCase() {
        return new GetTimeCase(getRepository());
    }

    public static GetWelcomeTimeCase getWelcomeTimeCase() {
        return new GetWelcomeTimeCase(getRepository());
    }

    public static GetWrapperBooksCase getWrapperBooksCase() {
        return new GetWrapperBooksCase(getRepository());
    }

    public static GetOperatorBookCase getOperatorBookCase() {
        return new GetOperatorBookCase(getRepository());
    }

    /**
     * Unlike the use cases, the handler comes from UseCaseHandler's own singleton rather than
     * being created here.
     */
    public static UseCaseHandler getUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }
}
