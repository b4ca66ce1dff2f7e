/*
 * Holds string ids and a time read from a JSON object by parse; fields start null and keep their
 * value when a key is absent.
 */
package uniform.ydcustom.base.entity;

import org.json.JSONObject;

public class LaunchThoughtEntity extends BaseEntity {
    
    public String noteId;
    public String docId;
    public String replyId;
    public String mSubReplyId;
    public String replyTime;
    
    
    /**
     * Null input changes nothing; each key is copied only when present and not JSON null, since
     * isNull is true in both cases, so values from an earlier parse survive a partial object.
     */
    public void parse(JSONObject jsonObj) {
        if (null != jsonObj) {
            if (!jsonObj.isNull("doc_id")) {
                docId = jsonObj.optString("doc_id");
            }
            if (!jsonObj.isNull("note_id")) {
                noteId = jsonObj.optString("note_id");
            }
            if (!jsonObj.isNull("reply_id")) {
                replyId = jsonObj.optString("reply_id");
            }
            if (!jsonObj.isNull("sub_reply_id")) {
                mSubReplyId = jsonObj.optString("sub_reply_id");
            }
            if (!jsonObj.isNull("current_time")) {
                replyTime = jsonObj.optString("current_time");
            }
        }
    }
}
