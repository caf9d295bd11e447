/*
 * Plain data for one troop: its soldier type, its commander, count and capacity, and its combat
 * and speed values.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.entity.type.SoldierForceType;
import com.vallenex.sango.entity.type.SoldierType;

/**
 * 部队。
 * 
 */
public final class Troop {
  /** 兵种 */
  public SoldierType type;
  /** 兵种种族 */
  public SoldierForceType forceType;
  /** 带兵武将 */
  public Role commander;
  /** 数量 */
  public int count;
  /** 建制上限 */
  public int capacity;
  /** 资费 */
  public int cost;
  /** 攻击力 */
  public int attack;
  /** 防守力 */
  public int defense;
  /** 强度 */
  public int strength;
  /** 移动速度 */
  public int speed;

  /**
   * 设置部队属性。
   */
  public final void setStats(int attack, int defense) {
    // Sets only attack and defense; strength, speed and the other fields keep their previous
    // values.
    this.attack = attack;
    this.defense = defense;
  }
}
