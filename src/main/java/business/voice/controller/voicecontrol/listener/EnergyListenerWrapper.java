/*
 * Fans each energy-lock event out to every registered energy listener. Each method posts its loop
 * to the main thread, so listeners run there whatever the calling thread.
 */
package business.voice.controller.voicecontrol.listener;

import business.interfaces.IVoiceController;

import component.thread.FunctionalThread;

public class EnergyListenerWrapper extends BaseWrapper<IVoiceController.OnEnergyListener> implements IVoiceController.OnEnergyListener {

    @Override
    public void lockOnEnergyLess() {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnEnergyListener l : listeners) {
                    l.lockOnEnergyLess();
                }
            }
        }).onMainThread().execute();
    }

    @Override
    public void lockOnPayArea(final boolean free) {
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                for (IVoiceController.OnEnergyListener l : listeners) {
                    l.lockOnPayArea(free);
                }
            }
        }).onMainThread().execute();
    }
}
