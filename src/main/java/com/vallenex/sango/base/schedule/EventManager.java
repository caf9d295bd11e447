/*
 * Holds the state that BaseScreen.render drives each frame: the registered handlers, a queue of
 * events ordered by due time, and a pool of reusable event objects. The pool starts with 100
 * events, and render returns each dispatched event to it.
 */
package com.vallenex.sango.base.schedule;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 * 调度事件管理类
 */
public final class EventManager {
    //事件监听者集合
    public ArrayList<EventHandler> listeners;
    //事件实例池
    public LinkedList<ScheduledEvent> pool;
    //事件实例优先队列
    public PriorityQueue<ScheduledEvent> queue;

    public EventManager() {
        this.listeners = new ArrayList<>(10);
        this.pool = new LinkedList<>();
        this.queue = new PriorityQueue<>(100);
        for (int i = 0; i < 100; i++) {
            this.pool.add(new ScheduledEvent());
        }
    }

    //监听该事件
    public synchronized final void addListener(EventHandler eventHandler) {
        // Registration is idempotent, so a handler is never called twice for one event and keeps
        // its first position in dispatch order.
        if (!this.listeners.contains(eventHandler)) {
            this.listeners.add(eventHandler);
        }
    }

    //移除对该事件的监听
    public synchronized final void removeListener(EventHandler eventHandler) {
        if (this.listeners.contains(eventHandler)) {
            this.listeners.remove(eventHandler);
        }
    }
}
