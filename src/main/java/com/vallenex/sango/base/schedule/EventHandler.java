/*
 * Receives a due scheduled event; returning true stops the event from reaching later handlers.
 */
package com.vallenex.sango.base.schedule;

/**
 * 调度事件处理器接口
 */
public interface EventHandler {
    boolean handleEvent(ScheduledEvent event);
}
