package service.push.push.getui.thread;

/**
 * Task thread of the Getui channel.
 */
public class HandlerTaskExecutor {

    /**
     * Stops the channel's task thread. The channel here hands its work straight to broadcasts
     * and starts no thread of its own, so there is nothing left to stop.
     */
    public static void shutdown() {
    }
}
