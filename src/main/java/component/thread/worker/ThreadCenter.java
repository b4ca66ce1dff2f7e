/*
 * Admission and sequencing hub between planners and ThreadWorker. Submissions go through a
 * single-thread executor, where dispatch either hands the first step to the worker or queues it in
 * pending when the strategy refuses it. Completing, finishing or cancelling a step releases its
 * slot in counts and then starts one waiting step. counts, pending and entities are shared by the
 * dispatcher thread, pool threads and the main thread. pending is guarded by lock; this class and
 * WorkStrategy change counts through AccessJudger. Calls made on the main looper are moved onto
 * the dispatcher thread first.
 */
package component.thread.worker;

import android.os.Looper;
import android.support.annotation.NonNull;

import component.thread.AccessJudger;
import component.thread.base.AccessStrategy;
import component.thread.constants.ThreadEntity;
import component.thread.constants.ThreadItem;
import component.thread.constants.ThreadType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/***
 * 所有任务的入口，串联处理
 */
public class ThreadCenter {

    private ThreadWorker worker;
    private AccessStrategy strategy;

    /**
     * Entities whose chain was dispatched and has not finished or been cancelled; cancel(entity)
     * acts only on members.
     */
    private volatile Set<ThreadEntity> entities;
    /**
     * First steps refused at dispatch, plus next steps that pickNext pushed back, waiting for a
     * slot; guarded by lock.
     */
    private List<ThreadItem> pending;
    /**
     * Running steps per ThreadType, set to zero for every type in the constructor.
     */
    private Map<ThreadType, Integer> counts;
    /** 即使是main, 也必须在此线程发生，否则就不知道什么时候来了任务，就算return, 到下一状态也不一定是什么时候，你还是要去监听 */
    private ThreadPoolExecutor executor;

    private ReentrantLock lock;

