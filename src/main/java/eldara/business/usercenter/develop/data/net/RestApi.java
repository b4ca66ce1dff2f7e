/*
 * Network contract for clearing a uid and/or cuid, answering through a success-or-failure
 * callback.
 */
package eldara.business.usercenter.develop.data.net;

public interface RestApi {

    void clearUserInfo(boolean clearUid, boolean clearCuid, ClearPopUserInfoCallback callback);

    public interface ClearPopUserInfoCallback {

        void onSuccess(String resp);

        void onFail(Exception e);
    }
}
