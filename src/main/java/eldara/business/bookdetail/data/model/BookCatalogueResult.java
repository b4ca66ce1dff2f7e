/*
 * Top-level catalog response for fastjson: update info under wangwen_info, several integer flags,
 * and the chapter array nested under bdjson.catalogs.
 */
package eldara.business.bookdetail.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookCatalogueResult implements Serializable{
    @JSONField(name = "wangwen_info")
    public BookCatalogUpdateEntity bookCatalogUpdateEntity;

    @JSONField(name = "read_whole")
    public int readWhole;

    @JSONField(name = "has_paid")
    public int bookHasPaid;

    @JSONField(name = "strategy_type")
    public int strategyType;

    @JSONField(name = "publish_type")
    public int publishType;

    @JSONField(name = "bdjson")
    public BookBdJson bookBdJson;

    /**
     * Only wraps the catalogs array, which stays null when that key is absent.
     */
    public static class BookBdJson implements Serializable{
        @JSONField(name = "catalogs")
        public BookCatalogueEntity[] bookCatalogueEntityList;
    }


}
