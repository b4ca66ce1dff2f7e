/*
 * JSON model for the timerules response, mapping four integer keys and a list of rule strings onto
 * private fields with plain getters and setters. getTimeRules passes the parsed object to its
 * callback as it arrives, so these values reach callers unchanged. A key missing from the JSON
 * leaves its int field at the Java default of 0 and the list null.
 */
package eldara.business.bookshelf.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import service.net.model.BaseModel;

public class TimeData extends BaseModel<TimeData> implements Serializable {
    @JSONField(name = "left_min")
    private int leftMin;
    @JSONField(name = "amass_min")
    private int amassMin;
    @JSONField(name = "days")
    private int days;
    @JSONField(name = "defeat_friend")
    private int defeatFriend;
    @JSONField(name = "time_rules")
    private List<String> timeRules;

    public int getLeftMin() {
        return leftMin;
    }

    public void setLeftMin(int leftMin) {
        this.leftMin = leftMin;
    }

    public int getAmassMin() {
        return amassMin;
    }

    public void setAmassMin(int amassMin) {
        this.amassMin = amassMin;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getDefeatFriend() {
        return defeatFriend;
    }

    public void setDefeatFriend(int defeatFriend) {
        this.defeatFriend = defeatFriend;
    }

    public List<String> getTimeRules() {
        return timeRules;
    }

    public void setTimeRules(List<String> timeRules) {
        this.timeRules = timeRules;
    }
}
