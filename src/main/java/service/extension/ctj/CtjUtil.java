/*
 * Moves event reporting off the caller's thread. postAct wraps a name and its arguments in a
 * message for a dedicated HandlerThread, whose handler passes them to the Ctj service from
 * ServiceTransfer. getInstance creates the singleton and starts or restarts that thread, so it
 * must run before posting. quit stops the thread until the next getInstance.
 */
package service.extension.ctj;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import service.interfaces.ServiceTransfer;

public class CtjUtil {

    private class Act{
        public String actName;
        public Object[] actArgs;
    }

    private static volatile CtjUtil instance;

    private HandlerThread handlerThread;
    private Handler handler;

    private CtjUtil(){

    }

    public void postAct(String actName,Object...actArgs){
        Message message = handler.obtainMessage();
        message.what = 0;

        Act act = new Act();
        act.actName = actName;
        act.actArgs = actArgs;

        message.obj = act;
        message.sendToTarget();
    }

    public static synchronized CtjUtil getInstance(){
        if (instance == null){
            instance = new CtjUtil();
        }

        // Recreates the thread and handler when no thread exists or the old one has stopped, for
        // example after quit().
        if (instance.handlerThread == null || (instance.handlerThread != null && !instance.handlerThread.isAlive())){
            instance.handlerThread = new HandlerThread("ctj_thread");
            instance.handlerThread.start();

            instance.handler = new Handler(instance.handlerThread.getLooper()){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:

                            Act act = (Act) msg.obj;
                            // A call with no extra arguments, such as logEvent("open"), arrives as
                            // an empty array and goes to the one-argument addAct.
                            if (act.actArgs == null || (act.actArgs != null && act.actArgs.length <= 0))
                            {
                                ServiceTransfer.$().getCtj().addAct(act.actName);
                            } else {
                                ServiceTransfer.$().getCtj().addAct(act.actName, act.actArgs);
                            }
                            break;
                        default:break;
                    }
                }
            };
        }

        return instance;
    }

    /**
     * Same as postAct.
     */
    public void logEvent(String actName, Object... actArgs) {
        postAct(actName, actArgs);
    }

    public void quit(){
        // Locks on the class, the same monitor as the static synchronized getInstance, so quitting
        // cannot interleave with a restart.
        synchronized (CtjUtil.class) {
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
        }
    }

    /**
     * Same as quit().
     */
    public void release() {
        quit();
    }
}
