/*
 * JSON model for the bookshelf activity response: the t value as a long, and the activity_info
 * object that getOperation turns into a welcome book.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import service.net.model.BaseModel;

public class OperationData extends BaseModel<OperationData> implements Serializable {
    @JSONField(name = "t")
    public long timeStamp;
    @JSONField(name = "activity_info")
    public OperationInfo activityInfo;
}
