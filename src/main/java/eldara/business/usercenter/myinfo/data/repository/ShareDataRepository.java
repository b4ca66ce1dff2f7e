/*
 * Repository for share data. It forwards each request to the data source given at construction and
 * passes the callback through unchanged.
 */
package eldara.business.usercenter.myinfo.data.repository;

public class ShareDataRepository implements ShareDataSource {
    private ShareDataSource dataSource;

    public ShareDataRepository(ShareDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void getShareData(GetShareDataCallback callback) {
        this.dataSource.getShareData(callback);
    }
}
