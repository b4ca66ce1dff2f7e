/*
 * One JSON payload that groups doc info, the catalog list, discount entries, free info and an int
 * free flag, each under its @JSONField key.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class DataBean implements Serializable {

    @JSONField(name = "doc_info")
    public DocInfoEntity mDocInfo;

    @JSONField(name = "catalogs")
    public List<CatalogsEnity> mCatalogs;

    @JSONField(name = "discount")
    public List<DiscountEntity> mDiscount;

    @JSONField(name = "free_info")
    public FreeInfoEntity mFreeInfo;

    @JSONField(name = "free")
    public int mFree;
}
