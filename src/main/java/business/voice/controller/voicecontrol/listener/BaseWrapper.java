/*
 * Holds a HashSet of listeners of type T for subclasses to loop over, so adding one listener twice
 * leaves a single entry.
 */
package business.voice.controller.voicecontrol.listener;

import java.util.HashSet;
import java.util.Set;

class BaseWrapper<T> {
    protected Set<T> listeners = new HashSet<>();

    public void addListener(T l) {
        listeners.add(l);
    }

    public void removeListener(T l) {
        listeners.remove(l);
    }
}
