/*
 * Serializable holder for one push: message fields plus nested action, image and button objects,
 * all given non-null values by the no-arg constructor. The time checks compare stored
 * epoch-millisecond values against the current clock. PushManager uses the 24-hour check to prune
 * its stored list.
 */
package com.baidu.yuedupro.push;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushModel implements Serializable {

    private static final long serialVersionUID = 2941436171792971875L;
    public String msgId;
    public long receiveTime;
    public long time;
    public long expireTime;
    public int id;
    public String title;
    public String content;
    public String msgKey;
    public int visible;
    public Action action;
    public Image image;
    public Button button;

    public PushModel() {
        msgId = "";
        // Defaults to construction time, so a payload without receive_time is aged from the moment
        // it was parsed.
        receiveTime = Calendar.getInstance().getTimeInMillis();
        time = -1;
        expireTime = -1;
        id = -1;
        title = "";
        content = "";
        msgKey = "";
        visible = 0;
        action = new Action();
        image = new Image();
        button = new Button();
        button.action = new Action();
    }

    /**
     * True only once strictly more than 86,400,000 ms have passed since receiveTime; exactly 24
     * hours still counts as fresh.
     */
    public boolean isOverdue24Hour() {
        long oneDay = 24 * 60 * 60 * 1000;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long interval = currentTime - receiveTime;
        return interval > oneDay;
    }

    /**
     * With the default expireTime of -1 this returns true, so a push whose payload lacked
     * expire_time counts as expired.
     */
    public boolean isExpireTime () {
        return expireTime < System.currentTimeMillis();
    }

    public boolean isBigStyle() {
        return !TextUtils.isEmpty(image.url) || !TextUtils.isEmpty(button.name);
    }

    public static class Action implements Serializable {
        private static final long serialVersionUID = 5182023877012376524L;
        public int type;
        public String message;
        public String picUrl;
        public String m2;
        public String m3;
        public String routeMessage;

        public Action() {
            type = -1;
            message = "";
            picUrl = "";
            m2 = "";
            m3 = "";
            routeMessage = "";
        }

        /**
         * Reads the camelCase picUrl key written by toString below. A null argument skips every
         * assignment, leaving type 0 and null strings rather than the no-arg defaults.
         */
        public Action(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type", -1);
                message = jsonObject.optString("message", "");
                picUrl = jsonObject.optString("picUrl", "");
                m2 = jsonObject.optString("m2", "");
                m3 = jsonObject.optString("m3", "");
                routeMessage = jsonObject.optString("route_message", "");
            }
        }

        /**
         * Produces JSON that the JSON constructor above can read back. A JSONException keeps the
         * fields already put and still returns a string.
         */
        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", type);
                jsonObject.put("message", message);
                jsonObject.put("picUrl", picUrl);
                jsonObject.put("m2", m2);
                jsonObject.put("m3", m3);
                jsonObject.put("route_message", routeMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    public static class Image implements Serializable {
        private static final long serialVersionUID = 6242730469941037635L;
        public String url;
        public Image() {
            url = "";
        }
    }

    public static class Button implements Serializable {
        private static final long serialVersionUID = -1018867186119393869L;
        public String name;
        public Action action;
        public Button() {
            name = "";
            action = new Action();
        }
    }
}
