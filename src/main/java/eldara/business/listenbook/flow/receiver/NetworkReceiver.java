/*
 * Reports connectivity changes to the flow-remind handler obtained from BusinessTransfer, but only
 * when the kind of connection differs from the last one reported, so repeated broadcasts for the
 * same state are ignored.
 */
package eldara.business.listenbook.flow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import business.interfaces.BusinessTransfer;
import business.interfaces.IFlowRemind;

import component.toolkit.utils.NetworkUtils;

public class NetworkReceiver extends BroadcastReceiver {

    // -1: no network, 1: wifi, 2: mobile network
    private int lastNetState = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Because lastNetState starts at -1, a first broadcast with no network reports nothing,
        // while a first Wi-Fi or mobile broadcast always reports. E.g. the sequence Wi-Fi, Wi-Fi,
        // mobile produces two calls.
        if(!NetworkUtils.isNetworkAvailable()){
            if(lastNetState != -1){
                BusinessTransfer.$().getFlowRemind().onNetWorkChange(IFlowRemind.NetState.NO_NET);
                lastNetState = -1;
            }
        }else if(NetworkUtils.isWifiConnected()){
            if(lastNetState != 1){
                BusinessTransfer.$().getFlowRemind().onNetWorkChange(IFlowRemind.NetState.WIFI_NET);
                lastNetState = 1;
            }
        }else{
            if(lastNetState != 2){
                BusinessTransfer.$().getFlowRemind().onNetWorkChange(IFlowRemind.NetState.G_NET);
                lastNetState = 2;
            }
        }
    }
}
