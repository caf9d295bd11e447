package com.vallenex.sango.entity;

/**
 * 人物简介。
 * 
 */
public final class Profile {
  /**
  * 姓名。
  */
  public String name;
  /**
   * 图片。
   */
  public String portrait;
  /**
   * 座右铭。
   */
  public String motto;
  /**
  * 生平描述。
  */
  public String biography;

}