    public ThreadCenter(ThreadWorker worker, AccessStrategy strategy){
        this.worker = worker;
        this.strategy = strategy;
        entities = Collections.synchronizedSet(new HashSet<ThreadEntity>());
        pending = new LinkedList<>();
        counts = new HashMap<>();
        for(ThreadType type: ThreadType.values()){
            counts.put(type, 0);
        }
        // One thread with an unbounded queue, so submissions and reposted main-thread work run one
        // at a time in arrival order; DiscardPolicy only drops work after shutdown.
        executor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory, new ThreadPoolExecutor.DiscardPolicy());
        lock = new ReentrantLock();
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "ThreadCenter #"+counter.getAndIncrement());
        }
    };

    public void submit(final ThreadEntity entity){
        // A plain submit is a delayed submit with zero delay and period.
        submitDelayed(entity, 0, 0);
    }

    public void submitDelayed(final ThreadEntity entity, final long delay, final long period){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(entity, delay, period);
            }
        });
    }

    private void dispatch(final ThreadEntity entity, final long delay, final long period){
        // Registered first, so cancel(entity) can find it even while its first step waits in
        // pending.
        entities.add(entity);
        ThreadItem item = entity.getItem();
        //mode 2: 延时任务直接执行; mode 1: 超出限制也强制执行
        if(entity.getMode() == 2){
            // Mode 2 skips the strategy here; ThreadItem.run takes the slot through acquire when
            // the delay ends.
            worker.executeDelayed(item, delay, period);
        } else {
            if(strategy.canRun(item, counts)){
                worker.executeDelayed(item, delay, period);
            } else {
                if(entity.getMode() == 1){
                    // The step is counted anyway, so the count can pass the limit, and later
                    // tryAcquire calls refuse until it drops back below.
                    AccessJudger.forceAcquire(counts, item.getType());
                    worker.executeDelayed(item, delay, period);
                } else {
                    lock.lock();
                    try{
                        // A queued step holds no slot; pickNext admits it later, when a slot is
                        // freed.
                        pending.add(item);
                    } finally {
                        lock.unlock();
                    }
                }
            }
        }
    }

    /**
     * @param item 该方法不由用户调用
     */
    public void complete(final ThreadItem item){
        // A main-thread step calls complete on the looper, so dispatching its successor is
        // reposted onto the dispatcher thread.
        if(Looper.myLooper() == Looper.getMainLooper()){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    dispatchNext(item);
                }
            });
        } else {
            dispatchNext(item);
        }
    }

    /**
     * 该函数必须在线程中执行
     * @param item
     */
    private void dispatchNext(final ThreadItem item){
        // The finished step's slot is freed before choosing, so its successor can take it.
        // Example: CPU limit 1 with one CPU step running: release drops the count to 0, and
        // pickNext can admit the CPU successor.
        AccessJudger.release(counts, item.getType());
        ThreadItem next = item.getNext();
        //如果取消，优先next
        ThreadItem polledItem = null;
        // State 0 means the successor has been neither handed to the worker nor cancelled; any
        // other state skips it and only fills the freed slot from pending.
        if(next.getState() == 0){
            if(next.getType() == ThreadType.MainThread){
                // A main-thread successor runs without admission and holds no slot, so the freed
                // slot goes to the first admissible pending step.
                worker.execute(next);
                polledItem = pollNext();
            } else {
                // The chain's own successor is tried before pending work, which keeps the chain's
                // steps in order.
                polledItem = pickNext(item);
            }
        } else {
            polledItem = pollNext();
        }
        // A null result (nothing admissible) starts nothing.
        startItem(polledItem);
    }

    /**
     * Takes the slot of a delayed item when it starts; main-thread steps take none.
     */
    public void acquire(final ThreadItem item){
        if(item.getType() != ThreadType.MainThread){
            AccessJudger.forceAcquire(counts, item.getType());
        }
    }

    public void finish(final ThreadItem item){
        // Once the last step ends, cancel(entity) no longer acts on the entity.
        entities.remove(item.getEntity());
        // Main-thread steps hold no slot, so they release none and start no pending step.
        if(item.getType() != ThreadType.MainThread){
            AccessJudger.release(counts, item.getType());
            startItem(pollNext());
        }
    }

    public void cancel(final ThreadEntity entity){
        if(entities.contains(entity)){
            // Cancels from the entity's current step, which ThreadItem.run keeps pointed at the
            // first step not yet run; true means no slot is released.
            cancelItem(entity.getItem(), true);
        }
    }

    public void cancelItem(final ThreadItem item, final boolean recycleInputData){
         // As in complete, a call from the main looper is reposted so cancelChain runs on the
         // dispatcher thread.
         if(Looper.myLooper() == Looper.getMainLooper()){
             executor.execute(new Runnable() {
                 @Override
                 public void run() {
                     cancelChain(item, recycleInputData);
                 }
             });
         } else {
             cancelChain(item, recycleInputData);
         }
    }

    private void cancelChain(final ThreadItem item, final boolean recycleInputData){
        entities.remove(item.getEntity());
        ThreadItem temp = item;
        // A step still in state 0 may be waiting in pending, so it is taken out before the chain
        // is cancelled.
        if(item.getState() == 0){
            lock.lock();
            try{
                pending.remove(item);
            } finally {
                lock.unlock();
            }
        }
        while (temp != null){
            // Only steps not yet running (0 or 1) are cancelled; a running or finished step is
            // left alone, and the walk still goes on to later steps.
            if(temp.getState()==0 || temp.getState()==1){
                temp.cancel();
            }
            temp = temp.getNext();
        }
        // A call from ThreadItem.run (false) comes from a step that held a slot, so the slot is
        // freed and a pending step started; a user cancel (true) frees nothing.
        if(!recycleInputData){
            AccessJudger.release(counts, item.getType());
            startItem(pollNext());
        }
    }

    private ThreadItem pollNext(){
        return pickNext(null);
    }

    /**
     *  可通过预设next的方法，避免任务相对于主线程乱序
     */
    private ThreadItem pickNext(ThreadItem preDesignedNext){
        ThreadItem polledItem = null;

        if(preDesignedNext != null){
            // The successor of the given step is the first candidate.
            polledItem = preDesignedNext.getNext();
        }

        // If the strategy refuses the successor, it goes to the front of pending and is tried
        // first when a slot frees.
        if(polledItem != null && polledItem.getState() == 0){
            if(strategy.canRun(polledItem, counts)){
                return polledItem;
            } else {
                lock.lock();
                try{
                    pending.add(0, polledItem);
                } finally {
                    lock.unlock();
                }
            }
        }

        lock.lock();
        try{
            if(!pending.isEmpty()){
                Iterator<ThreadItem> it = pending.iterator();
                while(it.hasNext()){
                    polledItem = it.next();
                    // Entries no longer in state 0 (cancelled or already started) are dropped
                    // during the scan.
                    if(polledItem.getState() != 0){
                        it.remove();
                    }  else if(strategy.canRun(polledItem, counts)){
                        it.remove();
                        return polledItem;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    private void startItem(ThreadItem item){
        if(item != null){
            lock.lock();
            try{
                // Any entry of an admitted item still left in pending is removed before it runs.
                pending.remove(item);
            } finally {
                lock.unlock();
            }
            // The worker sets the step to state 1 before posting it.
            worker.execute(item);
        }
    }

}
