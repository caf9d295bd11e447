/*
 * Mutable data object whose ordering and identity are defined separately. compareTo sorts by
 * priority and then by seniority, both descending, while equals and hashCode use code, order,
 * priority, name, ability, seniority and charm. Every numeric field defaults to -1 except
 * experience, which starts at 0. Because it implements the raw Comparable, the argument type is
 * not checked at compile time.
 */
package com.vallenex.sango.entity;

import java.util.List;

/**
 * 武器。
 * 
 */
public final class Weapon implements Comparable {
  /** 序号 */
  public int index = -1;
  /** 编码 */
  public String code;
  /** 姓名 */
  public String name;
  /** 别名 */
  public String nickname;
  /** 统称 */
  public String title;
  /** 等级 */
  public int level = -1;
  /** 级别 */
  public int grade = -1;
  /** 总分 */
  int score = -1;
  /** 能力权重 */
  public int ability = -1;
  /** 序列 */
  public int order = -1;
  /** 优先级 */
  public int priority = -1;
  /** 资历 */
  public int seniority = -1;
  /** 个人声望 */
  public int charm = -1;
  /** 经验 */
  public int experience = 0;
  /** 综合评语 */
  public String rank;
  /** 官职 */
  public String office;

  /** 大头像 */
  public String avatar;
  /** 称号 */
  public List<Honor> honors;

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public final int compareTo(Object obj) {
    // obj must be a non-null Weapon, or this throws.
    Weapon r = (Weapon) obj;
    //按优先级降序
    int or = 0;
    // Higher priority sorts first: 5 against 3 returns -1.
    if (this.priority < r.priority) {
      // Reached when this object has the lower priority, so it sorts after the argument: 3 against
      // 5 gives 1.
      or = 1;
    } else if (this.priority == r.priority) {
      or = 0;
    } else {
      or = -1;
    }
    // A difference in priority decides on its own; seniority is compared only when priorities tie.
    if (or != 0) {
      return or;
    }
    //优先级相同，按资历降序
    if (this.seniority < r.seniority) {
      // Higher seniority sorts first.
      or = 1;
    } else if (this.seniority == r.seniority) {
      or = 0;
    } else {
      // This object has the higher seniority and sorts first, for example 10 against 7 gives -1.
      or = -1;
    }
    // Returns 0 for equal priority and seniority whatever the code or name, so a TreeSet or
    // TreeMap of Weapon keeps only one of such roles while equals tells them apart.
    return or;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public final int hashCode() {
    // Uses the same seven fields as equals. Changing code, order, priority, name, ability,
    // seniority or charm while the object is in a hash set or map makes it unreachable there.
    final int prime = 31;
    // Each step multiplies the running value by 31 before adding the next field, so field order
    // matters, and int overflow simply wraps.
    int result = 1;
    // A null code or name adds 0, in line with equals treating two nulls as a match.
    result = prime * result + ((code == null) ? 0 : code.hashCode());
    result = prime * result + order;
    result = prime * result + priority;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ability;
    result = prime * result + seniority;
    result = prime * result + charm;
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object obj) {
    // Level, grade, experience and the other fields are not compared; two roles differing only in
    // those are equal.
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Compares exact classes rather than using instanceof; since the class is final, only another
    // Weapon passes.
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    Weapon other = (Weapon) obj;
    if (code == null) {
      if (other.code != null) {
        return false;
      }
    } else if (!code.equals(other.code)) {
      return false;
    }
    if (order != other.order) {
      return false;
    }
    if (priority != other.priority) {
      return false;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (ability != other.ability) {
      return false;
    }
    if (seniority != other.seniority) {
      return false;
    }
    if (charm != other.charm) {
      return false;
    }
    return true;
  }

}
