/*
 * Response model whose bookinfo JSON array is parsed into the list of recommended books.
 */
package reader.recbook;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import service.net.model.BaseModel;

public class RecBookList extends BaseModel<RecBookList> implements Serializable{
    @JSONField(name = "bookinfo")
    public List<RecBookEntity> list;
}
