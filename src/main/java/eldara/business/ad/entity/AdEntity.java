package eldara.business.ad.entity;

import com.alibaba.fastjson.annotation.JSONField;

import service.ad.entity.TplDataEntity;
import service.net.model.BaseModel;

/**
 * ad entity is used to parse the information that the ad entity needs.
 */

public class AdEntity extends BaseModel<AdEntity> {

    /**
     * ad text
     */
    public String text;

    /**
     * ad image url
     */
    public String pic;

    /**
     * image width
     */
    public int width;

    /**
     * image height
     */
    public int height;

    /**
     * ad jump link
     */
    public String url;

    public String adPid;

    /**
     * router url
     */
    public String router_link_url;

    public String from;

    /**
     * template id
     */
    public String tpl_id;

    public String ad_id;

    public int showAdCooperationText;

    public int end_time;

    /**
     * ad report url
     */
    public String reportUrl;

    public TplDataEntity tpl_data;

    /**
     * Bound to the JSON key open_inner_link by the annotation. Unannotated fields bind to keys
     * spelled like the field, so renaming them changes parsing.
     */
    @JSONField(name = "open_inner_link")
    public int mIsInnerLinkUrl;
}
