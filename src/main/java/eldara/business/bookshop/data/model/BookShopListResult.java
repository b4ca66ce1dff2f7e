/*
 * Book shop page parsed from the columns endpoint's data object. Its channel, columns and rank
 * keys fill the channel string, the column entries and the rank lists.
 */
package eldara.business.bookshop.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookShopListResult implements Serializable {
    @JSONField(name = "channel")
    public String channel;
    @JSONField(name = "columns")
    public BookShopModelEntity[] bookShopModelEntities;
    @JSONField(name = "rank")
    public BookShopRankEntity[] bookShopRankEntities;
}
