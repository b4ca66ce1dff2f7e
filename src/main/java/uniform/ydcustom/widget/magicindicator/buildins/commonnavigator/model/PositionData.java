package uniform.ydcustom.widget.magicindicator.buildins.commonnavigator.model;

/**
 * Position of one indicator item: its outer bounds and the bounds of its content, in pixels.
 */
public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentTop;
    public int contentRight;
    public int contentBottom;

    /**
     * @return the outer width of the item
     */
    public int width() {
        return right - left;
    }
}
