/*
 * Empty marker interface that declares no methods, so implementers need provide nothing.
 */
package uniform.ydcustom.base.entity;

public interface RecycleViewItemListener {
}
