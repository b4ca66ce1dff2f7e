/*
 * A step the scheduler can both run with an input and cancel.
 */
package component.thread.base;

public interface Executable<Input, Output> extends Cancelable, ParamRunnable<Input, Output>{

}
