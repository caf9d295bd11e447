/*
 * Plain data holder for an event's title, description, duration and value range.
 */
package com.vallenex.sango.entity;

/**
 * 事件。
 * 
 */
public final class Event {
  /**
   * 事件标题
   */
  public String title;
  /**
   * 事件描述
   */
  public String description;
  /**
   * 持续时间。
   */
  public int duration;
  /**
   * 数据范围
   */
  public int minValue;
  public int maxValue;

}
