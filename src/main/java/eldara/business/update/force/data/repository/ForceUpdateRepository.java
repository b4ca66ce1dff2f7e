/*
 * Repository that adds no behavior of its own; each request goes straight to the wrapped data
 * source with the same callback, so results arrive unchanged.
 */
package eldara.business.update.force.data.repository;

/**
 * Description:
 *      将请求转交给所包装的数据源
 */

public class ForceUpdateRepository implements ForceUpdateDataSource {

    private final ForceUpdateDataSource dataSource;

    public ForceUpdateRepository(ForceUpdateDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void getForceUpdateInfo(GetForceUpdateInfoCallback callback) {
        dataSource.getForceUpdateInfo(callback);
    }
}
