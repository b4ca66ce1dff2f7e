/*
 * Process-wide entry point. init builds the single instance once, wiring a ThreadWorker and a
 * ThreadCenter that share one AccessStrategy, and getInstance throws until init has run. Each plan
 * overload wraps the task as an Executable and returns a new ThreadPlanner bound to the shared
 * center, where steps are chained and then submitted. cancel passes an entity back to that same
 * center.
 */
package component.thread;

import android.content.Context;

import component.thread.base.AccessStrategy;
import component.thread.base.Executable;
import component.thread.base.ParamRunnable;
import component.thread.constants.ThreadEntity;
import component.thread.strategies.WorkStrategy;
import component.thread.worker.ThreadCenter;
import component.thread.worker.ThreadPlanner;
import component.thread.worker.ThreadWorker;
import component.thread.wrapper.ParamRunnableWrapper;
import component.thread.wrapper.RunnableWrapper;

/**
 * 外接器，外界一定要调用init()初始化
 */
public class FunctionalThread {

    //默认直接在init()里判空
    private static volatile FunctionalThread instance;

    private ThreadWorker worker;
    private ThreadCenter center;

    /**直接调用这个例行初始化*/
    public static void init(Context context){
        init(context, null);
    }

    /**
     * 在application onCreate 中调用
     * @param context
     */
    public synchronized static void init(Context context, AccessStrategy strategy){
        // Later calls keep the first instance and ignore their context and strategy.
        if(instance == null){
            if(instance == null){
                instance = new FunctionalThread(context, strategy);
            }
        }
    }

    public static FunctionalThread getInstance(){
        if(instance == null){
            throw new RuntimeException("you need call init() in application onCreate() before call other method！");
        }

        return instance;
    }

    private FunctionalThread(Context context, AccessStrategy strategy){
        // With no strategy given, WorkStrategy limits CPU, IO and newThread steps by processor
        // count.
        if(strategy == null){
            strategy = new WorkStrategy();
        }
        worker = new ThreadWorker(context, strategy);
        // The center gets the same strategy whose getMaxThreads sized the worker's pool, so
        // admission counts and pool size come from one policy.
        center = new ThreadCenter(worker, strategy);
    }

    public ThreadPlanner plan(Runnable runnable){
        return plan(new RunnableWrapper(runnable));
    };
    public ThreadPlanner plan(ParamRunnable runnable){
        return plan(new ParamRunnableWrapper(runnable));
    };
    public ThreadPlanner plan(Executable runnable){
        // Each call makes a fresh planner whose step is typed newThread until onMainThread or
        // onIoThread changes it.
        return new ThreadPlanner(center).setExecutable(runnable);
    };

    /**
     * An empty planner: its first submit/post/then/plan call sets the first step.
     */
    public static ThreadPlanner start(){
        // Goes through getInstance, so it throws when init has not run.
        return new ThreadPlanner(getInstance().center);
    }

    /** Same as plan(ParamRunnable). */
    public ThreadPlanner planParam(ParamRunnable runnable){
        return plan(runnable);
    }

    /** Same as plan(Runnable). */
    public ThreadPlanner post(Runnable runnable){
        return plan(runnable);
    }

    public void cancel(ThreadEntity entity){
        // A null entity is ignored, and the center ignores entities it no longer tracks.
        if(entity != null){
            center.cancel(entity);
        }
    }
}
