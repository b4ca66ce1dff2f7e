/*
 * Executes named actions received from RouteCenter. The only action handled is "/reader/open",
 * which opens a document in the reader through BusinessTransfer and toasts the failure payload;
 * other paths are ignored.
 */
package com.baidu.eldara.base.router;

import android.content.Context;

import business.interfaces.BusinessTransfer;

import java.util.Map;

import uniform.custom.utils.YdProToastUtils;
import uniform.ydcustom.callback.ICallback;

public class RouterActionManager {

    /**
     * path must not be null, since a switch on a null String throws NullPointerException.
     */
    public static void executeRounterAction(Context context,String path,Map<String,String> params) {
        switch (path) {
            case "/reader/open":
                // Requires at least one parameter; if the docId key is absent, openBook still
                // receives null.
                if (params!= null && params.size() > 0) {
                    String docId = params.get("docId");
                    BusinessTransfer.$().getReader().openBook(context, docId, new ICallback() {
                        @Override
                        public void onSuccess(int sid, Object param) {

                        }

                        @Override
                        public void onFail(int eid, Object param) {
                            if (param != null) {
                                // The failure payload is shown as text via String.valueOf; success
                                // needs no handling here.
                                YdProToastUtils.showToast(String.valueOf(param));
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
