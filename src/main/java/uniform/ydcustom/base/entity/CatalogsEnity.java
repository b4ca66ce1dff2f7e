/*
 * Catalog chapter entry: id, link, title, picture count, price and paid flag, each bound to its
 * JSON key by @JSONField.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 目录实体类
 */

public class CatalogsEnity implements Serializable {
    @JSONField(name = "chapter_id")
    public String mChatperId;
    @JSONField(name = "href")
    public String mHref;
    @JSONField(name = "title")
    public String mTitle;

    //该章节图数量
    @JSONField(name = "total_picture")
    public String mTotalPicture;

    //该章节价格
    @JSONField(name = "price")
    public float mPrice;

    //该章节是否购买
    @JSONField(name = "has_paid")
    public int mHasPaid;
}
