/*
 * Builds the user-center object graph by hand. Each repository is cached behind a static
 * WeakReference, so callers share one instance while something still holds it strongly. Once it
 * has been collected, a fresh repository is built with its own cloud data source and RestApiImpl.
 * Use cases are new on every call but wrap the cached repository, and the handler comes from
 * UseCaseHandler's singleton.
 */
package eldara.business.usercenter.myinfo.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.usercenter.myinfo.data.net.RestApiImpl;
import eldara.business.usercenter.myinfo.data.repository.ShareDataRepository;
import eldara.business.usercenter.myinfo.data.repository.UserCenterRepository;
import eldara.business.usercenter.myinfo.data.repository.source.ShareDataCloudDataSource;
import eldara.business.usercenter.myinfo.data.repository.source.UserCenterCloudDataSource;
import eldara.business.usercenter.myinfo.domain.ShareDataCase;
import eldara.business.usercenter.myinfo.domain.UserCenterCase;

/**
 * 提供数据仓库与用例的地方
 */

public class Injection {

    public static WeakReference<UserCenterRepository> userCenterRepositoryRef;

    public static WeakReference<ShareDataRepository> shareDataRepositoryRef;

    public static UserCenterRepository provideUserCenterRepository() {
        // A null reference on the first call and a cleared one after collection are treated alike,
        // and both lead to a rebuild.
        UserCenterRepository repository = userCenterRepositoryRef == null ? null : userCenterRepositoryRef.get();
        if (repository == null) {
            repository = new UserCenterRepository(new UserCenterCloudDataSource(new RestApiImpl()));
            // Only a weak reference is kept, so the returned repository lives only as long as a
            // caller, such as a use case, holds it.
            userCenterRepositoryRef = new WeakReference<>(repository);
        }
        return repository;
    }

    public static ShareDataRepository provideShareDataRepository() {
        ShareDataRepository repository = shareDataRepositoryRef == null ? null : shareDataRepositoryRef.get();
        if (repository == null) {
            repository = new ShareDataRepository(new ShareDataCloudDataSource(new RestApiImpl()));
            shareDataRepositoryRef = new WeakReference<>(repository);
        }
        return repository;
    }

    public static UserCenterCase provideUserCenterCase() {
        return new UserCenterCase(provideUserCenterRepository());
    }

    public static ShareDataCase provideShareDataCase() {
        return new ShareDataCase(provideShareDataRepository());
    }

    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }

}
