/*
 * Looks up an act's preset parameters through a lazily created BuriedMemoryCache, optionally adds
 * caller-supplied parameters, and sends the result to BdStatisticsService with an empty action.
 * Every method that reads the cache first calls init when the flag is still false.
 */
package service.ctj;

import component.passport.PassportManager;

import java.util.HashMap;
import java.util.Map;

import service.ctj.cache.BuriedMemoryCache;

/**
 * 统计帮助类
 * 最终的统计信息都会通过该类分发到内部的统计服务BdStatisticsService中
 */

public class CtjHelper {

	/**
	 * Holder idiom: the instance is created when getInstance first runs, made thread-safe by class
	 * initialization.
	 */
	private static class SingletonLoader {
		private static final CtjHelper instance = new CtjHelper();
	}

	public static CtjHelper getInstance() {
		return SingletonLoader.instance;
	}

	/**
	 * volatile so the unlocked checks in the report methods see init's write; init re-checks under
	 * the lock.
	 */
	private volatile boolean initialized = false;
	private BuriedMemoryCache memoryCache;

	public synchronized void init() {
		if (initialized) return;
		memoryCache = new BuriedMemoryCache();
		initialized = true;
	}

	/**
	 * act不带参数
	 *
	 * @param act 每个参数是埋点名称
	 */
	public void reportParams(String act) {
		if (!initialized) init();

		// Sends the act's preset parameters, which are null when the act has none.
		HashMap<String, String> actParams = memoryCache.getBuried(act);
		BdStatisticsService.getInstance().sendEvent("", actParams);
	}

    /**
     * 组装参数
     *
     * @param act  act可能是单个，也可能是一对act参数
     * @param args 每个参数是埋点名称
     */
    public void reportActParams(String act, Object... args) {
        if (!initialized) init();

        HashMap<String, String> actParams = memoryCache.getBuried(act);
        // A map as first argument is merged into the presets; otherwise args are read as name and
        // value pairs.
        if (args[0] instanceof Map<?, ?>) {
            // Acts with no presets are dropped and nothing is sent.
            if (actParams == null) return;
            try {
                actParams.putAll((Map) args[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else { // 将不定长参数解析成Map，注意参数的格式
            if (actParams == null) return;
            // Each name loses one trailing ':' or '=' and each value becomes a string, e.g.
            // ("page=", 3) puts page to "3"; an odd last argument is ignored.
            for (Integer i = 0; i + 1 < args.length; i += 2) {
                actParams.put(((String) args[i]).replaceFirst("[:=]$", ""), String.valueOf(args[i + 1]));
            }
        }
        BdStatisticsService.getInstance().sendEvent("", actParams);
    }

    public void refreshUid() {
        String uid = PassportManager.getInstance().getUid();
        BdStatisticsService.getInstance().update("uid", uid);
    }

    /**
     * 获取act对应的公参
     *
     * @param act act或本地埋点文件名
     */
    public HashMap<String, String> getActParams(String act) {
        if (!initialized) init();

        return memoryCache.getBuried(act);
    }

}
