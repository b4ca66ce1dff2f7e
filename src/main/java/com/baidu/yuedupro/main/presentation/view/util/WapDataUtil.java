/*
 * Helpers for data passed in from the web. parseQuery turns a URL query string into a map.
 * parseApkData pulls a type and a document id from a JSON array into ApkData, whose toString
 * writes them back out as a query string.
 */
package com.baidu.yuedupro.main.presentation.view.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;

public class WapDataUtil {

    /**
     * Splits on "&" and then on "=", and only the first two pieces of a pair count. For
     * "a=1&b&c=2=3" the map is a→1, b→"", c→2. A later duplicate key overwrites an earlier one,
     * and a null or empty query gives an empty map.
     */
    public static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(query)) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length > 1) {
                    String key = keyValue[0];
                    String value = keyValue[1];
                    map.put(key, value);
                } else if (keyValue.length == 1) {
                    map.put(keyValue[0], "");
                }
            }
        }
        return map;
    }

    public static class ApkData {

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "doc_id")
        public String docId;

        /**
         * Writes the key "atype", not "type", followed by "doc_id". For example, type 3 with docId
         * "x9" gives "atype=3&doc_id=x9"; a null or empty docId leaves the value blank.
         */
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();

            b.append("atype").append("=").append(type);

            b.append("&");

            b.append("doc_id").append("=");
            if (!TextUtils.isEmpty(docId)) {
                b.append(docId);
            } else {
                b.append("");
            }
            return b.toString();
        }
    }

    /**
     * Expects an array whose first object has an int "type" and an "info" object holding
     * "action_id". A missing "type" reads as 0. A null or malformed string, an empty array or a
     * missing "info" throws inside the try, and the method returns null.
     */
    public static ApkData parseApkData(String wapString) {
        ApkData apkData;
        try {
            apkData = new ApkData();
            JSONArray jsonArray = JSON.parseArray(wapString);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            apkData.type = jsonObject.getIntValue("type");
            JSONObject subJsonObject = jsonObject.getJSONObject("info");
            apkData.docId = subJsonObject.getString("action_id");
        } catch (Exception e) {
            e.printStackTrace();
            apkData = null;
        }
        return apkData;
    }
}
