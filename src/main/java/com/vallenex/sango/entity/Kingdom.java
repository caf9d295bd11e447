/*
 * Holds a force's code, game id, colour index, king and list of cities. setKing keeps king and
 * kingCode in step. equals and hashCode use only code, so two Kingdom objects with the same code
 * act as one key in hash collections.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.util.SafeArrayList;

import java.util.List;

/**
 * 势力。
 * 
 */
public final class Kingdom {
  /**
   * 序号。
   */
  public int index;
  /**
   * 编码。
   */
  public String code;
  /**
   * 游戏编号。
   */
  public int gameId;
  /**
   * 势力颜色。
   */
  public int colorIndex;
  /**
   * 君主code：冗余信息，业务上需维护code与entity一致。
   */
  public String kingCode;
  /**
   * 君主
   */
  public Role king;
  /**
   * 麾下武将。
   */
  public String heroes;

  /**
   * 城池列表。
   */
  public List<City> cities = new SafeArrayList<City>();
  /**
   * 城池数量
   */
  public int cityCount = 0;

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    // Prints code, gameId, colorIndex, kingCode and heroes, each on its own line; the king object
    // and the city list are left out.
    StringBuffer sb = new StringBuffer();
    sb.append("code:").append(this.code).append("\n");
    sb.append("gameId:").append(this.gameId).append("\n");
    sb.append("colorIndex:").append(this.colorIndex).append("\n");
    sb.append("kingCode:").append(this.kingCode).append("\n");
    sb.append("heris:").append(this.heroes);
    return sb.toString();
  }

  /**
   * king must be non-null because its code is copied into kingCode.
   */
  public final void setKing(Role king) {
    this.king = king;
    this.kingCode = king.code;
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hashes code alone so that equal codes give equal hashes; a null code hashes to 31.
    result = prime * result + ((code == null) ? 0 : code.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    Kingdom other = (Kingdom) obj;
    if (code == null) {
      if (other.code != null) {
        return false;
      }
    } else if (!code.equals(other.code)) {
      return false;
    }
    return true;
  }

}
