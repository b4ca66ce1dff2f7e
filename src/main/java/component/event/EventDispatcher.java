/*
 * Delivers events keyed by an int type to registered handlers on chosen threads, through one
 * shared instance. subscribe stores each handler in a per-type list of Subscribers, each holding a
 * weak reference and the wanted thread. publish snapshots that list and calls each live handler
 * inline, through the main-thread Handler, or on a thread pool. A handler that has been garbage
 * collected is pruned on a later subscribe or unsubscribe, so callers must keep their own strong
 * reference. mLock guards the SparseArray, and each list is locked on itself.
 */
package component.event;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 事件分发，单例实现
 */
public final class EventDispatcher {

    /**
     * synchronized lock
     */
    private final byte[] mLock = new byte[0];

    /**
     * Handler to post message to UI thread.
     */
    private Handler mHandler;

    /**
     * Event subscribers
     */
    private SparseArray<List<Subscriber>> mSubscribers;

    /**
     * 回调线程池
     */
    private ExecutorService mThreadPoolExecutor;

    /**
     * 回调线程，如果是异步并且未设置线程池，默认创建线程数为 CPU 核数 * 2 + 1 的线程池,
     * 如果需要手动处理，需要自行设置回调线程池
     */
    public enum PerformThread {
        /**
         * UiThread posts to the main looper when the event is published off it, and Async uses the
         * pool when it is published on the main thread. In every other case, and always for
         * Whatever, the handler runs on the publishing thread.
         */
        UiThread, Async, Whatever
    }

    private EventDispatcher() {
        mHandler = new Handler(Looper.getMainLooper());
        mSubscribers = new SparseArray<>();
    }

    public static EventDispatcher getInstance() {
        // The holder class loads on the first call, so the class loader creates the instance
        // lazily and only once.
        return EventDispatcherHolder.INSTANCE;
    }

    /**
     * 设置线程池，未设置时异步回调会使用默认创建的线程池
     *
     * @param executor 线程池
     */
    public void setThreadPoolExecutor(ExecutorService executor) {
        // Replaces the pool used for Async delivery; if never called, publish creates a default
        // pool the first time one is needed.
        mThreadPoolExecutor = executor;
    }

    /**
     * 订阅事件，同一事件同一订阅者只注册一次，默认不切换回调线程
     *
     * @param type    事件类型
     * @param handler 执行任务
     */
    public void subscribe(int type, EventHandler handler) {
        subscribe(type, handler, PerformThread.Whatever);
    }

    public void subscribe(int type, EventHandler handler, PerformThread performCallbackCategory) {
        List<Subscriber> mEventSubscribers;
        // When both locks are held, the list's lock comes first and mLock second. Here mLock is
        // released before the list is locked.
        synchronized (mLock) {
            mEventSubscribers = mSubscribers.get(type, null);
        }
        if (null != mEventSubscribers) {// same event, add more
            synchronized (mEventSubscribers) {// one event, add one handler
                List<Subscriber> current;
                synchronized (mLock) {
                    current = mSubscribers.get(type, null);
                }
                // unsubscribe or unsubscribers may have removed this list from the map, and a
                // handler added to it would never be seen. So the call starts over against
                // whatever list is registered now.
                if (current != mEventSubscribers) {// list no longer registered for this type
                    subscribe(type, handler, performCallbackCategory);
                    return;
                }
                Iterator<Subscriber> iterator = mEventSubscribers.iterator();
                while (iterator.hasNext()) {
                    Subscriber subscriber = iterator.next();
                    if (subscriber.getHandler() == null) {
                        iterator.remove();
                        continue;
                    }
                    // A handler already in the list is not added again; only its delivery thread
                    // is updated.
                    if (subscriber.getHandler() == handler) {
                        subscriber.setPerformMainThread(performCallbackCategory);
                        return;
                    }
                }
                mEventSubscribers.add(new Subscriber(handler, performCallbackCategory));
            }
        } else {
            synchronized (mLock) {
                // Checked again under mLock because another thread may have created the list since
                // the first read; in that case the call recurses to join that list.
                if (mSubscribers.get(type, null) == null) {
                    List<Subscriber> subscribers = new ArrayList<>();
                    subscribers.add(new Subscriber(handler, performCallbackCategory));
                    mSubscribers.put(type, subscribers);
                    return;
                }
            }
            subscribe(type, handler, performCallbackCategory);
        }
    }

