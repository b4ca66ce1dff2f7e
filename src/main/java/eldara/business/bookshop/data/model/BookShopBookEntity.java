/*
 * One book entry, filled by fastjson from the JSON key named on each field. Column contents, rank
 * contents and column swap results all use it.
 */
package eldara.business.bookshop.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BookShopBookEntity implements Serializable {
    /**
     * The JSON key ebook_id lands in docId. Every other field carries the name of its own key.
     */
    @JSONField(name = "ebook_id")
    public String docId;
    @JSONField(name = "content_type")
    public String contentType;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "special_note")
    public String specialNote;
    @JSONField(name = "author")
    public String author;
    @JSONField(name = "cover_url")
    public String coverUrl;
    @JSONField(name = "summary")
    public String summary;
    @JSONField(name = "target")
    public String target;
    @JSONField(name = "pic_url")
    public String picUrl;
}
