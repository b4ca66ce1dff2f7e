/*
 * Result of a column swap, holding the data object's contents array parsed as books.
 */
package eldara.business.bookshop.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookShopLikeResult implements Serializable {
    @JSONField(name = "contents")
    public BookShopBookEntity[] bookShopBookEntities;
}
