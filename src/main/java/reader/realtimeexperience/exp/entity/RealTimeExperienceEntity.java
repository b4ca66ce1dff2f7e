/*
 * Holds one progress record: a document, file index, paragraph index, timestamp and source type
 * (reading or listening). toJSON writes only the paragraph, file and timestamp fields under
 * one-letter keys, because the doc id and type are carried on the batch object that wraps the
 * records. createKey and parseDocId build and split the grouping key used when records are batched
 * by document and source.
 */
package reader.realtimeexperience.exp.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 实时的上报数据。
 */
public class RealTimeExperienceEntity implements Serializable {

    //来自阅读
    public static final int TYPE_FROM_READER = 0;
    //来自听书
    public static final int TYPE_FROM_LISTEN = 1;

    //是否来自听书
    public static final String KEY_FROM_TYPE = "k";
    //段落ID
    public static final String KEY_PARAGRAPH_INDEX = "p";
    //文件index
    public static final String KEY_FILE_INDEX = "f";
    //时间戳
    public static final String KEY_TIME_STAMP = "t";
    //用来标识key
    public static final String KEY_DOC_ID = "d";
    /**
     * These annotated names apply to fastjson serialization. toJSON ignores them.
     */
    @JSONField(name = "from_type")
    public int fromType;
    @JSONField(name = "paragraph_index")
    public int paragraphIndex;
    @JSONField(name = "file_index")
    public int fileIndex;
    @JSONField(name = "timestamp")
    public long timeStamp;
    @JSONField(name = "doc_id")
    public String docId;

    public RealTimeExperienceEntity(String docId, int fileIndex, int paragraphIndex, long timeStamp, int fromType) {
        this.fileIndex = fileIndex;
        this.timeStamp = timeStamp;
        this.paragraphIndex = paragraphIndex;
        this.docId = docId;
        this.fromType = fromType;
    }


    /**
     * The JSON keys are the short constants p, f and t. The doc id and source type are left out.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PARAGRAPH_INDEX, paragraphIndex);
            jsonObject.put(KEY_FILE_INDEX, fileIndex);
            jsonObject.put(KEY_TIME_STAMP, timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * For example docId "abc" with type 1 gives "abc_1".
     */
    public static String createKey(String docId, int type) {
        return docId + "_" + String.valueOf(type);
    }


    /**
     * 从key中解析docId
     */
    public static String parseDocId(String keyDoc) {
        // Returns the text before the first underscore, so "abc_1" gives "abc". An empty key, or a
        // key with no underscore, is returned unchanged.
        if (!TextUtils.isEmpty(keyDoc) && keyDoc.contains("_")) {
            return keyDoc.split("_")[0];
        }
        return keyDoc;
    }
}
