/*
 * Wraps the server's font list response: its "data" array is parsed into FontEntity objects.
 */
package font.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

import service.net.model.BaseModel;

public class FontListEntity extends BaseModel implements Cloneable{

    @JSONField(name = "data")
    public ArrayList<FontEntity> fontEntityList;

}
