/*
 * One channel as fastjson reads it, with chl_id filling channelId and chl_chname filling
 * channelName.
 */
package eldara.business.bookshop.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookChannelEntity implements Serializable {
    @JSONField(name = "chl_id")
    public String channelId;
    @JSONField(name = "chl_chname")
    public String channelName;
}
