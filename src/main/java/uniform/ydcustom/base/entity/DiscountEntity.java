/*
 * Pairs a chapter count with a discount string, bound to the keys chapter_count and discount. The
 * getters and setters read and write the same public fields.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DiscountEntity implements Serializable {
    @JSONField(name = "chapter_count")
    public int mChapterCount;
    @JSONField(name = "discount")
    public String mDiscount;

    public int getChapterCount() {
        return mChapterCount;
    }

    public void setChapterCount(int chapter_count) {
      this.mChapterCount = chapter_count;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public void setDiscount(String discount) {
        this.mDiscount = discount;
    }
}
