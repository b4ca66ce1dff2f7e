/*
 * One rank list on the book shop page: the column name, the listpage value and the books under
 * contents.
 */
package eldara.business.bookshop.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookShopRankEntity implements Serializable {
    @JSONField(name = "listpage")
    public String listPage;
    @JSONField(name = "column_name")
    public String columnName;
    @JSONField(name = "contents")
    public BookShopBookEntity[] bookShopBookEntities;
}
