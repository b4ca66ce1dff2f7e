/*
 * Adapts a plain Runnable to Executable: run ignores its input, runs the task and always returns
 * null; the task cannot be cancelled and cancel does nothing.
 */
package component.thread.wrapper;

import component.thread.base.Executable;

public class RunnableWrapper<Input, Output> implements Executable<Input, Output> {

    private Runnable mRunnable;

    public RunnableWrapper(Runnable runnable) {
        mRunnable = runnable;
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public void cancel() {

    }

    @Override
    public Output run(Input input) {
        mRunnable.run();
        return null;
    }

}
