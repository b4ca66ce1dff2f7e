package service.push.msgduprv.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

import service.push.msgduprv.model.MsgModel;

/**
 * Drops push messages that arrived before: the ids seen are kept in preferences until the
 * messages expire.
 */
public class MsgManager {

    private static final String SP_NAME = "magihands_msg_ids";

    private static class SingletonLoader {
        private static final MsgManager INSTANCE = new MsgManager();
    }

    public static MsgManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    private MsgManager() {
    }

    /**
     * Reads msg_id and expire_time (seconds) from the payload; null when it is not a JSON object.
     */
    public MsgModel getMsgModel(String rawJson) {
        try {
            JSONObject json = new JSONObject(rawJson);
            MsgModel model = new MsgModel();
            model.msgId = json.optString("msg_id", null);
            model.expireTime = json.optLong("expire_time") * 1000;
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records the message and returns true when it is new. A message without an id cannot be
     * told apart and always counts as new.
     */
    public synchronized boolean updateMsg(Context context, MsgModel model) {
        if (model == null || TextUtils.isEmpty(model.msgId)) {
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            Object expire = entry.getValue();
            if (expire instanceof Long && (Long) expire > 0 && (Long) expire < now) {
                editor.remove(entry.getKey());
            }
        }
        boolean isNew = !sp.contains(model.msgId);
        editor.putLong(model.msgId, model.expireTime).apply();
        return isNew;
    }
}
