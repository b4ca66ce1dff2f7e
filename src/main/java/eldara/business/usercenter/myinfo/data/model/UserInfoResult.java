/*
 * Wraps the parsed user info. RestApiImpl sets the field directly after parsing.
 */
package eldara.business.usercenter.myinfo.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfoResult implements Serializable {
    @JSONField(name="data")
    public UserInfoEntity userInfoEntity;
}
