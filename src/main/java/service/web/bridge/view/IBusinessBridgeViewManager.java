package service.web.bridge.view;

/**
 * web视图桥接的管理器
 */

public interface IBusinessBridgeViewManager {

}
