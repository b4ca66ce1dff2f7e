package uniform.ydcustom.widget.magicindicator.abs;

/**
 * A navigator shown by MagicIndicator, told when it is added to and removed from the indicator.
 */
public interface IPagerNavigator {

    /**
     * Called after the navigator's view is added to the indicator.
     */
    void onAttachToMagicIndicator();

    /**
     * Called before the navigator's view is removed from the indicator.
     */
    void onDetachFromMagicIndicator();
}
