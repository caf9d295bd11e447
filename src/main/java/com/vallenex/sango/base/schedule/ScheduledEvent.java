/*
 * Event record ordered by dueTime, so a PriorityQueue yields the earliest due event first.
 */
package com.vallenex.sango.base.schedule;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 调度事件类
 */
public final class ScheduledEvent implements Comparable {
    //目标角色
    public Actor target;
    //事件类型
    public int type;
    //事件开始时间
    public long startTime;
    //事件截止时间
    public long dueTime;

    @Override
    public final int compareTo(Object otherEvent) {
        // An earlier dueTime sorts first, so 100 against 200 gives -1. Equal due times give 0,
        // which leaves their order in the queue unspecified, and an argument that is not a
        // ScheduledEvent fails the cast.
        if (dueTime < ((ScheduledEvent)otherEvent).dueTime) {
            return -1;
        } else {
            return dueTime > ((ScheduledEvent)otherEvent).dueTime ? 1 : 0;
        }
    }
}
