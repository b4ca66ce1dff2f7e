/*
 * User info fields parsed by fastjson. Each JSON key maps to an int, so readCoin holds the value
 * of remain.
 */
package eldara.business.usercenter.myinfo.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    @JSONField(name="energy")
    public int energy;
    @JSONField(name="remain")
    public int readCoin;
    @JSONField(name="sum_readtime")
    public int sumReadTime;
}
