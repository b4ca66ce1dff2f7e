package component.route;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 一个路由服务示例
 */
@Route(path = "/component/testRouterAction")
public class TestRouterActionServiceImpl extends BaseRouterActionService {
}
