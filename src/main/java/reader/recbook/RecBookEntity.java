/*
 * One recommended book as parsed by fastjson; the JSON keys differ from the field names, with
 * cover_url filling coveryUrl and ebook_id filling docId.
 */
package reader.recbook;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RecBookEntity implements Serializable {
    @JSONField(name = "author")
    public String author;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover_url")
    public String coveryUrl;
    //条目ID
    @JSONField(name = "ebook_id")
    public String docId;
    //文字描述
    @JSONField(name = "summary")
    public String summary;
}
