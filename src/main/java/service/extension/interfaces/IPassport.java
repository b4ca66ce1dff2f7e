/*
 * Declares the account service under the key "passport": login state and actions, user details,
 * and callbacks for login results and photo URL lookup.
 */
package service.extension.interfaces;

public interface IPassport {

    static final String SERVICE_IMPL_PASSPORT = "passport";

    boolean isLogin();

    void login();

    void login(LoginCallBack callback);

    void gotoAccountManagerPage();

    void logout();

    String getName();

    /**
     * The photo URL comes back through the callback rather than as a return value.
     */
    void getPhotoUrl(GetUserPhotoCallBack callback);

    String getPhone();

    String getEmail();

    String getBduss();

    String getUid();

    String getUserName();

    public interface LoginCallBack {
        void onLoginFail(int resultCode, String resultMsg);

        void onLoginSuccess();
    }

    public interface GetUserPhotoCallBack{
        void onGetUserPhotoSuccess(String photourl);

        void onGetUserPhotoFail(String msg);

    }
}
