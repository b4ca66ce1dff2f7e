/*
 * Hands out the force-update collaborators: a repository over the cloud data source, a fresh use
 * case on each call, and the shared UseCaseHandler.
 */
package eldara.business.update.force.presentation.view;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

import eldara.business.update.force.data.net.RestApiImpl;
import eldara.business.update.force.data.repository.ForceUpdateDataSource;
import eldara.business.update.force.data.repository.ForceUpdateRepository;
import eldara.business.update.force.data.repository.source.ForceUpdateCloudDataSource;
import eldara.business.update.force.domain.GetForceUpdateInfoResult;

/**
 * 提供强制更新模块的数据源、UseCase 和执行者
 */

public class Injection {


    /**
     * Held weakly, so the repository is reused only while something else still holds it strongly,
     * such as a use case in flight; once collected it is rebuilt.
     */
    public static WeakReference<ForceUpdateRepository> repository;



    /**
     * 任务数据源, 以弱引用缓存
     */
    public static ForceUpdateDataSource provideDataSource(){
        // A cleared reference and one never set both lead to building a new chain backed by
        // RestApiImpl.
        ForceUpdateRepository repo = repository == null ? null : repository.get();
        if(repo == null) {
            repo = new ForceUpdateRepository(new ForceUpdateCloudDataSource(new RestApiImpl()));
            repository = new WeakReference<ForceUpdateRepository>(repo);
        }
        return repo;
    }







    /**
     * 获取强制更新信息的 UseCase
     */
    public static GetForceUpdateInfoResult provideGetForceUpdateInfoUseCase(){
        return new GetForceUpdateInfoResult(provideDataSource());
    }


    /**
     * 用于 presenter 调用 UseCase 的执行者
     */
    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }

}
