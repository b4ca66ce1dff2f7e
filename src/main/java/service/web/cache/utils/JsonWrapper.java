/*
 * Extends JSONObject with conversions between JSON text, string maps and plain Java objects. The
 * static helpers map2Str and str2Map convert between maps and JSON text. obj2JsonStr and getBean
 * use reflection over a class's own declared fields, writing into or reading from this object's
 * entries, so a wrapper filled by obj2JsonStr can be read back by getBean.
 */
package service.web.cache.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 包装类
 */
public class JsonWrapper extends JSONObject {

    public JsonWrapper() {
        super();
    }

    public JsonWrapper(String str) throws JSONException {
        super(str);
    }

    public static String map2Str(Map obj) {
        JSONObject jsonObject = new JSONObject(obj);
        return jsonObject.toString();
    }

    /**
     * json str to hashMap
     *
     * @param jsonStr
     * @return
     */
    public static HashMap<String, String> str2Map(String jsonStr) {

        HashMap<String, String> map = new HashMap<>();
        JSONObject jsonObject;
        try {
            // If the text is malformed, the exception is caught below and an empty map is
            // returned.
            jsonObject = new JSONObject(jsonStr);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            while (keyIter.hasNext()) {
                try {
                    key = (String) keyIter.next();
                    // A key whose value cannot be read as a string is skipped, and the remaining
                    // keys are still copied.
                    value = jsonObject.getString(key);
                    map.put(key, value);
                } catch (Exception e) {
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    public String obj2JsonStr(Object obj, Class objClass) throws Exception {
        // Only fields declared by objClass itself are read, not inherited ones. A field that fails
        // to read is skipped, and its values are added to any entries this wrapper already holds.
        Field[] declaredFields = objClass.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            try {
                String fieldName = declaredFields[i].getName();
                declaredFields[i].setAccessible(true); //设置些属性是可以访问的
                Object value = declaredFields[i].get(obj);
                this.put(fieldName, value);
            } catch (Exception e) {
            }
        }

        return this.toString();
    }

    public <T> T getBean(Class<T> tClass) throws Exception {
        // Requires an accessible no-argument constructor; otherwise this throws to the caller.
        T bean = tClass.newInstance();
        Field[] declaredFields = tClass.getDeclaredFields();

        for (int i = 0; i < declaredFields.length; i++) {
            String fieldName = declaredFields[i].getName();
            declaredFields[i].setAccessible(true); //设置些属性是可以访问的

            try {
                // A missing key makes get throw, which is caught, so that field keeps its default
                // value. A value of the wrong type, such as a number for a String field, is
                // skipped in the same way.
                Object value = this.get(fieldName);
                if (value != null)
                    declaredFields[i].set(bean, value);
            } catch (Exception e) {
            }

        }
        return bean;
    }
}
