/*
 * Shows a bottom-anchored dialog with continue, continue-without-further-tips and cancel buttons,
 * and passes the user's choice to one stored callback. shouldRemind decides from the current
 * connection and a saved preference whether a reminder applies. A single shared instance comes
 * from getInstance. register installs a connectivity receiver and subscribes to dispatcher events
 * 3 and 4, and unregister undoes both and drops the callback. requestRemind either shows the
 * dialog at once or, while mode is 3, marks it pending so that the next event 4 shows it after a
 * delay, as long as shouldRemind still holds then.
 */
package eldara.business.listenbook.flow;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;

import business.interfaces.IFlowRemind;

import component.event.Event;
import component.event.EventDispatcher;
import component.event.EventHandler;
import component.thread.FunctionalThread;
import component.toolkit.utils.NetworkUtils;
import component.toolkit.utils.SPUtils;

import uniform.custom.widget.CustomDialog;
import uniform.custom.widget.CustomExtraDialog;
import uniform.interfaces.ComponentTransfer;

import eldara.business.listenbook.R;
import eldara.business.listenbook.flow.receiver.NetworkReceiver;

public class FlowRemindManager implements EventHandler {

    /**
     * Holds the type of the last dispatcher event seen, 3 or 4. It starts at 4 so that requests
     * made before any event show the dialog immediately.
     */
    private int mode = 4;
    private NetworkReceiver receiver;
    private IFlowRemind.FlowRemindCallBack callBack;
    private CustomExtraDialog<CustomExtraDialog> dialog;
    /**
     * Set when requestRemind arrives in mode 3, and cleared once event 4 has scheduled the
     * deferred show, so one event 4 triggers at most one deferred show.
     */
    private boolean pendingShow = false;
    /**
     * Holder class: the JVM initialises it, and so creates INSTANCE, only on the first getInstance
     * call, and class initialisation runs once per class loader.
     */
    private static class SingletonLoader {
        private static final FlowRemindManager INSTANCE = new FlowRemindManager();
    }

    @Override
    public void onEvent(Event event) {
        // While in mode 3 the dialog is deferred until event 4 arrives
        switch (event.getType()) {
            case 3:
                mode = 3;
                break;
            case 4:
                mode = 4;
                if(pendingShow){
                    // The task is queued through FunctionalThread on the main thread with a delay
                    // of 1000L. It looks up the current activity when it runs, not the one passed
                    // to requestRemind, so the dialog attaches to whatever activity is in front
                    // after the wait. shouldRemind is checked again because the connection or
                    // preference may have changed while the show was deferred.
                    FunctionalThread.getInstance().plan(new Runnable() {
                        @Override
                        public void run() {
                            Activity currentActivity = ComponentTransfer.getInstance().getActivityProvider().getCurrentActivity();
                            if(shouldRemind()){
                                showDialog(currentActivity);
                            }
                        }
                    }).onMainThread().execute().delay(1000L);
                    pendingShow = false;
                }
                break;
        }
    }

    public static FlowRemindManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * The receiver is created and registered only when none is held, so repeated calls add no
     * second receiver. The two event subscriptions are made on every call.
     */
    public void register(Context context) {
        if(receiver == null){
            receiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver,filter);
        }
        EventDispatcher.getInstance().subscribe(4,this);
        EventDispatcher.getInstance().subscribe(3,this);
    }

    /**
     * A null activity or callback returns without touching any state. The callback replaces any
     * earlier one, so only the latest requester hears the outcome. This immediate path does not
     * consult shouldRemind; only the deferred path in onEvent does.
     */
    public void requestRemind(Activity context,IFlowRemind.FlowRemindCallBack callBack){
        if(callBack == null || context == null){
            return;
        }
        this.callBack = callBack;
        if(mode == 3){
            pendingShow = true;
        }else{
            showDialog(context);
        }
    }

    /**
     * Returns true only when a network is available, it is not Wi-Fi, and the saved preference
     * allows tips; the preference reads as true when it was never written. E.g. mobile data with
     * no saved preference gives true, no network gives false whatever the preference, and Wi-Fi
     * gives false.
     */
    public boolean shouldRemind(){
        boolean should = false;
        boolean allow = SPUtils.getInstance("app_config")
                .getBoolean("app_flow_remind_allow_tip",true);
        boolean isWifi = true;
        if(NetworkUtils.isNetworkAvailable()){
          isWifi = NetworkUtils.isWifiConnected();
          if(allow && !isWifi){
              should = true;
          }
        }
        return should;
    }

    public void showDialog(Activity context) {
        // Any dialog already held is dismissed and dropped first, so at most one dialog is held at
        // a time.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        if(context != null){
            dialog = CustomDialog.createExtraDialog(context);
            dialog.setContentLayout(R.layout.dialog_flow).setOnClickListener(R.id.dialog_flow_tv_continue, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callBack != null){
                        callBack.onClickAgree();
                    }
                }
            }).setOnClickListener(R.id.dialog_flow_tv_continue_no_tip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callBack != null){
                        callBack.onClickAgree();
                    }
                    // Writing false makes every later shouldRemind return false until the
                    // preference is written again.
                    SPUtils.getInstance("app_config").putBoolean("app_flow_remind_allow_tip",false);
                }
            }).setOnClickListener(R.id.dialog_flow_tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callBack != null){
                        callBack.onClickDisagree();
                    }
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }).setCancelable(true).setCanceledOnTouchOutside(true);
            // The dialog is built even for an activity that is finishing, but it is shown only
            // while the activity is still alive.
            if (context != null && !context.isFinishing()){
                dialog.setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        }
    }

    /**
     * The receiver reference is cleared only after unregisterReceiver succeeds. If that call
     * throws, the exception is logged and the reference is kept, so a later register will not
     * create a new receiver. Dropping the callback means clicks on a dialog still on screen reach
     * no one.
     */
    public void unregister(Context context){
        if(context != null && receiver != null){
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(callBack != null){
            callBack = null;
        }
        EventDispatcher.getInstance().unsubscribe(4,this);
        EventDispatcher.getInstance().unsubscribe(3,this);
    }
}
