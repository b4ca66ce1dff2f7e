/*
 * Converts push payloads between JSON and PushModel, including the nested action, image and button
 * objects. Reading starts from the model's defaults and overwrites only keys that are present, so
 * missing keys keep those defaults. PushManager uses parseModel for incoming messages, and
 * parseModelFromJson with toJson to read and write its stored list. The two directions must agree
 * on key names for a stored push to survive a reload.
 */
package com.baidu.yuedupro.push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushJSONParser {

    /**
     * Returns null only when rawJson is not a valid JSON object. Type errors inside the object are
     * handled by parseModelFromJson and give a partly filled model instead.
     */
    public static PushModel parseModel(String rawJson) {
        PushModel result = null;
        try {
            result = parseModelFromJson(new JSONObject(rawJson));
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Keys are read in order, and the first value of the wrong type throws and ends the walk. For
     * example, a string "time" leaves time and every later field, from expire_time to msg_key, at
     * their defaults, while msg_id and receive_time are kept.
     */
    public static PushModel parseModelFromJson(JSONObject jsonObject) {
        PushModel model = new PushModel();
        try {
            if (jsonObject.has("msg_id")) {
                model.msgId = jsonObject.getString("msg_id");
            }
            if (jsonObject.has("receive_time")) {
                model.receiveTime = jsonObject.getLong("receive_time");
            }
            if (jsonObject.has("time")) {
                model.time = jsonObject.getLong("time");
            }
            if (jsonObject.has("expire_time")) {
                // The payload gives seconds and isExpireTime compares against milliseconds, so 60
                // becomes 60000.
                model.expireTime = jsonObject.getLong("expire_time") * 1000;
            }
            if (jsonObject.has("id")) {
                model.id = jsonObject.getInt("id");
            }
            if (jsonObject.has("title")) {
                model.title = jsonObject.getString("title");
            }
            if (jsonObject.has("content")) {
                model.content = jsonObject.getString("content");
            }
            if (jsonObject.has("visible")) {
                model.visible = jsonObject.getInt("visible");
            }
            // An exception from a nested helper ends the outer walk too, so msg_key after a bad
            // action stays empty.
            if (jsonObject.has("action")) {
                model.action = parseAction(jsonObject.getJSONObject("action"));
            }
            if (jsonObject.has("image")) {
                model.image = parseImage(jsonObject.getJSONObject("image"));
            }
            if (jsonObject.has("button")) {
                model.button = parseButton(jsonObject.getJSONObject("button"));
            }
            if (jsonObject.has("msg_key")) {
                model.msgKey = jsonObject.getString("msg_key");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Shared by the top-level action and the button's action. It reads pic_url in snake case,
     * unlike the picUrl key used by Action's own JSON constructor.
     */
    private static PushModel.Action parseAction(JSONObject jsonObject) throws JSONException {
        PushModel.Action action = new PushModel.Action();
        if (jsonObject.has("type")) {
            action.type = jsonObject.getInt("type");
        }
        if (jsonObject.has("message")) {
            action.message = jsonObject.getString("message");
        }
        if (jsonObject.has("m2")) {
            action.m2 = jsonObject.getString("m2");
        }
        if (jsonObject.has("m3")) {
            action.m3 = jsonObject.getString("m3");
        }
        if (jsonObject.has("pic_url")) {
            action.picUrl = jsonObject.getString("pic_url");
        }
        if (jsonObject.has("route_message")) {
            action.routeMessage = jsonObject.getString("route_message");
        }
        return action;
    }

    private static PushModel.Image parseImage(JSONObject jsonObject) throws JSONException {
        PushModel.Image image = new PushModel.Image();
        if (jsonObject.has("url")) {
            image.url = jsonObject.getString("url");
        }
        return image;
    }

    private static PushModel.Button parseButton(JSONObject jsonObject) throws JSONException {
        PushModel.Button button = new PushModel.Button();
        if (jsonObject.has("name")) {
            button.name = jsonObject.getString("name");
        }
        if (jsonObject.has("action")) {
            button.action = parseAction(jsonObject.getJSONObject("action"));
        }
        return button;
    }

    /**
     * Writes the fields PushManager persists. msg_id, expire_time and pic_url are not written, so
     * a model read back from this output has msgId "", expireTime -1 and an empty picUrl.
     */
    public static JSONObject toJson(PushModel pushModel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receive_time", pushModel.receiveTime);
            jsonObject.put("time", pushModel.time);
            jsonObject.put("id", pushModel.id);
            jsonObject.put("title", pushModel.title);
            jsonObject.put("content", pushModel.content);
            jsonObject.put("msg_key", pushModel.msgKey);
            jsonObject.put("visible", pushModel.visible);

            // The helpers dereference their argument, so a model whose action, image or button was
            // set to null throws a NullPointerException here, and that exception is not caught.
            jsonObject.put("action", actionToJson(pushModel.action));
            jsonObject.put("image", imageToJson(pushModel.image));
            jsonObject.put("button", buttonToJson(pushModel.button));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONObject actionToJson(PushModel.Action action) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", action.type);
        jsonObject.put("message", action.message);
        jsonObject.put("m2", action.m2);
        jsonObject.put("m3", action.m3);
        jsonObject.put("route_message", action.routeMessage);
        return jsonObject;
    }

    private static JSONObject imageToJson(PushModel.Image image) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", image.url);
        return jsonObject;
    }

    private static JSONObject buttonToJson(PushModel.Button button) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", button.name);
        jsonObject.put("action", actionToJson(button.action));
        return jsonObject;
    }
}
