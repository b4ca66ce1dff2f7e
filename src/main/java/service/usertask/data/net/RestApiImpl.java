/*
 * Sends task requests as POSTs to one endpoint, told apart by an "act" parameter of "get" or
 * "send", and turns each reply into a model object. Both methods build the URL and the common
 * parameters from the service registered as "baseProApi". They then unwrap the reply's "data"
 * object with fastjson before handing it to the caller's callback. Network errors and parse errors
 * both reach onFailure, while an exception thrown by the caller's onSuccess is only printed.
 */
package service.usertask.data.net;

import com.alibaba.fastjson.JSON;

import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.net.dispatcher.IDispatcher;

import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;
import service.usertask.data.model.DoUserTaskResult;
import service.usertask.data.model.UserTaskResult;

public class RestApiImpl implements RestApi {

    @Override
    public void getUserTask(final GetUserTaskCallback callback) {
        // Without a callback nothing could receive the result, so no request is sent.
        if (null == callback) {
            return;
        }
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        String url = baseProApi.buildUrl("/nauserpro/interface/task");
        Map<String, String> commonParamsMap = baseProApi.getCommonParamsMap();
        // Selects the task-list action on the shared endpoint.
        commonParamsMap.put("act", "get");
        NetHelper.getInstance().newPostRequest().setUrl(url).setParams(commonParamsMap).build().setNoCache(true).execute(new NetWorkCallback() {
            @Override
            public void onSuccess(Object data) {
                // The reply body arrives as an Object and is cast to String before parsing.
                String json = (String) data;
                parseResponse(json);
            }

            public void parseResponse(String json) {
                UserTaskResult result;
                try {
                    // A reply without a "data" object makes getJSONObject return null, so toString
                    // throws and the catch below reports failure; malformed JSON fails the same
                    // way.
                    String dataJson = JSON.parseObject(json).getJSONObject("data").toString();
                    result = JSON.parseObject(dataJson, UserTaskResult.class);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                // Anything onSuccess throws is only logged and not reported through onFailure.
                try {
                    if (callback != null)
                        callback.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception exception) {
                // Lets the base callback handle the failure first, then forwards the exception to
                // the caller.
                super.onFail(exception);
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    @Override
    public void doUserTask(String taskId, boolean isBackground, final DoUserTaskCallback callback) {
        if (null == callback) {
            return;
        }
        IBaseProApi baseProApi = (IBaseProApi) ServiceTransfer.$().getImplClass("baseProApi");
        String url = baseProApi.buildUrl("/nauserpro/interface/task");
        Map<String, String> commonParamsMap = baseProApi.getCommonParamsMap();
        // "send" marks this as a completion request for the task named in "id".
        commonParamsMap.put("act", "send");
        commonParamsMap.put("id", taskId);
        NetWorkCallback networkCallback = new NetWorkCallback() {
            @Override
            public void onSuccess(Object data) {
                String json = (String) data;
                parseResponse(json);
            }

            public void parseResponse(String json) {
                DoUserTaskResult result;
                try {
                    // For a reply such as
                    // {"data":{"task_list":[...],"data":{"result":1,"energy":5,"msg":"..."}}}, the
                    // outer "data" is parsed as a DoUserTaskResult, so the inner one becomes its
                    // task result.
                    String dataJson = JSON.parseObject(json).getJSONObject("data").toString();
                    result = JSON.parseObject(dataJson, DoUserTaskResult.class);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                try {
                    if (callback != null)
                        callback.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception exception) {
                super.onFail(exception);
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        };
        // Background requests leave the no-cache flag off and use enqueue; foreground ones set it
        // and use execute, as getUserTask does.
        IDispatcher iDispatcher = NetHelper.getInstance().newPostRequest().setUrl(url).setParams(commonParamsMap).build().setNoCache(!isBackground);
        if (isBackground)
            iDispatcher.enqueue(networkCallback);
        else
            iDispatcher.execute(networkCallback);

    }
}
