package component.event;

/**
 * Subscriber of EventDispatcher; called with each published event of the subscribed type.
 */
public interface EventHandler {

    void onEvent(Event event);
}
