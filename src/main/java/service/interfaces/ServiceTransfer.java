/*
 * Process-wide registry that maps service keys to implementation class names and creates instances
 * by reflection. A class name must be registered with setImplClassName before a lookup can
 * succeed. getImplClass caches instances per key in a lazily created map, while each typed getter
 * keeps its own field, so one key can yield two separate instances through the two paths.
 */
package service.interfaces;

import java.util.HashMap;
import java.util.Map;

public final class ServiceTransfer {

    //baseapi实现类标识，不可以重复
    public static final String SERVICE_IMPL_BASEAPI = "baseApi";

    //登录服务实现类标识，不可以重复
    public static final String SERVICE_IMPL_PASSPORT = "passport";

    //mtj 插点代码
    public static final String SERVICE_IMPL_CTJ = "ctj";

    //业务层配置
    public static final String SERVICE_IMPL_XPAGE = "xPage";

    //类名字符串map
    private Map<String, String> implsClassNameMap = new HashMap<>();

    //service对象
    private Map<String, Object> implsClassMap;

    private ServiceTransfer() {
    }

    /**
     * The holder class creates the single instance on first access, relying on class
     * initialization.
     */
    public static ServiceTransfer $() {
        return ServiceTransferLoader.INSTANCE;
    }

    public void setImplClassName(String key, String className) {
        implsClassNameMap.put(key, className);
    }

    public <T> T getImplClass(String key) {
        if (implsClassMap == null) {
            implsClassMap = new HashMap<>();
        }

        Object implClass = implsClassMap.get(key);
        if (implClass == null) {
            // Null results are stored too, but get then returns null again, so later calls retry,
            // for example after registration.
            implClass = instaneImpl(implClass, key);
            implsClassMap.put(key, implClass);
        }

        return (T) implClass;
    }

    /**
     * A non-null argument is returned unchanged, which is how the typed getters create their
     * instance only once. An unknown key returns null. A missing class or one without an
     * accessible no-arg constructor is printed and also gives null.
     */
    private <T> T instaneImpl(T implClass, String key) {
        if (implClass == null) {
            String className = implsClassNameMap.get(key);
            if (className == null) {
                return implClass;
            }
            try {
                implClass = (T) Class.forName(className).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return implClass;
    }

    private IBaseApi baseApi;

    public IBaseApi getBaseApi() {
        baseApi = instaneImpl(baseApi, SERVICE_IMPL_BASEAPI);
        return baseApi;
    }

    private IPassport passport;

    public IPassport getPassport() {
        passport = instaneImpl(passport, SERVICE_IMPL_PASSPORT);
        return passport;
    }

    private ICtj ctj;

    public ICtj getCtj() {
        ctj = instaneImpl(ctj, SERVICE_IMPL_CTJ);
        return ctj;
    }

    private IConfig config;

    public IConfig getXpageConfig() {
        config = instaneImpl(config, SERVICE_IMPL_XPAGE);
        return config;
    }

    private static class ServiceTransferLoader {
        private static final ServiceTransfer INSTANCE = new ServiceTransfer();
    }

}
