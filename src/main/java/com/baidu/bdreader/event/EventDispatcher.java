/*
 * Keeps a list of event type and handler pairs, and calls the handlers registered for a type when
 * that type is dispatched. Every change, and every direct delivery, locks the list itself, so
 * registrations from several threads are serialized. Dispatch either calls the handlers at once on
 * the caller's thread, or posts a task to the main looper that copies the list and calls them
 * there.
 */
package com.baidu.bdreader.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

    private List<ListenerInfo> listeners;
    /**
     * Static, so all dispatchers post to one handler bound to the main looper, whichever thread
     * first loads the class.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public EventDispatcher() {
        this.listeners = new ArrayList<ListenerInfo>();
    }

    /**
     * Ignores a null handler and a pair that is already present. A handler equal by equals for the
     * same type counts as present.
     */
    public void addListener(int eventType, EventHandler handler) {
        if (null != handler) {
            synchronized (listeners) {
                for (ListenerInfo li : this.listeners) {
                    if (eventType == li.eventType && handler.equals(li.handler)) {
                        return;
                    }
                }
                this.listeners.add(new ListenerInfo(eventType, handler));
            }
        }
    }

    /**
     * Removes only the first matching pair and returns at once, so the loop does not continue
     * after the list has changed.
     */
    public void removeListener(int eventType, EventHandler handler) {
        if (handler != null) {
            synchronized (listeners) {
                for (ListenerInfo li : this.listeners) {
                    if (eventType == li.eventType && handler.equals(li.handler)) {
                        this.listeners.remove(li);
                        return;
                    }
                }
            }
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            this.listeners.clear();
        }
    }

    public void dispatch(int eventType, Object eventData, boolean synchronism) {
        synchronized (listeners) {
            if (synchronism) {
                // The posted task runs after this method returns and its lock is released.
                mainHandler.post(new Runnable() {
                    private int eventType;
                    private Object data;

                    // Copies the type and data into the task's fields, since the anonymous class
                    // receives its arguments only through this method.
                    public Runnable withArgs(int eventType, Object data) {
                        this.eventType = eventType;
                        this.data = data;
                        return this;
                    }

                    @Override
                    public void run() {
                        // Handlers run on a copy taken under the lock. They may therefore add or
                        // remove listeners, and other threads may change the list during delivery.
                        List<ListenerInfo> snapshot;
                        synchronized (listeners) {
                            snapshot = new ArrayList<ListenerInfo>(listeners);
                        }
                        for (ListenerInfo li : snapshot) {
                            if (eventType == li.eventType) {
                                li.handler.onEvent(eventType, data);
                            }
                        }
                    }
                }.withArgs(eventType, eventData));
            } else {
                // Delivers on the caller's thread, in registration order, while the lock is still
                // held. Other threads that register or dispatch wait until delivery ends.
                for (ListenerInfo li : listeners) {
                    if (eventType == li.eventType) {
                        li.handler.onEvent(eventType, eventData);
                    }
                }
            }
        }
    }

    public void dispatch(int eventType, Object eventData) {
        dispatch(eventType, eventData, false);
    }


    /**
     * Non-static inner class pairing an event type with its handler, one instance per
     * registration.
     */
    private class ListenerInfo {
        int eventType;
        EventHandler handler;

        public ListenerInfo(int eventType, EventHandler handler) {
            this.eventType = eventType;
            this.handler = handler;
        }
    }
}
