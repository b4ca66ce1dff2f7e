/*
 * Forwards each clear request unchanged to the DevelopDataSource given at construction. Results
 * reach the caller's callback straight from that source.
 */
package eldara.business.usercenter.develop.data.repository;

/**
 * 持有 data 层真正实现类
 */

public class DevelopRepository implements DevelopDataSource {

    private DevelopDataSource dataSource;

    public DevelopRepository(DevelopDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void clearUserInfo(boolean clearUid, boolean clearCuid, ClearInfoCallback callback) {
        dataSource.clearUserInfo(clearUid, clearCuid, callback);
    }

}
