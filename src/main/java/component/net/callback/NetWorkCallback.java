package component.net.callback;

/**
 * T is the result type handed to onSuccess; failures go through the inherited onFail.
 */
public abstract class NetWorkCallback<T> extends BaseCallback {
    /**
     * 请求成功
     *
     * @param t 数据
     */
    public void onSuccess(T t) {
    }

    /**
     * 请求失败
     *
     * @param e 错误信息
     */
    @Override
    public void onFail(Exception e) {
        super.onFail(e);
    }
}
