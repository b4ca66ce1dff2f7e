/*
 * Adapts a ParamRunnable to the Executable interface: run hands each input straight to the wrapped
 * task and returns its output, while canCancel always reports false and cancel does nothing.
 */
package component.thread.wrapper;

import component.thread.base.Executable;
import component.thread.base.ParamRunnable;

public class ParamRunnableWrapper<Input, Output> implements Executable<Input, Output> {

    private ParamRunnable<Input, Output> mParamRunnable;

    public ParamRunnableWrapper(ParamRunnable paramRunnable) {
        mParamRunnable = paramRunnable;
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
        return mParamRunnable.run(input);
    }

}
