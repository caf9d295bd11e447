package com.vallenex.sango.entity;

/**
 * 荣誉。
 * 
 */
public final class Honor {
  /**
   * 序号。
   */
  public int index;
  /**
   * 荣誉类别。
   */
  public String category;
  /**
   * 荣誉名称。
   */
  public String name;
  /**
   * 荣誉等级。
   */
  public int level;
  /**
   * 荣誉值。
   */
  public int value;
  /**
   * 荣誉图标。
   */
  public String icon;
  /**
   * 荣誉描述。
   */
  public String description;

}
