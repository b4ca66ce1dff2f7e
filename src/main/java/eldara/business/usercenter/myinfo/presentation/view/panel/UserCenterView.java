/*
 * Display callbacks for the user center panel: user info, share data, an error, and hiding the
 * loading state.
 */
package eldara.business.usercenter.myinfo.presentation.view.panel;

import eldara.business.usercenter.myinfo.data.model.ShareDataResult;
import eldara.business.usercenter.myinfo.data.model.UserInfoResult;

public interface UserCenterView {

    void showUserInfo(UserInfoResult userInfo);

    void showShareData(ShareDataResult shareData);

    void showError(Exception e);

    void hideLoading();

}
