package component.route;

import android.content.Context;

/**
 * 路由服务接口
 */
public interface IRouterActionService {
    /**
     * 设置上下文
     *
     * @param context Context
     */
    void setContext(Context context);
}
