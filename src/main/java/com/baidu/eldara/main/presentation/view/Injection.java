/*
 * Builds the data-to-domain object chains by hand. Each provide*Repository method returns a cached
 * repository if its weak reference still holds one. Otherwise it builds a new repository over a
 * cloud data source and a fresh RestApiImpl, then caches it weakly. The provide*Case methods
 * always create a new use case around the current repository, so use cases alive at the same time
 * share one repository.
 */
package com.baidu.eldara.main.presentation.view;

import com.baidu.eldara.data.net.RestApiImpl;
import com.baidu.eldara.data.repository.CheckNewUserRepository;
import com.baidu.eldara.data.repository.DeviceEnergySyncRepository;
import com.baidu.eldara.data.repository.MainRepository;
import com.baidu.eldara.data.repository.source.CheckNewUserCloudDataSource;
import com.baidu.eldara.data.repository.source.DeviceEnergySyncCloudDataSource;
import com.baidu.eldara.data.repository.source.MainCloudDataSource;
import com.baidu.eldara.domain.CheckNewUserCase;
import com.baidu.eldara.domain.DeviceEnergySyncCase;
import com.baidu.eldara.domain.PopCase;

import java.lang.ref.WeakReference;

import service.struct.executor.UseCaseHandler;

public class Injection {

    /**
     * Weak references let the cached repository be collected once no use case or other holder
     * keeps it strongly. The next provide call then builds a new one. The fields are public and
     * static, so any code can read or replace them.
     */
    public static WeakReference<MainRepository> mainRepositoryRef;
    public static WeakReference<DeviceEnergySyncRepository> deviceEnergySyncRepositoryRef;
    public static WeakReference<CheckNewUserRepository> checkNewUserRepositoryRef;

    public static MainRepository provideMainRepository() {
        // The null check on the reference covers the first call; get() returning null covers a
        // repository already collected.
        MainRepository repository = mainRepositoryRef == null ? null : mainRepositoryRef.get();
        if (repository == null) {
            // Each rebuild creates its own RestApiImpl, so clients are not shared between
            // repositories or across rebuilds.
            repository = new MainRepository(new MainCloudDataSource(new RestApiImpl()));
            mainRepositoryRef = new WeakReference<>(repository);
       }
        return repository;
    }

    public static DeviceEnergySyncRepository provideDeviceEnergySyncRepository() {
        DeviceEnergySyncRepository repository = deviceEnergySyncRepositoryRef == null ? null : deviceEnergySyncRepositoryRef.get();
        if (repository == null) {
            repository = new DeviceEnergySyncRepository(new DeviceEnergySyncCloudDataSource(new RestApiImpl()));
            deviceEnergySyncRepositoryRef = new WeakReference<>(repository);
        }
        return repository;
    }

    public static CheckNewUserRepository provideCheckNewUserRepository() {
        CheckNewUserRepository repository = checkNewUserRepositoryRef == null ? null : checkNewUserRepositoryRef.get();
        if (repository == null) {
            repository = new CheckNewUserRepository(new CheckNewUserCloudDataSource(new RestApiImpl()));
            checkNewUserRepositoryRef = new WeakReference<>(repository);
        }
        return repository;
    }

    /**
     * Example: two calls while the first PopCase is still referenced return two PopCase objects
     * holding the same MainRepository. After both are dropped and collected, the next call builds
     * a new chain.
     */
    public static PopCase providePopCase(){
        return new PopCase(provideMainRepository());
    }

    /**
     * Returns whatever UseCaseHandler.getInstance() gives; nothing is cached or built here.
     */
    public static UseCaseHandler provideUseCaseHandler(){
        return UseCaseHandler.getInstance();
    }

    public static DeviceEnergySyncCase provideDeviceEnergySyncCase() {
        return new DeviceEnergySyncCase(provideDeviceEnergySyncRepository());
    }

    public static CheckNewUserCase provideCheckNewUserCase() {
        return new CheckNewUserCase(provideCheckNewUserRepository());
    }

}
