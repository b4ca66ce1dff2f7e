/*
 * Book-level catalogue data that RestApiImpl parses from the response's data object: identity,
 * covers, author and summary, integer flags, update info nested as VoiceCatalogUpdateEntity, and
 * the chapter list under bdjson.
 */
package eldara.business.listenbook.voicecatalogue.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 *  听书播放目录信息
 */

public class VoiceCatalogueResult implements Serializable {
    @JSONField(name = "ebook_id")
    public String docId;

    @JSONField(name = "title")
    public String bookName;

    @JSONField(name = "cover_url")
    public String smallCoverUrl;

    @JSONField(name = "big_cover_url")
    public String bigCoverUrl;

    @JSONField(name = "book_version")
    public String bookVersion;

    @JSONField(name = "author")
    public String author;

    @JSONField(name = "summary")
    public String summary;

    @JSONField(name = "strategy_type")
    public int strategyType;

    @JSONField(name = "read_whole")
    public int readWhole;

    @JSONField(name = "has_paid")
    public int bookHasPaid;

    @JSONField(name = "publish_type")
    public int publishType;

    /**
     * The JSON key wangwen_info is mapped to the update entity, so renaming the field does not
     * change parsing.
     */
    @JSONField(name = "wangwen_info")
    public VoiceCatalogUpdateEntity bookCatalogUpdateEntity;

    @JSONField(name = "bdjson")
    public BookBdJson bookBdJson;

    @JSONField(name = "read_time")
    public String readTime;

    @JSONField(name = "process")
    public String process;


    public static class BookBdJson implements Serializable {
        /**
         * Entries come from the catalogs key; the array stays null when the response has no such
         * key.
         */
        @JSONField(name = "catalogs")
        public VoiceCatalogueEntity[] bookCatalogueEntityList;
    }
}
