package component.thread.worker;

import component.thread.base.Executable;
import component.thread.base.ParamRunnable;
import component.thread.constants.ThreadEntity;
import component.thread.constants.ThreadItem;
import component.thread.constants.ThreadType;
import component.thread.wrapper.ParamRunnableWrapper;
import component.thread.wrapper.RunnableWrapper;

/**
 * 链式组织任务，并提交给ThreadCenter
 */
public class ThreadPlanner {

    /**
     * The entity always points at the first step; lastItem is the tail that the next step links
     * to.
     */
    private ThreadEntity entity;
    private Executable executable;
    private ThreadType type;

    private ThreadCenter center;

    private ThreadItem lastItem;
    private boolean delayed = false;
    /** submit 已经 delay, 已经行为了*/
    private boolean submitted = false;


    public ThreadPlanner(ThreadCenter center){
        this.center = center;
    }

    /**
     * Each step starts as newThread; onMainThread() or onIoThread() called after it changes only
     * this step.
     */
    public ThreadPlanner setExecutable(Executable<? extends Object, ? extends Object> runnable){
        this.executable = runnable;
        this.type = ThreadType.newThread;
        return this;
    }

    public ThreadPlanner onMainThread(){
        type = ThreadType.MainThread;
        return this;
    }

    public ThreadPlanner onIoThread(){
        type = ThreadType.IO;
        return this;
    }

    public ThreadPlanner then(Runnable plain){
        return then(new RunnableWrapper(plain));
    }

    public ThreadPlanner then(ParamRunnable runnable4Param){
        return then(new ParamRunnableWrapper(runnable4Param));
    }

    /**
     * Freezes the current step with its type and starts a new one in the same chain.
     */
    public ThreadPlanner then(Executable<? extends Object, ? extends Object> runnable){
        // On an empty planner (FunctionalThread.start()) the first then() sets the first step.
        if(executable != null){
            appendItem();
        }
        return setExecutable(runnable);
    }

    /** Same as onIoThread(). */
    public ThreadPlanner onIO(){
        return onIoThread();
    }

    /** Runs this step on a newThread worker. */
    public ThreadPlanner onBackground(){
        type = ThreadType.newThread;
        return this;
    }

    /** Same as onMainThread(). */
    public ThreadPlanner onUi(){
        return onMainThread();
    }

    /** Same as then(Runnable). */
    public ThreadPlanner plan(Runnable plain){
        return then(plain);
    }

    /** Same as then(ParamRunnable). */
    public ThreadPlanner plan(ParamRunnable runnable4Param){
        return then(runnable4Param);
    }

    /** Same as then(ParamRunnable). */
    public ThreadPlanner next(ParamRunnable runnable4Param){
        return then(runnable4Param);
    }

    /** The next plan(..) call adds the next step; returns this planner. */
    public ThreadPlanner next(){
        return this;
    }

    /** Same as then(Runnable); on an empty planner it sets the first step. */
    public ThreadPlanner submit(Runnable plain){
        return then(plain);
    }

    /** Same as then(Runnable); on an empty planner it sets the first step. */
    public ThreadPlanner post(Runnable plain){
        return then(plain);
    }

    /** Returns this planner. */
    public ThreadPlanner build(){
        return this;
    }

    /** Same as submit(). */
    public ThreadEntity execute(){
        return submit();
    }

    /** Same as delayPeriodic(delayTime, period). */
    public ThreadEntity execute(long delayTime, long period){
        return delayPeriodic(delayTime, period);
    }

    /** Same as delay(delayTime). */
    public ThreadEntity executeDelay(long delayTime){
        return delay(delayTime);
    }

    /** Same as submit(). */
    public ThreadEntity start(){
        return submit();
    }

    public ThreadEntity submit(){
        appendItem();
        // Mode 0: waits in pending while its type is at the limit.
        entity.setMode(0);
        center.submit(entity);
        return entity;
    }
	
    public ThreadEntity delay(long delayTime){
        return delayPeriodic(delayTime, 0);
    }

    public ThreadEntity delayPeriodic(long delayTime, long period){
        // A zero or negative delay throws; submit() is for immediate work.
        if(delayTime <= 0){
            throw new RuntimeException("delay time can not be 0, you can call execute() method if your mission need not be belayed");
        }
        appendItem();
        // Mode 2 skips the limit check; a positive period repeats only on non-main threads.
        entity.setMode(2);
        center.submitDelayed(entity, delayTime, period);
        return entity;
    }

    private void appendItem(){
        ThreadItem item = new ThreadItem(center, executable, type);
        // The first appended step becomes the entity's head; later ones are only linked.
        if(entity == null){
            entity = new ThreadEntity();
            entity.setItem(item);
        }
        item.setEntity(entity);
        if(lastItem != null){
            lastItem.setNext(item);
        }
        lastItem = item;
    }
}
