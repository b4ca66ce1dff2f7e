/*
 * Keeps a separate listener set for each advert kind and notifies one kind's listeners on the main
 * thread. Adding a listener creates the set for a kind the first time it is used. Removing a
 * listener for an unregistered kind does nothing. notifyAdvert looks the set up only when its task
 * runs, so registrations changed before then take effect.
 */
package business.voice.controller.voicecontrol.listener;

import business.interfaces.IVoiceController;

import component.thread.FunctionalThread;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AdvertListenerWrapper {

    HashMap<IVoiceController.ADVERT, Set<IVoiceController.OnAdvertListener>> listenersByAdvert = new HashMap<>();

    public void addListener(IVoiceController.ADVERT advert, IVoiceController.OnAdvertListener l) {
        Set<IVoiceController.OnAdvertListener> listeners = listenersByAdvert.get(advert);
        if (listeners == null) {
            listeners = new HashSet<>();
            listenersByAdvert.put(advert, listeners);
        }
        // Adding the same listener twice leaves one entry, so it is notified once.
        listeners.add(l);
    }

    public void removeListener(IVoiceController.ADVERT advert, IVoiceController.OnAdvertListener l) {
        Set<IVoiceController.OnAdvertListener> listeners = listenersByAdvert.get(advert);
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    public void notifyAdvert(final IVoiceController.ADVERT advert) {
        // Listeners run on the main thread rather than the caller's, in HashSet order rather than
        // registration order.
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                Set<IVoiceController.OnAdvertListener> listeners = listenersByAdvert.get(advert);
                if (listeners != null) {
                    for (IVoiceController.OnAdvertListener l : listeners) {
                        l.showAdvert();
                    }
                }
            }
        }).onMainThread().execute();
    }

}
