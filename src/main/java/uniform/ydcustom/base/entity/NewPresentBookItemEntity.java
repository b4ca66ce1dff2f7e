/*
 * Fastjson-bound activity record extending BaseEntity; each public field maps one JSON key, and
 * the initializers give the values a field keeps when its key is absent, e.g. null for most
 * strings and 0 or false for flags.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class NewPresentBookItemEntity extends BaseEntity {
    
    
    @JSONField(name = "huodong_type")
    public int huodongType = 0;//0:默认值


    @JSONField(name = "link_url")
    public String linkUrl = null;

    /**
     * No initializer, so a missing start_time or end_time leaves 0.
     */
    @JSONField(name = "start_time")
    public long startTime;

    @JSONField(name = "end_time")
    public long endTime;

    @JSONField(name = "huodong_fr")
    public String huodongFr = null;

    @JSONField(name = "huodong_fr_name")
    public String huodongFrName = null;
    @JSONField(name = "huodong_id")
    public String huodongId = null;

    @JSONField(name = "task_user_id")
    public String taskID = null;

    @JSONField(name = "user_type")
    public String userType = null;

    @JSONField(name = "build_dir")
    public boolean buildDir = false;

    /**
     * Defaults to a single space rather than null, so an absent dir_name still yields a non-null,
     * non-empty name.
     */
    @JSONField(name = "dir_name")
    public String dirName = " ";// 目录空格

    @JSONField(name = "show_window")
    public boolean showWindow = false;

    @JSONField(name = "show_txt")
    public String showTxt = null;

    @JSONField(name = "btn_suc_txt")
    public String btnSucTxt = null;

    @JSONField(name = "share_txt")
    public String shareTxt = null;

    @JSONField(name = "btn_cancel_txt")
    public String btnCancelTxt = null;

    /**
     * No initializer, so an absent share_count reads as 0.
     */
    @JSONField(name = "share_count")
    public int mShareCount;

    /**
     * The v3 texts and cover are stored beside the unsuffixed ones; each pair is read
     * independently and neither falls back to the other.
     */
    @JSONField(name = "btn_suc_txt_v3")
    public String btnSucTxtV3 = null;

    @JSONField(name = "show_txt_v3")
    public String showTxtV3 = null;

    /**
     * Stays null, not an empty list, when book_docid is missing, so callers must check for null
     * before iterating.
     */
    @JSONField(name = "book_docid")
    public ArrayList<String> bookDocId = null;

    @JSONField(name = "huodong_sign")
    public String huodongSign = null;

    @JSONField(name = "sign")
    public String sign = null;

    @JSONField(name = "from_h5")
    public int fromH5 = 0;

    @JSONField(name = "status")
    public int status = 0;


    @JSONField(name = "cover_url")
    public String coverUrl = null;

    @JSONField(name = "cover_url_v3")
    public String coverUrlV3 = null;

    @JSONField(name = "title")
    public String mBookTitle = null;


}
