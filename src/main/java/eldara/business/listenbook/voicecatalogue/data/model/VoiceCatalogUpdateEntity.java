/*
 * Holds catalogue update data parsed by fastjson: the is_full flag plus a nested block with the
 * last update time, last chapter name and last chapter size.
 */
package eldara.business.listenbook.voicecatalogue.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 *  听书目录更新信息
 */

public class VoiceCatalogUpdateEntity implements Serializable {
    @JSONField(name = "is_full")
    public int isFull;
    @JSONField(name = "updateInfo")
    public UpdateInfo updateInfo;

    public class UpdateInfo implements Serializable {
        @JSONField(name = "lastupdatetime")
        public long lastUpdateTime;
        @JSONField(name = "lastchaptername")
        public String lastChapterName;
        @JSONField(name = "lastchaptersize")
        public String lastChapterSize;
    }
}
