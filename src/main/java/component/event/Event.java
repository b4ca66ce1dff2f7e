package component.event;

/**
 * Event.
 */
public class Event {

    /**
     * Event type
     */
    private int mType;

    /**
     * Event data with Object
     */
    private Object mData;

    /**
     * Constructor
     *
     * @param type event type
     * @param data event data
     */
    public Event(int type, Object data) {
        // EventDispatcher looks up subscribers by type. Data may be null, as the share events
        // published from WXEntryActivity pass.
        mType = type;
        mData = data;
    }

    /**
     * Get event type
     *
     * @return event type
     */
    public int getType() {
        return mType;
    }

    /**
     * Get event data
     *
     * @return event data
     */
    public Object getData() {
        return mData;
    }
}
