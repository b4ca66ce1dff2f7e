/*
 * One chapter entry of a book's table of contents. Fastjson fills it from the server fields named
 * in the annotations, and the catalog model then adds location fields derived from the href.
 */
package reader.catalog;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import uniform.ydcustom.base.entity.BaseEntity;

/**
 * 目录中的单个章节条目
 */
public class CatalogEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 8422723062696004708L;
    /**
     * The pm fields are set after parsing: page number, paragraph and offset come from the href,
     * and the content array comes from the chapter helper.
     */
    public int[] pmJsonContent;
    public String pmOffset;
    public String pmParagraph;
    public String pmPageNum;

    @JSONField(name = "bookId")
    public String bookId;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "href")
    public String href;
    @JSONField(name = "level")
    public int level;
    @JSONField(name = "has_paid")
    public int has_paid = -1;
    @JSONField(name = "add_energy")
    public int add_energy = -1;
    @JSONField(name = "has_ad")
    public int has_ad = -1;
    @JSONField(name = "price")
    public String price;
    @JSONField(name = "total_words")
    public String total_words;
}
