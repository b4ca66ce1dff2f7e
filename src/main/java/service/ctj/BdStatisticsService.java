/*
 * Singleton that gathers device, account and channel identifiers and configures the NLog
 * statistics engine with two trackers, "wenku" and "wenkuad", plus session, report, follow and
 * upgrade listeners. init runs the setup once per set of the initialized flag, sendEvent calls it
 * lazily, and stop clears the flag so a later init repeats it. The identifier fields filled by
 * init are shared with the onReport listener, which stamps them onto each outgoing report, and
 * update pushes changed parameters to both trackers.
 */
package service.ctj;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.pass.gid.BaiduGIDManager;
import com.baidu.pass.ndid.BaiduNDIDManager;

import component.mtj.MtjStatistics;
import component.passport.PassportManager;
import component.toolkit.helper.MarketChannelHelper;
import component.toolkit.utils.App;
import component.toolkit.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import service.ctj.nlog.NLog;

import uniform.custom.utils.DeviceUtil;
import uniform.custom.utils.PermissionsChecker;
import uniform.custom.utils.StringUtil;

public class BdStatisticsService {

	public static int sessionStatus = 0;

	public static int lastStatus = -1;

    public static Boolean enabled = false;

	private BdStatisticsService() {
	}

	private static BdStatisticsService instance;

	public static BdStatisticsService getInstance() {
		if (instance == null) {
			instance = new BdStatisticsService();
		}
		return instance;
	}

	/**
	 * NLog is only stopped when init got past its guards; clearing the flag lets the next init or
	 * sendEvent configure again.
	 */
	public void stop() {
		if (initialized) {
			NLog.stop();
			initialized = false;
		}
	}

	/**
	 * Same as stop().
	 */
	public void release() {
		stop();
	}

	private String passportId;     // 用户登录id
	private String deviceInfo;
	private String frType;         // 统计来源
	private String channel;
	private String imei = "";
	private String statId;        //统计Id
	private String gid;         // 设备Id
	private String ndid;        // 设备Id
	private String productId; // 产品id
	private String businessId; // 业务id

	private boolean initialized = false;

