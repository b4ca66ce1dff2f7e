package component.route;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 路由服务接口: an ARouter provider, so that a routed service is found by its path.
 */
public interface IRouterActionService extends IProvider {
    /**
     * 设置上下文
     *
     * @param context Context
     */
    void setContext(Context context);
}
