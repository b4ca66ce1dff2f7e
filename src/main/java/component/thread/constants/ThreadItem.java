/*
 * One step of a task chain. It runs its Executable on whatever thread the worker picked, hands the
 * output to the next step as input, and reports back to ThreadCenter. run() does work only while
 * the state is 1 (submitted), moving through 2 (running) to 5 (done). A step with a successor
 * points the entity at that successor before center.complete dispatches it. The last step calls
 * center.finish instead, which frees its slot.
 */
package component.thread.constants;

import component.thread.base.Cancelable;
import component.thread.base.Executable;
import component.thread.worker.ThreadCenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 表示一个任务
 */
public class ThreadItem<Input, Output> implements Cancelable, Runnable {

    private Executable<Input, Output> executable;
    private ThreadType type;
    private ThreadCenter center;
    private Input input;
    private Output output;
    private ThreadEntity entity;

    /**
     * Links the chain; null marks the last step.
     */
    private ThreadItem next;
    /** state要及时更新，cpu是多核，无法保证每个核都能及时，所以使用volatile */
    private volatile int state;

    /** 0 等待, 1 已提交, 2 执行中, 3 取消中, 4 已取消, 5 已完成 */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    public ThreadItem(ThreadCenter center, Executable<Input, Output> run, ThreadType type){
        this.center = center;
        this.executable = run;
        this.type = type;
    }

    public void setNext(ThreadItem next){
        this.next = next;
    }

    public ThreadItem getNext(){
        return next;
    }

    public ThreadType getType() {
        return type;
    }

    private void setInput(Input input){
        this.input = input;
    }

    public void setEntity(ThreadEntity entity){
        this.entity = entity;
    }

    public ThreadEntity getEntity(){
        return this.entity;
    }


    public void setState(@State int state){
        this.state = state;
    }
    public @State int getState(){
        return state;
    }



    @Override
    public void run() {
        //方法开头绝不更新状态到running，防止不向counter汇报状态
        //任务未开始，走正常流程
        if(state == 1){
            // A delayed (mode 2) first step takes its slot as it starts, as finish() or
            // cancelItem(false) releases one; it holds none while it waits.
            if(entity.getMode() == 2 && entity.getItem() == this){
                center.acquire(this);
            }

            // A step whose executable still reports it can be cancelled is cancelled here instead
            // of run, and cancelItem(false) frees its slot; the repeated state check skips this if
            // cancel() already changed the state.
            if(executable.canCancel() && state == 1){
                center.cancelItem(this, false);
            } else {
                //任务正式开始，不可再cancel, 可保证管理状态都能正常入轨
                state = 2;
                // If run() throws, the chain ends here and finish() releases the slot.
                try {
                    output = executable.run(this.input);
                } catch (RuntimeException e) {
                    state = 5;
                    center.finish(this);
                    throw e;
                }
                //如果已不能cancel, 走正常流程,任务完成
                state = 5;
                if(next != null){
                    // The output becomes the next step's input, so each step's Output feeds the
                    // next step's Input.
                    this.next.setInput(output);
                    // Moving the entity to the next step lets cancel(entity) start from the steps
                    // not yet run.
                    this.entity.setItem(this.next);
                    //必须把next先提交给center
                    center.complete(this);
                } else {
                    center.finish(this);
                }
            }
        }
        //任务已取消，不走管理流程，即不报告完成
    }

    @Override
    public boolean canCancel() {
        return executable.canCancel();
    }

    @Override
    public void cancel() {
        // cancel() passes through 3 to 4, so a run() that begins afterwards sees a state other
        // than 1 and does nothing.
        state = 3;
        executable.cancel();
        state = 4;
    }


}
