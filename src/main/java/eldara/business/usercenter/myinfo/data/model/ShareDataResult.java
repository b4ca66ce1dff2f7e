/*
 * Parsed share payload. Fastjson fills dataEntities from the share_list array inside the
 * response's data.model object.
 */
package eldara.business.usercenter.myinfo.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import uniform.ydcustom.base.entity.SharePSDataEntity;

public class ShareDataResult implements Serializable {
    @JSONField(name="share_list")
    public List<SharePSDataEntity> dataEntities;
}
