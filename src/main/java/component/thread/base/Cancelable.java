/*
 * Lets a task report whether it may still be cancelled, then cancel it.
 */
package component.thread.base;

public interface Cancelable {

    /**
     * 必须保证cancel()调用不会给状态带来影响
     */
    boolean canCancel();
    /** 会带来状态改变 */
    void cancel();
}
