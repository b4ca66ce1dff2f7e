/*
 * Holds the user name of the person a second-level reply answers.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ThoughtReplyToEntity extends BaseEntity implements Serializable {
    @JSONField(name = "uname")
    public String mSubReplyToUserName;
}
