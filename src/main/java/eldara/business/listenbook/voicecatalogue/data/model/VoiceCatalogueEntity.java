/*
 * One catalogue entry mapped from JSON: its title, level, link and paid flag, each bound to the
 * key named in its annotation.
 */
package eldara.business.listenbook.voicecatalogue.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 *  听书目录信息
 */

public class VoiceCatalogueEntity implements Serializable {

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "level")
    public String level;

    @JSONField(name = "href")
    public String href;

    @JSONField(name = "has_paid")
    public int hasPaid;
}