    /**
     * 发布事件，按订阅者指定的线程回调
     *
     * @param event 事件
     */
    public void publish(final Event event) {
        final List<Subscriber> mEventSubscribers;
        synchronized (mLock) {
            mEventSubscribers = mSubscribers.get(event.getType(), null);
        }
        if (null != mEventSubscribers) {
            // Copying under the list's lock lets handlers subscribe or unsubscribe during delivery
            // without changing the list being iterated.
            List<Subscriber> tempList = new ArrayList<>();
            synchronized (mEventSubscribers) {
                tempList.addAll(mEventSubscribers);
            }
            final boolean ui = Looper.getMainLooper() == Looper.myLooper();
            for (final Iterator<Subscriber> iterator = tempList.iterator(); iterator.hasNext(); ) {
                final Subscriber finalSubscriber = iterator.next();
                if (finalSubscriber.getHandler() == null) {
                    // Removes the entry from the copy only; the registered list is pruned by
                    // subscribe or unsubscribe.
                    iterator.remove();
                    continue;
                }
                if (finalSubscriber.performMainThread() == PerformThread.UiThread && !ui) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The weak reference is read again when the task runs, because the
                            // handler may be collected after posting.
                            EventHandler h = finalSubscriber.getHandler();
                            if (h != null) {
                                h.onEvent(event);
                            }
                        }
                    });
                } else if (finalSubscriber.performMainThread() == PerformThread.Async && ui) {
                    if (mThreadPoolExecutor == null) {
                        // Example: 4 processors give 9 core and 9 maximum threads. Up to 20 tasks
                        // wait in the queue, and when it is full the oldest waiting task is
                        // dropped to make room.
                        int threadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;
                        mThreadPoolExecutor = new ThreadPoolExecutor(threadCount, threadCount, 60,
                                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(20),
                                new ThreadPoolExecutor.DiscardOldestPolicy());
                    }
                    mThreadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            EventHandler h = finalSubscriber.getHandler();
                            if (h != null) {
                                h.onEvent(event);
                            }
                        }
                    });
                } else {
                    // This delivery is synchronous, so publish returns only after these handlers
                    // finish.
                    finalSubscriber.getHandler().onEvent(event);
                }
            }
        }
    }

    /**
     * 解除事件订阅，指定订阅者不再接收该类事件
     *
     * @param type    事件类型
     * @param handler 事件响应回调
     */
    public void unsubscribe(int type, EventHandler handler) {
        List<Subscriber> mEventSubscribers;
        synchronized (mLock) {
            mEventSubscribers = mSubscribers.get(type, null);
        }
        if (null != mEventSubscribers) {
            synchronized (mEventSubscribers) {
                Iterator<Subscriber> iterator = mEventSubscribers.iterator();
                while (iterator.hasNext()) {
                    Subscriber subscriber = iterator.next();
                    if (subscriber.getHandler() == null) {
                        iterator.remove();
                        continue;
                    }
                    if (subscriber.getHandler() == handler) {
                        iterator.remove();
                        // Stopping at the first match is enough, because subscribe keeps at most
                        // one entry per handler.
                        break;
                    }
                }
                // An emptied list is removed from the map only while it is still the registered
                // one, so a list created in the meantime is kept.
                if (mEventSubscribers.size() == 0) {
                    synchronized (mLock) {
                        if (mSubscribers.get(type, null) == mEventSubscribers) {
                            mSubscribers.delete(type);
                        }
                    }
                }
            }
        }
    }

    /**
     * 清空所有订阅事件
     */
    public void unsubscribers() {
        synchronized (mLock) {
            // Existing lists are only detached from the map. A subscribe that already holds one of
            // them sees the change and registers again.
            mSubscribers.clear();
        }
    }

    private class Subscriber {
        private PerformThread performMainThread;
        /**
         * A weak reference, so subscribing does not keep the handler alive.
         */
        private WeakReference<EventHandler> handler;

        public Subscriber(EventHandler handler, PerformThread performMainThread) {
            this.performMainThread = performMainThread;
            this.handler = new WeakReference<>(handler);
        }

        public PerformThread performMainThread() {
            return performMainThread;
        }

        public EventHandler getHandler() {
            return handler.get();
        }

        public void setPerformMainThread(PerformThread performMainThread) {
            this.performMainThread = performMainThread;
        }
    }

    private static class EventDispatcherHolder {
        private static final EventDispatcher INSTANCE = new EventDispatcher();
    }
}
