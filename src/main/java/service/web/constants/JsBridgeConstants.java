/*
 * Shared string keys for bridge commands sent from page script, names of lifecycle events for the
 * page, and the version string appended to the user agent.
 */
package service.web.constants;

public interface JsBridgeConstants {

    /**
     * These key strings are identical to the literal names that onJsPrompt reads from each
     * command.
     */
    String BRIDGE_JSON_NODE_HANDLER = "handler";
    String BRIDGE_JSON_NODE_ACTION = "action";
    String BRIDGE_JSON_NODE_EVENT_DISPATCH_FUNCTION = "eventDispatchFunction";
    String BRIDGE_JSON_NODE_PARAMS = "params";
    String BRIDGE_JSON_NODE_ACTION_TYPE = "msgType";

    String BRIDGE_JSON_NODE_CALLBACK_ID = "callbackId";
    String BRIDGE_JSON_NODE_CALLBACK_FUNCTION = "callbackFunction";

    String FLOW_ENTER_FOREGROUND = "applicationEnterForeground";
    String FLOW_ENTER_BACKGROUND = "applicationEnterBackground";
    String FLOW_PAUSE = "webviewDisappear";
    String FLOW_RESUME = "webviewAppear";
    String FLOW_PULL_REFRESH = "trigerPullRefresh";
    String FLOW_LOGIN_STATUS_CHANGED = "userLoginStatusChange";

    /**
     * Appended as the last field of the user-agent tag built in AgentWebView.expandUA.
     */
    String HADES_VERSION = "1.0.1";
}
