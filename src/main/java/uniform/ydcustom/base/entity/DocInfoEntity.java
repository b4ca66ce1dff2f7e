/*
 * Document metadata decoded from JSON through @JSONField keys: id, title, completion and free
 * flags, author, picture URLs, tags, summary, read count, status, per-picture price, chapter
 * total, sequence number and update time. Update time and sequence number are kept as strings,
 * while the per-picture price is a float.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DocInfoEntity implements Serializable {


    @JSONField(name = "doc_id")
    public String mDocId;

    @JSONField(name = "title")
    public String mTitle;

    //是否是完结档
    @JSONField(name = "is_full")
    public boolean mIsFull;

    //是否免费
    @JSONField(name = "is_free")
    public boolean mIsFree;

    @JSONField(name = "author")
    public String mAuthor;

    @JSONField(name = "exact_pic_url")
    public String mExactPicUrl;

    //标签
    @JSONField(name = "tags")
    public String mTags;

    //图书简介
    @JSONField(name = "summary")
    public String mSummary;

    //阅读人数
    @JSONField(name = "read_num")
    public int mReadNum;

    //状态
    @JSONField(name = "main_status")
    public int mAainStatus;

    //每张图的价格
    @JSONField(name = "price_per_picture")
    public float mPricePerPicture;


    //总章节
    @JSONField(name = "size")
    public int mSize;

    /**
     * Kept as a string; nothing here parses it into a number.
     */
    @JSONField(name = "seq_no")
    public String mSeqNo;

    //更新时间
    @JSONField(name = "update_time")
    public String mUpdateTime;

    /**
     * Large and small image URLs come from separate keys, img_big and img_small, apart from
     * exact_pic_url.
     */
    @JSONField(name = "img_big")
    public String mImgBig;

    @JSONField(name = "img_small")
    public String mImgSmall;

}
