/*
 * Serves as a process-wide registry that turns service names into live implementation objects.
 * Startup code calls setImpl to map each key constant to a fully qualified class name. Each typed
 * getter then passes its cached field and key to instaneImpl, which builds the object by
 * reflection on first use and hands it back to be stored. A getter called before its key is
 * registered, or whose class cannot be loaded or built, returns null and tries again on the next
 * call. Once an instance is cached, later setImpl calls for that key do not replace it.
 */
package business.interfaces;

import java.util.HashMap;
import java.util.Map;

public class BusinessTransfer {
    /**
     * 广告管理实现类
     */
    public final static String BUSINESS_IMPL_AD_MANAGER = "admanager";
    /**
     * 书桌实现类
     */
    public final static String BUSINESS_IMPL_BOOK_DESK = "bookDesk";
    public final static String BUSINESS_IMPL_DOINGS_MANAGER = "doingsManager";
    /**
     * 流量提醒实现类
     */
    public final static String BUSINESS_IMPL_FLOWREMIND = "flowRemind";
    /**
     * 支付实现类
     */
    public final static String BUSINESS_IMPL_PAYMENT = "payment";
    /**
     * 播放器实现类
     */
    public final static String BUSINESS_IMPL_PLAYER_VIEW = "player_view";
    /**
     * 特殊位置拉起窗实现类
     */
    public final static String BUSINESS_IMPL_PLAY_WINDOW = "play_window";
    /**
     * 推送管理实现类
     */
    public final static String BUSINESS_IMPL_PUSH_MANAGER = "pushManager";
    /**
     * 阅读器实现类
     */
    public final static String BUSINESS_IMPL_READER = "reader";
    /**
     * 更新管理实现类
     */
    public final static String BUSINESS_IMPL_UPDATE_MANAGER = "updateManager";
    /**
     * 用户中心实现类
     */
    public final static String BUSINESS_IMPL_USERCENTER = "userCenter";
    /**
     * 音频播放实现类
     */
    public final static String BUSINESS_IMPL_VOICE_CONTROL = "voice_control";

    /**
     * Maps a key constant to a class name; registering the same key again overwrites the earlier
     * class name.
     */
    private Map<String, String> implsMap = new HashMap<String, String>();

    private BusinessTransfer() {
    }

    /**
     * The nested holder class is only initialized on its first use here, so the JVM's class
     * initialization creates the single instance lazily and exactly once.
     */
    public static BusinessTransfer $() {
        return ServiceTransferLoader.INSTANCE;
    }

    private static class ServiceTransferLoader {
        private static final BusinessTransfer INSTANCE = new BusinessTransfer();
    }

    /**
     * 注册业务实现类
     *
     * @param serviceName 业务名
     * @param impl 实现类的完整类名
     */
    public void setImpl(String serviceName, String impl) {
        implsMap.put(serviceName, impl);
    }

    /**
     * Returns result untouched when it is non-null, so the reflective path runs only until one
     * creation succeeds. Otherwise it looks up the class name and calls its public no-argument
     * constructor; the three caught exceptions are printed and leave null. The cast to T is
     * unchecked, so a class that does not implement the interface fails with ClassCastException at
     * the calling getter's assignment.
     */
    private <T> T instaneImpl(T result, String implName) {
        if (result == null) {
            String classString = implsMap.get(implName);
            if (classString == null) {
                return result;
            }
            try {
                result = (T) Class.forName(classString).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private IFlowRemind flowRemind;

    public IFlowRemind getFlowRemind() {
        // Assigning the result back caches it. For example, the first call after
        // setImpl(BUSINESS_IMPL_FLOWREMIND, name) builds the object, and every later call returns
        // that same object.
        flowRemind = instaneImpl(flowRemind, BUSINESS_IMPL_FLOWREMIND);
        return flowRemind;
    }

    private IUserCenter userCenter;

    public IUserCenter getUserCenter() {
        userCenter = instaneImpl(userCenter, BUSINESS_IMPL_USERCENTER);
        return userCenter;
    }

    private IPayment payment;

    public IPayment getPayment() {
        payment = instaneImpl(payment, BUSINESS_IMPL_PAYMENT);
        return payment;
    }

    private IUpdateManager updateManager;

    public IUpdateManager getUpdate() {
        updateManager = instaneImpl(updateManager, BUSINESS_IMPL_UPDATE_MANAGER);
        return updateManager;
    }

    private IPushManager pushManager;

    public IPushManager getPushManager() {
        pushManager = instaneImpl(pushManager, BUSINESS_IMPL_PUSH_MANAGER);
        return pushManager;
    }

    private IAdManager adManager;

    public IAdManager getAdManager() {
        adManager = instaneImpl(adManager, BUSINESS_IMPL_AD_MANAGER);
        return adManager;
    }

    private IReader reader;

    public IReader getReader() {
        reader = instaneImpl(reader, BUSINESS_IMPL_READER);
        return reader;
    }

    private IActionInterface actionInterface;

    public IActionInterface getAction() {
        // Resolved under the book-desk key, not a key of its own.
        actionInterface = instaneImpl(actionInterface, BUSINESS_IMPL_BOOK_DESK);
        return actionInterface;
    }

    private IMediaPlayer playerView;

    public IMediaPlayer getMediaPlayer() {
        playerView = instaneImpl(playerView, BUSINESS_IMPL_PLAYER_VIEW);
        return playerView;
    }

    private IVoiceController voiceController;

    public IVoiceController getVoiceController() {
        voiceController = instaneImpl(voiceController, BUSINESS_IMPL_VOICE_CONTROL);
        return voiceController;
    }

    private IPlayWindow playWindow;

    public IPlayWindow getPlayWindow() {
        playWindow = instaneImpl(playWindow, BUSINESS_IMPL_PLAY_WINDOW);
        return playWindow;
    }

}
