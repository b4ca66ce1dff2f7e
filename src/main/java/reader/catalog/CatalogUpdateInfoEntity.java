/*
 * Novel completion and latest-chapter data, parsed by fastjson from the wangwen_info object when
 * the catalog response's publish type is "2".
 */
package reader.catalog;

import com.alibaba.fastjson.annotation.JSONField;

import service.net.model.BaseModel;

/**
 * 
 * 目录加载时返回的目录更新信息
 */
public class CatalogUpdateInfoEntity extends BaseModel {
    /**
     * Holds the name, size and update time of the latest chapter.
     */
    public class UpdateInfoEntity extends BaseModel {
        @JSONField(name = "lastchaptername")
        public String lastchaptername;
        @JSONField(name = "lastchaptersize")
        public long lastchaptersize;
        @JSONField(name = "lastupdatetime")
        public long lastupdatetime;
    }

    @JSONField(name = "is_full")
    public int isFull;                  // 全本是否完结
    @JSONField(name = "updateInfo")
    public UpdateInfoEntity updateInfoEntity;
}
