package service.ctj.nlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.toolkit.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small statistics engine behind BdStatisticsService. A tracker ("wenku", "wenkuad") is started
 * with a post URL, a protocol map (own field name to sent name; null drops the field) and fixed
 * fields. Each hit becomes a record; the records waiting for a URL go out together in one POST
 * (form field "records", a JSON array) when a tracker is told to send with no hit, when
 * sendMaxLength records wait, and on stop().
 * A session starts with the first hit and ends after sessionTimeout seconds without one, or on
 * stop(); the onCreateSession, onDestorySession, onReport and onUpgrade listeners are called then.
 * Commands before init() are ignored.
 */
public final class NLog {

    /**
     * Listener given to init() as an option value.
     */
    public interface EventListener {
        void onEvent(Map<String, Object> options);
    }

    private static class Tracker {
        String postUrl;
        Map<String, Object> protocol = new HashMap<>();
        Map<String, Object> fields = new LinkedHashMap<>();
        int seq;
    }

    private static class Record {
        String postUrl;
        Map<String, Object> data;
    }

    private static Context context;
    private static boolean initialized;
    private static Map<String, Object> options = new HashMap<>();
    private static final Map<String, Tracker> trackers = new HashMap<>();
    private static final List<Record> pending = new ArrayList<>();
    private static long sessionStart;
    private static long lastHit;
    private static boolean inListener;

    private NLog() {
    }