	/**
	 * Returns early without marking itself initialized when phone-state permission is denied, so
	 * every later sendEvent calls init again.
	 */
	public void init(Context context) {
        if (PermissionsChecker.getInstance().isPermissionDenied(Manifest.permission.READ_PHONE_STATE)) return;

		if (initialized) {
			return;
		}
		// The flag is set before any setup, so a failure further down is not retried by later
		// calls.
		initialized = true;

		// A null context, as passed by sendEvent, falls back to the application's context.
		if (context == null){
            context = App.getInstance().app.getApplicationContext();
        }

		Context applicationContext = context.getApplicationContext();

		// If the device id can't be read, imei keeps its empty default.
		try {
            imei = DeviceUtils.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

		DeviceUtil.getDisplayMetrics(context);

		int w = DeviceUtil.getScreenWidth(context);
		int h = DeviceUtil.getScreenHeight(context);
		String density = DeviceUtil.getDensity(context);

        passportId = PassportManager.getInstance().getUid();

		MarketChannelHelper marketChannelHelper = MarketChannelHelper.getInstance(context);
		// deviceInfo joins "bd", width, height, model with spaces and ampersands stripped, density
		// and OS release with "_", skipping empty parts; e.g. 1080 by 1920, model "AB 12" and
		// release "11" give "bd_1080_1920_AB12_<density>_11".
		ArrayList<String> infos = new ArrayList<String>();
		infos.add("bd");
		infos.add(String.valueOf(w));
		infos.add(String.valueOf(h));

		String model = Build.MODEL;
		if (!TextUtils.isEmpty(model)) {
			infos.add(model.replace(" ", "").replace("&", ""));
		}

		if (!TextUtils.isEmpty(density)) {
			infos.add(density);
		}

		String sdkRelease = Build.VERSION.RELEASE;
		if (!TextUtils.isEmpty(sdkRelease)) {
			infos.add(sdkRelease);
		}

		String separator = "_";
		deviceInfo = StringUtil.join(infos, separator);

        // Fixed source, product and business ids; the channel is the market channel id prefixed
        // with "3_".
        this.frType = "3";
		this.channel = "3_" + marketChannelHelper.getChannelId();

		this.statId = MtjStatistics.getCuid(context);   // 统计的ID
		this.gid = BaiduGIDManager.getInstance().getGID();
		this.ndid = BaiduNDIDManager.getInstance().getNDID();
        this.productId = "1";
        this.businessId = "23";
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

		// The fields above are refreshed on every init, but NLog is configured only once; if it
		// already is, the earlier listeners and trackers stay, and onReport keeps reading this
		// singleton's fields.
		if (NLog.isInitialized()) {
			return;
		}

		// The app version replaces the placeholder; if the package info can't be read, a
		// version-less rule URL is used and the replace below finds nothing to change.
		String ruleUrl = "http://stats.example/rule/wenku_android_#{applicationVersion}.rule";
        String versionName;
        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
            ruleUrl = "http://stats.example/rule/wenku.rule";
        }
        ruleUrl = ruleUrl.replace("#{applicationVersion}", versionName);

        try {
            // Options go in alternating "name=" and value pairs: rule expiry 5, session timeout
            // 30, send max length 100, the child packages, then the five listeners.
            NLog.init(context, "ruleUrl=", ruleUrl, "ruleExpires=", 5, "sessionTimeout=", 30, "sendMaxLength=", 100, "childPackages=", "cn" +
                    ".wps" +
                    ".moffice_eng,com.alipay.android.app",
                    "onCreateSession=", new NLog.EventListener() {
                        @Override
                        public void onEvent(Map<String, Object> options) {
                            // A new session sends an appview "start" act on wenku and an empty
                            // send on wenkuad.
                            NLog.command("wenku.send", "appview", "act", "start");
                            NLog.command("wenkuad.send", new Object[]{});
                        }
                    }, "onDestorySession=", new NLog.EventListener() {
                        @Override
                        public void onEvent(Map<String, Object> options) {
                            // Any pending provisional act is sent before the shutdown timing
                            // event, whose duration goes through toInteger with 0 as the default.
                            if (options == null) {
                                options = new HashMap<String, Object>();
                            }

                            if (provisionalAct != null) {
                                sendEvent(provisionalAct.action, provisionalAct.args);
                                provisionalAct = null;
                            }

                            NLog.command("wenku.send", "timing", "syncSave=", true, "time=", options.get("time"), "act", "shutdown", "duration", NLog.toInteger(options.get("duration"), 0));
                            NLog.command("wenkuad.send", new Object[]{});
                        }
                    }, "onReport=", new NLog.EventListener() {
                        @Override
                        public void onEvent(Map<String, Object> options) {
                            if (options == null) {
                                options = new HashMap<String, Object>();
                            }

                            // Stamps the report's data map in place with the login uid, read fresh
                            // each time so a login change shows up, and the stat id, gid and ndid
                            // captured by init.
                            Map<String, Object> data = (Map<String, Object>) options.get("data");
                            if (data == null) {
                                data = new HashMap<String, Object>();
                            }

                            data.put("paid", PassportManager.getInstance().getUid());
                            data.put("i", statId);
                            data.put("gid", gid);
                            data.put("ndid", ndid);
                        }
                    }, "onFollow=", new NLog.EventListener() {
                        @Override
                        public void onEvent(Map<String, Object> options) {
                            // A pending act is sent once an onResume arrives whose target is not
                            // the act's own target object; other events keep it pending.
                            if (provisionalAct == null) {
                                return;
                            }

                            if (options == null) {
                                options = new HashMap<String, Object>();
                            }

                            if ("onResume".equals(options.get("method")) && provisionalAct.target != options.get("target")) {
                                sendEvent(provisionalAct.action, provisionalAct.args);
                                provisionalAct = null;
                            }
                        }
                    }, "onUpgrade=", new NLog.EventListener() {
                        @Override
                        public void onEvent(Map<String, Object> options) {
                            if (options == null) {
                                options = new HashMap<String, Object>();
                            }
                            // Upgrade events report the previous version under "pav".
                            NLog.command("wenku.send", "event", "act", "upgrade", "pav", options.get("oldVersion"));
                            NLog.command("wenkuad.send", new Object[]{});
                        }
                    }
            );

            // protocolParameter maps the engine's standard fields to short keys, such as time to
            // "t" and model to "mc"; the pairs after it give wenku's fixed parameters: aid 88, v 1
            // and the identifiers gathered above.
            NLog.command("wenku.start", "postUrl=", "http://stats.example/ctj/wenku", "protocolParameter=",
					NLog.buildMap("ht=", null, "time=", "t", "eventAction=", "act", "operator=", "op", "appVer=", "av",
							"sysVer=", "sv", "display=", "s", "model=", "mc", "network=", "l"), "aid", 88, "v", 1, "uid", passportId,
                    "ua", deviceInfo, "fr", frType, "c", channel, "imei", imei, "i", statId, "ndid", ndid, "gid", gid, "pid",
					productId, "bid", businessId, "enter_type", 1);
            // wenkuad posts to the same URL but nulls more standard fields, maps the event action
            // to "act_id" and carries no uid or ua.
            NLog.command("wenkuad.start", "postUrl=", "http://stats.example/ctj/wenku", "protocolParameter=",
					NLog.buildMap("ht=", null, "act=", null, "seq=", null, "ts=", null, "eventAction=", "act_id",
							"display=", null, "operator=", "op", "time=", "t", "appVer=", "av", "sysVer=", "sv", "model=", "mc",
							"network=", "l"), "imei", imei, "c", channel, "fr", frType, "i", statId, "ndid", ndid, "gid", gid, "pid",
					productId, "bid", businessId, "enter_type", 1);
        } catch (Exception e) {
            // A setup failure is only printed; initialized stays true, so it is not retried.
            e.printStackTrace();
        }
    }

    /**
     * Lazily initializes, then sends a wenku event whose parameters are the pairs in obj merged
     * with an "act" entry holding action.
     */
    public void sendEvent(String action, Object... obj) {
        if (!initialized) {
            init(null);
        }
        NLog.command("wenku.send", "event", NLog.mergeMap(NLog.buildMap(obj), NLog.buildMap("act", action)));
    }

    /**
     * Pushes the same parameter pairs to both trackers, as refreshUid does with the current uid.
     */
    public void update(Object... obj) {
        NLog.command("wenku.update", obj);
        NLog.command("wenkuad.update", obj);
    }

    /**
     * An act held back until the session ends or a different target resumes; the onDestorySession
     * and onFollow listeners send and clear it.
     */
    private ProvisionalAct provisionalAct = null;

    private class ProvisionalAct {
        public String action;
        public Object[] args;
        public Object target;
    }
}
