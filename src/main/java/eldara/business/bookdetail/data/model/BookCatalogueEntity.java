/*
 * One catalog entry bound by fastjson; hasPlay has no annotation, so it binds under its own name
 * or stays false.
 */
package eldara.business.bookdetail.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookCatalogueEntity implements Serializable{
    @JSONField(name = "level")
    public String  level;

    @JSONField(name = "has_paid")
    public int hasPaid;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "href")
    public String href;

    public boolean hasPlay;
}
