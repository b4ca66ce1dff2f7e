package component.route;

import android.content.Context;

/**
 * 路由服务基类
 */
public abstract class BaseRouterActionService implements IRouterActionService {
    /**
     * Null until setContext is called, so subclasses must not use it earlier.
     */
    public Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /** Called by ARouter when the service is first looked up. */
    @Override
    public void init(Context context) {
        setContext(context);
    }
}