    /**
     * Options as "name=" value pairs: sessionTimeout (seconds), sendMaxLength and the listeners.
     */
    public static synchronized void init(Context ctx, Object... kv) {
        if (initialized) {
            return;
        }
        context = ctx.getApplicationContext();
        options = buildMap(kv);
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Ends the session, sends what is waiting and forgets the trackers.
     */
    public static synchronized void stop() {
        if (!initialized) {
            return;
        }
        if (sessionStart > 0) {
            endSession(System.currentTimeMillis());
        }
        flush();
        trackers.clear();
        initialized = false;
    }

    /**
     * "tracker.start" (postUrl=, protocolParameter=, fields), "tracker.send" (hit type then fields
     * as pairs or one Map; no arguments sends what waits) and "tracker.update" (fields).
     */
    public static synchronized void command(String cmd, Object... args) {
        if (!initialized || cmd == null || cmd.indexOf('.') < 0) {
            return;
        }
        String name = cmd.substring(0, cmd.indexOf('.'));
        String method = cmd.substring(cmd.indexOf('.') + 1);
        Map<String, Object> opts = new HashMap<>();
        Map<String, Object> fields = new LinkedHashMap<>();
        if ("start".equals(method)) {
            split(args, 0, opts, fields);
            Tracker tracker = new Tracker();
            tracker.postUrl = (String) opts.get("postUrl");
            if (opts.get("protocolParameter") instanceof Map) {
                tracker.protocol.putAll((Map<String, Object>) opts.get("protocolParameter"));
            }
            tracker.fields.putAll(fields);
            trackers.put(name, tracker);
        } else if ("update".equals(method)) {
            split(args, 0, opts, fields);
            Tracker tracker = trackers.get(name);
            if (tracker != null) {
                tracker.fields.putAll(fields);
            }
        } else if ("send".equals(method)) {
            if (args == null || args.length == 0) {
                flush();
                return;
            }
            Tracker tracker = trackers.get(name);
            if (tracker == null || tracker.postUrl == null) {
                LogUtils.d("NLog: tracker " + name + " not started");
                return;
            }
            split(args, 1, opts, fields);
            touchSession();
            record(tracker, String.valueOf(args[0]), opts, fields);
        }
    }

    /**
     * Key/value pairs, or one Map, as a map; a trailing "=" or ":" is dropped from the keys.
     */
    public static Map<String, Object> buildMap(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (kv == null) {
            return map;
        }
        if (kv.length == 1 && kv[0] instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) kv[0]).entrySet()) {
                map.put(normalize(String.valueOf(entry.getKey())), entry.getValue());
            }
            return map;
        }
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(normalize(String.valueOf(kv[i])), kv[i + 1]);
        }
        return map;
    }

    /**
     * A copy of first with the entries of second; a null or empty value does not replace one
     * that is there.
     */
    public static Map<String, Object> mergeMap(Map<String, Object> first, Map<String, Object> second) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (first != null) {
            map.putAll(first);
        }
        if (second != null) {
            for (Map.Entry<String, Object> entry : second.entrySet()) {
                Object value = entry.getValue();
                if (!map.containsKey(entry.getKey()) || (value != null && !"".equals(value))) {
                    map.put(entry.getKey(), value);
                }
            }
        }
        return map;
    }

    public static int toInteger(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String normalize(String key) {
        return key.replaceFirst("[:=]$", "");
    }

    /**
     * Pairs from args[from]: keys ending in "=" are options, the others fields; one Map is all
     * fields.
     */
    private static void split(Object[] args, int from, Map<String, Object> opts, Map<String, Object> fields) {
        if (args == null) {
            return;
        }
        if (args.length == from + 1 && args[from] instanceof Map) {
            fields.putAll(buildMap(args[from]));
            return;
        }
        for (int i = from; i + 1 < args.length; i += 2) {
            String key = String.valueOf(args[i]);
            if (key.endsWith("=")) {
                opts.put(normalize(key), args[i + 1]);
            } else {
                fields.put(normalize(key), args[i + 1]);
            }
        }
    }

    private static void record(Tracker tracker, String hitType, Map<String, Object> opts, Map<String, Object> fields) {
        Map<String, Object> raw = new LinkedHashMap<>();
        raw.put("ht", hitType);
        raw.put("seq", ++tracker.seq);
        raw.put("time", opts.get("time") != null ? opts.get("time") : System.currentTimeMillis());
        raw.put("appVer", appVersion());
        raw.put("sysVer", Build.VERSION.RELEASE);
        raw.put("model", Build.MODEL);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        raw.put("display", metrics.widthPixels + "*" + metrics.heightPixels);
        raw.putAll(tracker.fields);
        raw.putAll(fields);

        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : raw.entrySet()) {
            String key = entry.getKey();
            if (tracker.protocol.containsKey(key)) {
                Object sentName = tracker.protocol.get(key);
                if (sentName == null) {
                    continue;
                }
                key = String.valueOf(sentName);
            }
            if (entry.getValue() != null) {
                data.put(key, entry.getValue());
            }
        }
        Record record = new Record();
        record.postUrl = tracker.postUrl;
        record.data = data;
        pending.add(record);
        if (pending.size() >= toInteger(options.get("sendMaxLength"), 100)) {
            flush();
        }
    }

    /**
     * Posts the waiting records, one request per post URL.
     */
    private static void flush() {
        if (pending.isEmpty()) {
            return;
        }
        Map<String, List<Map<String, Object>>> byUrl = new LinkedHashMap<>();
        List<Record> records = new ArrayList<>(pending);
        pending.clear();
        for (Record record : records) {
            fire("onReport", buildMap("data", record.data));
            List<Map<String, Object>> list = byUrl.get(record.postUrl);
            if (list == null) {
                list = new ArrayList<>();
                byUrl.put(record.postUrl, list);
            }
            list.add(record.data);
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : byUrl.entrySet()) {
            final String url = entry.getKey();
            NetHelper.getInstance().newPostRequest().setUrl(url)
                    .addParam("records", JSON.toJSONString(entry.getValue())).build()
                    .execute(new NetWorkCallback<String>() {
                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            LogUtils.e("NLog", "send to " + url + " failed: " + e);
                        }
                    });
        }
    }

    /**
     * Ends a session idle for longer than sessionTimeout and starts one when none runs. Hits sent
     * by the session listeners themselves leave the session alone.
     */
    private static void touchSession() {
        if (inListener) {
            return;
        }
        long now = System.currentTimeMillis();
        if (sessionStart > 0 && now - lastHit > toInteger(options.get("sessionTimeout"), 30) * 1000L) {
            endSession(lastHit);
        }
        lastHit = now;
        if (sessionStart == 0) {
            sessionStart = now;
            fire("onCreateSession", buildMap("time", now));
            checkUpgrade();
        }
    }

    private static void endSession(long time) {
        long duration = (time - sessionStart) / 1000;
        sessionStart = 0;
        fire("onDestorySession", buildMap("time", time, "duration", duration));
    }

    /**
     * Calls onUpgrade once when the app version differs from the one seen last time.
     */
    private static void checkUpgrade() {
        String version = appVersion();
        SharedPreferences sp = context.getSharedPreferences("nlog", Context.MODE_PRIVATE);
        String oldVersion = sp.getString("app_version", null);
        if (version != null && !version.equals(oldVersion)) {
            sp.edit().putString("app_version", version).apply();
            if (oldVersion != null) {
                fire("onUpgrade", buildMap("oldVersion", oldVersion, "newVersion", version));
            }
        }
    }

    private static String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    private static void fire(String name, Map<String, Object> eventOptions) {
        Object listener = options.get(name);
        if (listener instanceof EventListener) {
            boolean was = inListener;
            inListener = true;
            try {
                ((EventListener) listener).onEvent(eventOptions);
            } finally {
                inListener = was;
            }
        }
    }
}
