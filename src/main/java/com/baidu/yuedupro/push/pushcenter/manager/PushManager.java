/*
 * Keeps the list of received pushes in memory and mirrors it as a JSON array under push_message in
 * the pro_sp_1 preferences. addPush reloads the stored list, appends the new push as visible,
 * saves, shows its notification and updates the badge. The receiver later finds the push by id,
 * marks it hidden and saves again. Entries older than 24 hours are dropped whenever the list is
 * loaded or saved.
 */
package com.baidu.yuedupro.push.pushcenter.manager;

import android.content.Context;
import android.content.Intent;

import com.baidu.yuedupro.push.PushJSONParser;
import com.baidu.yuedupro.push.PushModel;
import com.baidu.yuedupro.push.badger.BadgerManager;

import component.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PushManager {

    private static PushManager instance;
    private List<PushModel> pushModels = new ArrayList<>();

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void addPush(Context context, String rawJson) {
        PushModel model = PushJSONParser.parseModel(rawJson);
        if (model != null) {
            // Reloading replaces the in-memory list with the stored one before appending, so the
            // new push is added to what storage holds.
            loadPushes();
            // The parsed visible value is overridden, so every added push starts as shown.
            model.visible = 1;
            pushModels.add(model);
            savePushes();
            PushNotificationHelper.showPushNotification(context, model, 1);
            BadgerManager.getInstance().updateCount(context, countVisible());
        }
    }

    private void loadPushes() {
        String storedJson = SPUtils.getInstance("pro_sp_1")
                .getString("push_message", "[]");
        try {
            // The list is replaced before parsing, so a JSON error midway leaves only the entries
            // read before it.
            pushModels = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(storedJson);
            for (int i = 0, sz = jsonArray.length(); i < sz; i++) {
                PushModel model = PushJSONParser.parseModelFromJson(jsonArray.getJSONObject(i));
                if (!model.isOverdue24Hour()) {
                    pushModels.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void savePushes() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0, sz = pushModels.size(); i < sz; i++) {
            PushModel model = pushModels.get(i);
            if (!model.isOverdue24Hour()) {
                jsonArray.put(PushJSONParser.toJson(model));
            }
        }
        SPUtils.getInstance("pro_sp_1")
                .putString("push_message", jsonArray.toString());
    }

    private int countVisible() {
        int count = 0;
        if (pushModels != null) {
            for (int i = 0; i < pushModels.size(); i++) {
                if (pushModels.get(i) != null && pushModels.get(i).visible != 0) {
                    count++;
                }
            }

            // The badge count is capped at 3: five visible pushes give 3.
            if ((count >= 3)) {
                count = 3;
            }
        }
        return count;
    }

    public void clearBadge(Context context) {
        BadgerManager.getInstance().updateCount(context, 0);
    }

    public void onPushReceived(Context context, String rawJson) {
    }

    /**
     * A message of the other kind than action_type 1 (the push SDK's own notification was tapped): its page
     * opens as a tap on ours does. Unparseable rawJson opens nothing.
     */
    public void onPushClicked(Context context, String rawJson) {
        openPushActivity(context, PushJSONParser.parseModel(rawJson));
    }

    public int nextRequestCode() {
        // The counter starts from 807280 when nothing is stored, so the first code is 807281. It
        // is persisted, so codes keep increasing across restarts.
        int code = SPUtils.getInstance("pro_sp_1").getInt("push_request_code", 807280) + 1;
        SPUtils.getInstance("pro_sp_1").putInt("push_request_code", code);
        return code;
    }

    public PushModel findById(int id) {
        if (pushModels == null || pushModels.isEmpty()) {
            // After a process restart the list is empty until the stored pushes are read back.
            loadPushes();
        }
        for (int i = 0, sz = pushModels.size(); i < sz; i++) {
            PushModel pushModel = pushModels.get(i);
            // The first push with a matching id wins, and payloads without an id all share -1.
            if (pushModel.id == id) {
                return pushModel;
            }
        }
        return null;
    }

    public void openPushActivity(Context context, PushModel model) {
        if (model == null) {
            return;
        }
        PushModel.Action action = model.action;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Nothing starts if the package has no launch intent or the model's action is null.
        if (launchIntent != null && action != null) {
            launchIntent.putExtra("push_action_extra", action);
            launchIntent.putExtra("push_router", action.routeMessage);
            launchIntent.putExtra("push_action_title", model.title);
            // Clearing the task restarts the app from its launch activity, which receives the
            // action, route and title as extras.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launchIntent);
        }
    }

}
