/*
 * Data-layer contract for clearing uid and cuid, with results delivered asynchronously to a
 * callback.
 */
package eldara.business.usercenter.develop.data.repository;

/**
 * 开发者数据源
 */

public interface DevelopDataSource {
    /**
     * 清理用户基层数据
     */
    void clearUserInfo(boolean clearUid, boolean clearCuid, ClearInfoCallback callback);

    interface ClearInfoCallback {
        void onSuccess(String message);

        void onFail(Exception e);
    }
}
