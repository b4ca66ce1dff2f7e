/*
 * Runs steps in one of three places. MainThread steps go to the main looper through a Handler,
 * other immediate steps to a fixed-size pool, and other delayed or periodic steps to a single
 * scheduler thread. executeDelayed always marks a step submitted (state 1) before handing it off,
 * because ThreadItem.run checks for that state. It also folds in any one-time delay set on the
 * entity. The pool size comes from the strategy's getMaxThreads, and both executors are rebuilt if
 * they are found shut down.
 */
package component.thread.worker;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.Nullable;

import component.thread.base.AccessStrategy;
import component.thread.constants.ThreadItem;
import component.thread.constants.ThreadType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 尽一个执行者的职责
 *
 */
public class ThreadWorker {

    /**
     * On SDK levels up to N_MR1, pool threads drop to background priority as they start; on later
     * levels they keep the default priority.
     */
    private static final ThreadFactory poolFactory = new ThreadFactory() {
        @Override
        public Thread newThread(@Nullable final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1){
                        //在新线程内降为后台优先级
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    }
                    r.run();
                }
            });
        }
    };
    /**
     * Same priority handling as poolFactory, for the scheduler thread.
     */
    private static final ThreadFactory schedulerFactory = new ThreadFactory() {
        @Override
        public Thread newThread(@Nullable final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1){
                        //在新线程内降为后台优先级
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    }
                    r.run();
                }
            });
        }
    };

    private ExecutorService pool;
    //因为要保证用户的延迟“看到active”，延迟事件应该尽早执行
    private ScheduledExecutorService scheduler;
    private Handler mainHandler;
    private AccessStrategy strategy;

    public ThreadWorker(Context context, AccessStrategy strategy){
        this.strategy = strategy;
        // Core and maximum sizes are equal, so the pool keeps that many threads and queues extra
        // work without bound; DiscardPolicy applies only after shutdown. Example: 4 cores give 8
        // threads under WorkStrategy.
        pool = new ThreadPoolExecutor(strategy.getMaxThreads(), strategy.getMaxThreads(), 2, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), poolFactory, new ThreadPoolExecutor.DiscardPolicy());
        scheduler = Executors.newSingleThreadScheduledExecutor(schedulerFactory);
        // Bound to the main looper from the context; MainThread steps are posted here.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void execute(ThreadItem item){
        executeDelayed(item, 0, 0);
    }

    public void executeDelayed(final ThreadItem item, long delayTime, final long period){
        // The entity's delay is taken once, so only the first step dispatched gets it, and the
        // larger of the two delays wins. Example: a delay argument of 0 and an entity delay of 500
        // give 500.
        delayTime = Math.max(delayTime, item.getEntity().takeDelay());
        ensureExecutors();
        // State 1 is set before posting, because ThreadItem.run does nothing in any other state.
        item.setState(1);
        if(delayTime <= 0 && period <= 0){
            if(item.getType() == ThreadType.MainThread){
                mainHandler.post(item);
            } else {
                pool.execute(item);
            }
        } else {
            if(item.getType() == ThreadType.MainThread){
                // A MainThread step gets the delay but runs once; a period is not applied on the
                // main looper.
                mainHandler.postDelayed(item, delayTime);
            } else {
                if(period > 0){
                    // A one-element array lets the scheduled task reach its own Future, once that
                    // Future is assigned, to stop the schedule.
                    final Future<?>[] future = new Future<?>[1];
                    future[0] = scheduler.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            item.run();
                            // A finished run is re-armed for the next period; a cancelled item
                            // stays cancelled and stops the schedule.
                            if(item.getState() == 5){
                                item.setState(1);
                            } else if(item.getState() == 4 && future[0] != null){
                                // cancel(false) stops later runs without interrupting the current
                                // one.
                                future[0].cancel(false);
                            }
                        }
                    }, delayTime, period, TimeUnit.MILLISECONDS);
                } else {
                    // A one-time delayed step runs on the scheduler thread itself, not in the
                    // pool.
                    scheduler.schedule(item, delayTime, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private void ensureExecutors() {
        // Rebuilt with the same settings as in the constructor.
        if(pool.isShutdown()){
            pool = new ThreadPoolExecutor(strategy.getMaxThreads(), strategy.getMaxThreads(), 2, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), poolFactory, new ThreadPoolExecutor.DiscardPolicy());
        }
        if(scheduler.isShutdown()){
            scheduler = Executors.newSingleThreadScheduledExecutor(schedulerFactory);
        }
    }
}
