package component.thread.base;

/**
 * A step that takes the previous step's output as input and hands its result to the next step.
 */
public interface ParamRunnable<Input, Output> {

    Output run(Input input);
}
