/*
 * One column of the book shop page. Its books come from contents, and its note, type, name, id and
 * listpage value come from the matching JSON keys.
 */
package eldara.business.bookshop.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookShopModelEntity implements Serializable {
    @JSONField(name = "contents")
    public BookShopBookEntity[] bookShopBookEntities;
    @JSONField(name = "special_note")
    public String specialNote;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "column_name")
    public String columnName;
    @JSONField(name = "column_id")
    public String columnId;
    @JSONField(name = "listpage")
    public String listPage;
}
