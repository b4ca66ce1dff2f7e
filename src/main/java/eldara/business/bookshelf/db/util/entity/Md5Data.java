package eldara.business.bookshelf.db.util.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import service.net.model.BaseModel;

/**
 * Reply of checkconsistency: data.md5 is the hash of the user's sorted desk doc ids.
 */
public class Md5Data extends BaseModel<Md5Data> implements Serializable {
    @JSONField(name = "md5")
    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
