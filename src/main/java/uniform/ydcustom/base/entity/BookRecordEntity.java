/*
 * Per-book record model (owner uid, title, detail, start and end positions, time) that fastjson
 * reads through @JSONField keys or that the constructors build directly. pmRecordVersion defaults
 * to 2.
 */
package uniform.ydcustom.base.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class BookRecordEntity extends BaseEntity{

    @JSONField(name = "bookId")
    public String pmBookId;

    @JSONField(name = "recordOwnUid")
    public String pmRecordOwnUid;

    @JSONField(name = "recordTitle")
    public String pmRecordTitle;

    @JSONField(name = "recordDetail")
    public String pmRecordDetail;

    @JSONField(name = "recordStartPosition")
    public String pmRecordStartPosition;

    @JSONField(name = "recordEndPosition")
    public String pmRecordEndPosition;

    @JSONField(name = "recordTime")
    public long pmRecordTime;

    /**
     * Not annotated, so fastjson binds it to the key pmRecordVersion; it is 2 unless JSON or the
     * full constructor sets it.
     */
    public int pmRecordVersion = 2;

    @JSONField(name = "bookType")
    public int pmBookType;

    /**
     * Not annotated, so its JSON key is pmFr; the full constructor fills it from fr.
     */
    public int pmFr;

    /**
     * 丰富批注信息
     */
    public String pmFrInfo;

    public Long _id;

    public BookRecordEntity() {
	}

    public BookRecordEntity(Long pmId){
        _id = pmId;
    }

    /**
     * Integer time, version, book type and fr are unboxed, so a null in any of them throws
     * NullPointerException. pmRecordTime is widened from Integer to long, which caps what this
     * constructor can pass at 2147483647.
     */
    public BookRecordEntity(Long pmId, String pmBookId, String pmRecordOwnUid,
                            String pmRecordTitle, String pmRecordDetail, String pmRecordStartPosition,
                            String pmRecordEndPosition, Integer pmRecordTime, Integer pmRecordVersion,
                            Integer pmBookType, Integer fr, String frInfo) {
        _id = pmId;
        this.pmBookId = pmBookId;
        this.pmRecordOwnUid = pmRecordOwnUid;
        this.pmRecordTitle = pmRecordTitle;
        this.pmRecordDetail = pmRecordDetail;
        this.pmRecordStartPosition = pmRecordStartPosition;
        this.pmRecordEndPosition = pmRecordEndPosition;
        this.pmRecordTime = pmRecordTime;
        this.pmRecordVersion = pmRecordVersion;
        this.pmBookType = pmBookType;
        this.pmFr = fr;
        this.pmFrInfo = frInfo;
    }
}
