/*
 * Serializable suggestion item that fastjson fills from the JSON keys word and type.
 */
package eldara.business.search.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SearchSuggestEntity implements Serializable {

    @JSONField(name = "word")
    public String word;

    @JSONField(name = "type")
    public int type;

}
