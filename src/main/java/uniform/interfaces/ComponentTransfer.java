package uniform.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton mapping a name to the fully qualified class name of an implementation.
 * Each getter builds its implementation by reflection on first use and caches it in a field.
 */
public class ComponentTransfer {

    /**
     * Holder idiom: INSTANCE is created once, when getInstance first touches this class.
     */
    private static class ComponentTransferLoader{
        private static final ComponentTransfer INSTANCE = new ComponentTransfer();
    }

    private ComponentTransfer(){

    }

    public static ComponentTransfer getInstance(){
        return ComponentTransferLoader.INSTANCE;
    }

    /**
     * A plain HashMap with no locking, so registration should finish before getters run on other
     * threads.
     */
    private Map<String,String> classNames = new HashMap<>();

    /**
     * 注册接口名和实现类类名的映射关系
     * @param key 指定的名称（如activityLifeCycle）
     * @param value 名称对应的实现类的全限定名
     */
    public void register(String key,String value){
        classNames.put(key,value);
    }

    /**
     * 在实例为空时，根据key反射创建对应的实现类
     * @param impl 要创建的实例
     * @param key 指定的名称（如activityLifeCycle）
     * @return 实例
     */
    private <T> T createIfNull(T impl,String key){
        // If creation fails, an IllegalStateException carrying the cause is thrown. The field stays null,
        // so the next getter call tries again.
        if( impl == null ){
            String className = classNames.get(key);
            try {
                // The named class needs an accessible no-arg constructor, and its key must already
                // be registered.
                impl = (T)Class.forName(className).newInstance();
            } catch (InstantiationException e) {
                throw new IllegalStateException("Cannot create " + className + " for " + key, e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot create " + className + " for " + key, e);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot create " + className + " for " + key, e);
            }
        }
        return impl;
    }

    private IActivityLifeCycle activityLifeCycle;

    public IActivityLifeCycle getActivityLifeCycle(){
        activityLifeCycle = createIfNull(activityLifeCycle,"activityLifeCycle");
        return activityLifeCycle;
    }

    private IFragmentLifeCycle fragmentLifeCycle;

    public IFragmentLifeCycle getFragmentLifeCycle(){
        fragmentLifeCycle = createIfNull(fragmentLifeCycle,"fragmentLifeCycle");
        return fragmentLifeCycle;
    }

    /**
     * Same as getActivityLifeCycle.
     */
    public IActivityLifeCycle getActivityLifecycle(){
        return getActivityLifeCycle();
    }

    /**
     * Same as getFragmentLifeCycle.
     */
    public IFragmentLifeCycle getFragmentLifecycle(){
        return getFragmentLifeCycle();
    }

    /**
     * The activity lifecycle implementation, which tracks the current activity.
     */
    public IActivityLifeCycle getActivityProvider(){
        return getActivityLifeCycle();
    }

    /**
     * The activity lifecycle implementation, whose onResume forwards to the statistics SDKs.
     */
    public IActivityLifeCycle getStatisticsApi(){
        return getActivityLifeCycle();
    }
}
