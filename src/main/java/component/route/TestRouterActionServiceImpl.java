package component.route;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 一个路由服务示例
 */
@Route
public class TestRouterActionServiceImpl extends BaseRouterActionService {
}
