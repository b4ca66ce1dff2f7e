package component.passport;

/**
 * Callback interfaces used by PassportManager.login and by PassportHelper during SDK setup.
 */
public class PassUtil {

    /**
     * 登陆回调
     */
    public interface OnLoginListener {

        /**
         * 登录成功
         */
        void onLoginSuccess();

        /**
         * 登录失败
         *
         * @param errorCode 错误码
         * @param errorMsg  错误消息
         */
        void onLoginFailure(int errorCode, String errorMsg);
    }

    /**
     * 初始化完成回调
     */
    public interface OnPassInitFinishedListener {

        /**
         * 初始化结束
         */
        void onInitFinished();
    }
}
