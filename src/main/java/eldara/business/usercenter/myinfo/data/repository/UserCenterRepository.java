/*
 * Repository for user info. getUserInfo delegates straight to the wrapped data source, which must
 * be non-null by the time it is called.
 */
package eldara.business.usercenter.myinfo.data.repository;

public class UserCenterRepository implements UserCenterDataSource {
    private UserCenterDataSource dataSource;

    public UserCenterRepository(UserCenterDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void getUserInfo(GetUserInfoCallback callback) {
        this.dataSource.getUserInfo(callback);
    }
}
