/*
 * Base class that gives each instance its own EventDispatcher and forwards registration, removal
 * and dispatch to it. Handlers added on one object therefore never receive events dispatched on
 * another.
 */
package com.baidu.bdreader.event;

public class EventBaseObject {
    private EventDispatcher mEventDispatcher = new EventDispatcher();

    /**
     *
     * @param eventType 监听的事件类型
     * @param eventHandler 事件处理回调接口
     */
    public void addEventHandler(int eventType, EventHandler eventHandler){
        if(this.mEventDispatcher != null){
            this.mEventDispatcher.addListener(eventType, eventHandler);
        }
    }

    public void removeEventHandler(int eventType, EventHandler eventHandler) {
        if (this.mEventDispatcher != null) {
            this.mEventDispatcher.removeListener(eventType, eventHandler);
        }
    }

    /**
     * Removes every handler of every event type, unlike the two-argument form, which removes one
     * pairing.
     */
    public void removeEventHandler() {
        if (this.mEventDispatcher != null) {
            this.mEventDispatcher.clearListeners();
        }
    }

    /**
     * @param eventType 触发的事件类型
     * @param eventData 触发的事件的数据
     * @param synchronism 是否投递到主线程执行
     */
    public void dispatchEvent(int eventType, Object eventData, boolean synchronism) {
        // With synchronism true, the handlers run later on the main thread, so this call returns
        // before they do.
        if (this.mEventDispatcher != null) {
            this.mEventDispatcher.dispatch(eventType, eventData, synchronism);
        }
    }

    /**
     * @param eventType 触发的事件类型
     * @param eventData 触发的事件的数据
     */
    public void dispatchEvent(int eventType, Object eventData){
        // Same as passing false: the handlers run on the calling thread before this returns.
        if(this.mEventDispatcher != null){
            this.mEventDispatcher.dispatch(eventType, eventData, false);
        }
    }
}
