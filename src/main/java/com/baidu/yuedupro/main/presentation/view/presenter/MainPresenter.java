/*
 * Presenter that runs three use cases through one shared UseCaseHandler and routes their results.
 * Pop loading reports back to the attached view. The device energy sync and the new-user check
 * only record a success flag in the "pro_sp_1" preferences and ignore errors. The view is held
 * until detachView clears it; after that, results of requests still running are dropped rather
 * than delivered.
 */
package com.baidu.yuedupro.main.presentation.view.presenter;

import com.baidu.eldara.domain.CheckNewUserCase;
import com.baidu.eldara.domain.DeviceEnergySyncCase;
import com.baidu.eldara.domain.PopCase;
import com.baidu.yuedupro.main.presentation.view.panel.MainView;

import component.toolkit.utils.SPUtils;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

public class MainPresenter {

    private MainView view;
    private UseCaseHandler useCaseHandler;
    private PopCase popCase;
    private DeviceEnergySyncCase deviceEnergySyncCase;
    private CheckNewUserCase checkNewUserCase;

    public MainPresenter(MainView view, UseCaseHandler useCaseHandler, PopCase popCase, DeviceEnergySyncCase deviceEnergySyncCase, CheckNewUserCase checkNewUserCase) {
        this.view = view;
        this.useCaseHandler = useCaseHandler;
        this.popCase = popCase;
        this.deviceEnergySyncCase = deviceEnergySyncCase;
        this.checkNewUserCase = checkNewUserCase;
    }

    /**
     * Wraps type and readTime in a request. It forwards the result model, or the exception, to the
     * view only if one is still attached.
     */
    public void loadPop(int type, String readTime) {
        PopCase.RequestValues req=new PopCase.RequestValues(type, readTime);
        useCaseHandler.execute(popCase,req ,  new UseCase.UseCaseCallback<PopCase.ResponseValue>() {
            @Override
            public void onSuccess(PopCase.ResponseValue res) {
                // The callback can arrive after detachView, so this check keeps results away from
                // a view that has gone.
                if (view != null) {
                    view.showPop(res.model);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.showError(e);
                }
            }
        });
    }

    public void syncDeviceEnergy() {
        useCaseHandler.execute(deviceEnergySyncCase, new DeviceEnergySyncCase.RequestValues(), new UseCase.UseCaseCallback<DeviceEnergySyncCase.ResponseValue>() {
            @Override
            public void onSuccess(DeviceEnergySyncCase.ResponseValue res) {
                // Marks the sync as done. A failed sync writes nothing here.
                SPUtils.getInstance("pro_sp_1").putBoolean("hasSynced", true);
            }

            // Errors are ignored: no flag is written and the view is not told.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    public void checkNewUser() {
        useCaseHandler.execute(checkNewUserCase, new CheckNewUserCase.RequestValues(), new UseCase.UseCaseCallback<CheckNewUserCase.ResponseValue>() {
            @Override
            public void onSuccess(CheckNewUserCase.ResponseValue res) {
                // Records under "checkNewUser" that the check succeeded. As with the sync, a
                // failure writes nothing.
                SPUtils.getInstance("pro_sp_1").putBoolean("checkNewUser", true);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Call this when the view goes away; later callbacks then skip the view instead of touching
     * it.
     */
    public void detachView() {
        view = null;
    }
}
