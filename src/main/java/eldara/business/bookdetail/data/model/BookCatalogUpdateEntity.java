/*
 * Maps the update part of a catalog response for fastjson: a full flag and a nested block with the
 * last chapter's name, update time and size, each bound from its annotated JSON key.
 */
package eldara.business.bookdetail.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookCatalogUpdateEntity implements Serializable {

    @JSONField(name = "is_full")
    public int isFull;

    @JSONField(name = "updateInfo")
    public UpdateInfo updateInfo;

    public class UpdateInfo implements Serializable {
        @JSONField(name = "lastchaptername")
        public String lastChapterName;
        @JSONField(name = "lastupdatetime")
        public long lastUpdateTime;
        @JSONField(name = "lastchaptersize")
        public String lastChapterSize;
    }

}
