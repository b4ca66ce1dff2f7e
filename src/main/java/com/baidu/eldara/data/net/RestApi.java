/*
 * Declares the popup, new-user and energy-sync server calls. Each one reports its outcome only
 * through its paired callback interface, not through a return value.
 */
package com.baidu.eldara.data.net;

import com.baidu.eldara.data.model.PopModel;

public interface RestApi {

    void getPop(int type, String docid, OnGetPopCallback callbakc);

    void checkNewUser(OnCheckNewUserCallBack back);

    void syncEnergy(OnEnergySyncCallBack back);

    interface OnCheckNewUserCallBack{
        void onResult(boolean isNew);
        void onError(Exception e);
    }

    interface OnEnergySyncCallBack{
        void onSuccess();
        void onError(Exception e);
    }

    interface OnGetPopCallback{
        void onSuccess(PopModel model);
        void onError(Exception e);
    }

}
