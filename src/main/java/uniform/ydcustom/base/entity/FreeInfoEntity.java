/*
 * Fastjson-bound holder mapping free, percent, customized, charCount and norecalculate to public
 * fields; free and charCount stay strings, percent and norecalculate are ints.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FreeInfoEntity implements Serializable {
    
    @JSONField(name = "free")
    public String mFree;
    
    @JSONField(name = "percent")
    public int mPercent;
    
    @JSONField(name = "customized")
    public boolean mCustomized;
    
    @JSONField(name = "charCount")
    public String mCharCount;
    
    @JSONField(name = "norecalculate")
    public int mNorecalculate;
}
