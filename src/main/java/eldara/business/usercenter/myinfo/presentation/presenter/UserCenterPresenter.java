/*
 * Connects the user-center view to its two use cases. Each load method runs a use case through the
 * UseCaseHandler and forwards the outcome to the view. The view reference is shared state that
 * release() clears. Every callback checks it first, so answers arriving after release are dropped
 * instead of touching a detached view.
 */
package eldara.business.usercenter.myinfo.presentation.presenter;

import service.struct.executor.UseCase;
import service.struct.executor.UseCaseHandler;

import eldara.business.usercenter.myinfo.domain.ShareDataCase;
import eldara.business.usercenter.myinfo.domain.UserCenterCase;
import eldara.business.usercenter.myinfo.presentation.view.panel.UserCenterView;

/**
 * 用户信息业务加载类
 */

public class UserCenterPresenter {

    private UserCenterCase userCenterCase;

    private UserCenterView view;

    private UseCaseHandler useCaseHandler;

    private ShareDataCase shareDataCase;

    public UserCenterPresenter(UserCenterView profileView, UseCaseHandler handler, UserCenterCase userCenterCase, ShareDataCase shareDataCase) {
        view = profileView;
        useCaseHandler = handler;
        this.userCenterCase = userCenterCase;
        this.shareDataCase = shareDataCase;
    }


    public void loadUserInfo() {
        useCaseHandler.execute(userCenterCase, new UserCenterCase.RequestValues(), new UseCase.UseCaseCallback<UserCenterCase.ResponseValue>() {
            @Override
            public void onSuccess(UserCenterCase.ResponseValue responseValue) {
                // The view is null when release() ran before the answer arrived.
                if (view != null) {
                    view.showUserInfo(responseValue.result);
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


    public void loadShareData() {
        useCaseHandler.execute(shareDataCase, new ShareDataCase.RequestValues(), new UseCase.UseCaseCallback<ShareDataCase.ResponseValue>() {
            @Override
            public void onSuccess(ShareDataCase.ResponseValue responseValue) {
                if (view != null) {
                    view.showShareData(responseValue.result);
                }
            }

            @Override
            public void onError(Exception e) {
                // A share-data failure only asks the view to hide its loading state; it is not
                // passed to showError.
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Called from the fragment's onDetach; after this, pending callbacks see a null view and do
     * nothing.
     */
    public void release() {
        view = null;
        userCenterCase = null;
    }
}
