package business.interfaces;

import java.io.Serializable;

public interface IPushManager extends Serializable {
    void init();

    void stopPush();

    void restartPush();

    public interface BindUserCallBack {
        void bindUserSuccess();

        void bindUserError();
    }

    /**
     * The outcome comes back only through BindUserCallBack, as success or error with no detail.
     */
    void bindUser(final BindUserCallBack callBack);

    void startLocalPushCheck();

    void intentJump(String intent);

    /**
     * 存放本地定时推送提醒
     * 
     * @param id id相同的推送后者会覆盖前者，不同的推送会并存
     * @param title 推送标题
     * @param content 推送内容
     * @param hour 时
     * @param minute 分
     * @param url 点击推送后可跳转的url
     */
    void addLocalPush(int id, String title, String content, int hour, int minute, String url);
}
