package com.vallenex.sango.entity;

/**
 * 设置。
 * 
 */
public final class Setting {
  /** 音量 */
  public int volume;
  /** 是否静音 */
  public boolean muted;
  /** 是否全屏 */
  public boolean fullscreen;
  /** 语言 */
  public String language;
  /** 主题 */
  public String theme;

}
