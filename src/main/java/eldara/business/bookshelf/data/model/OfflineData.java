/*
 * JSON model for the cloud bookshelf listing. The book_info array binds to a list of offline
 * books, which fetchCloudBooks hands to its callback after unwrapping the response envelope.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import service.net.model.BaseModel;

public class OfflineData extends BaseModel<OfflineData> implements Serializable {
    @JSONField(name = "book_info")
    private List<OfflineBook> list;

    public List<OfflineBook> getList() {
        return list;
    }

    public void setList(List<OfflineBook> list) {
        this.list = list;
    }
}
