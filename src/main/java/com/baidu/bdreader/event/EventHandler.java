package com.baidu.bdreader.event;

/**
 * Receives the events an {@link EventDispatcher} dispatches for the types it was added for.
 */
public interface EventHandler {

    /**
     * @param eventType 事件类型
     * @param data      事件数据
     */
    void onEvent(int eventType, Object data);
}
