package component.thread.constants;

/**
 * 简单实体类，代表一个任务，
 */
public class ThreadEntity {

    /** 用item能使用链表结构，而不用List, 免去在sucess后，出列的时间 */
    private volatile ThreadItem item;

    /*ThreadItem.State*/
    private int mode;

    /** Extra wait before the first step starts, set by delay(long). */
    private volatile long delay;

    public void setItem(ThreadItem item){
        this.item = item;
    }

    public ThreadItem getItem(){
        return item;
    }

    /**
     * Read by ThreadCenter as dispatch mode: 0 waits when over the limit, 1 forces a slot, 2 runs
     * without a limit check.
     */
    public void setMode(@ThreadItem.State int mode){
        this.mode = mode;
    }

    public int getMode(){
        return mode;
    }

    /**
     * Starts the task that many milliseconds later; called right after execute(), before the worker
     * gets its first step.
     */
    public ThreadEntity delay(long delayTime){
        this.delay = delayTime;
        return this;
    }

    /** Returns the delay set by delay(long) once; later steps start without it. */
    public long takeDelay(){
        long delayTime = delay;
        delay = 0;
        return delayTime;
    }
}
