package component.net.callback;

/**
 * All hooks are empty by default, so subclasses override only the ones they need.
 */
public class BaseCallback {
    /**
     * 开始请求之前回调
     */
    public void onStart() {

    }

    /**
     * 请求完成
     */
    public void onComplete() {
    }

    /**
     * 请求取消
     */
    public void onCancel() {
    }

    /**
     * 请求失败
     *
     * @param e 错误信息
     */
    public void onFail(Exception e) {
    }
}
