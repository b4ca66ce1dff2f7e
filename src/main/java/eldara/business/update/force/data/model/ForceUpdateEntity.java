/*
 * Serializable holder for update information parsed from JSON; each public field is filled from
 * the snake-case key named in its JSONField annotation, such as ver_start into verStart.
 */
package eldara.business.update.force.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ForceUpdateEntity implements Serializable {

    @JSONField(name = "ver_start")
    public String verStart;

    @JSONField(name = "ver_end")
    public String verEnd;

    @JSONField(name = "ver_desc")
    public String verDesc;

    @JSONField(name = "in_activity")
    public int inActivity;

    @JSONField(name = "download_url")
    public String downloadUrl;

    @JSONField(name = "app_md5")
    public String appMd5;

}
