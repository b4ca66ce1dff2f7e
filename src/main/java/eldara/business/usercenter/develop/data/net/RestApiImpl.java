/*
 * Sends the clear request as a POST form. The form carries the login uid and/or the device cuid,
 * chosen by the two flags, and NetHelper enqueues it. Local checks fail early through the
 * callback, before any request is made. The server's reply body is not read. Success is reported
 * as a message that names what was cleared.
 */
package eldara.business.usercenter.develop.data.net;

import component.mtj.MtjStatistics;
import component.net.NetHelper;
import component.net.callback.NetWorkCallback;
import component.passport.PassportManager;
import component.toolkit.utils.App;

import java.util.HashMap;
import java.util.Map;

import service.extension.interfaces.IBaseProApi;
import service.interfaces.ServiceTransfer;

public class RestApiImpl implements RestApi {
    public RestApiImpl() {
    }

    @Override
    public void clearUserInfo(final boolean clearUid, final boolean clearCuid, final ClearPopUserInfoCallback callback) {
        // With no callback there is no way to report a result, so nothing is sent at all.
        if (callback == null){
            return;
        }
        IBaseProApi baseProApi = (IBaseProApi)ServiceTransfer.$().getImplClass("baseProApi");
        String url = baseProApi.buildUrl("/nabookpro/interface/clear");
        Map<String, String> params = new HashMap<>();

        // 校验是否存在 uid、cuid
        if (clearUid){
            // Clearing uid needs a logged-in session. Otherwise the call fails locally and no
            // request goes out, even if cuid was also asked for.
            if (!PassportManager.getInstance().isLogin()) {
                if (callback != null) {
                    callback.onFail(new Exception("未登录，无法清理uid"));
                }
                return;
            }
            String uid = clearUid ? PassportManager.getInstance().getUid() : "";
            params.put("uid", uid);
        }

        if (clearCuid) {
            params.put("cuid", MtjStatistics.getCuid(App.getInstance().app));
        }

        // Reached when both flags are false: params is still empty, so the call fails without
        // sending a request.
        if (params.size() <= 0){
            if (callback != null) {
                callback.onFail(new Exception("uid & uid 至少选择一项"));
            }
            return;
        }

        // type is added only after the emptiness check, so it can't make an empty request pass.
        params.put("type", "1");
        NetHelper.getInstance().newPostRequest()
                .params(params)
                .url(url)
                .build()
                .enqueue(new NetWorkCallback() {
                    @Override
                    public void onSuccess(Object resp) {
                        handleSuccess((String)resp);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        if (callback != null){
                            callback.onFail(e);
                        }
                    }

                    private void handleSuccess(String resp){
                        try {
                            if (callback != null){
                                String message = "";
                                // With both flags the message is " uid 清理成功  cuid 清理成功,". With one
                                // flag, only that part appears.
                                if (clearUid){
                                    message += " uid 清理成功 ";
                                }
                                if (clearCuid){
                                    message += " cuid 清理成功,";
                                }
                                callback.onSuccess(message);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }
}
