package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import service.net.model.BaseModel;

/**
 * Reply of user/readtime: data.time is the user's reading time as a decimal string.
 */
public class WelcomeTime extends BaseModel<WelcomeTime> implements Serializable {
    @JSONField(name = "time")
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
