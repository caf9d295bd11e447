package com.vallenex.sango.entity;

/**
 * 标签。
 * 
 */
public final class Label2 {
  /**
   * 文字。
   */
  public String text = "空";
  /**
   * 提示。
   */
  public String hint = "";
  /**
   * 值。
   */
  public String value = null;

}
