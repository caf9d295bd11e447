/*
 * Holds one city's ownership, resource and development values, tech levels and four role lists,
 * and picks the city's main role. Most resource setters clamp to an upper bound, show a toast only
 * when the city belongs to the player's force, and refresh a private signed-text copy through
 * SignUtil.sign. selectMainRole sorts the roles list in place and stores its pick in both mainRole
 * and prefectureName. getRating calls selectMainRole first, so rating a city can change its main
 * role and its role order. Two cities are equal exactly when their codes are equal.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.sort.RoleOrderComparator;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SafeArrayList;
import com.vallenex.sango.util.SignUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城池。
 * 
 */
public final class City {
  public int capacity;
  /** 城池排名 */
  public int ranking;
  /** 是否占领 */
  public boolean occupied;
  /**
   * 太守。
   */
  private Role mainRole;

  /** 各数值的签名文本 */
  private String loyaltyText;
  /**
   * Each of these text fields is written only by its matching setter, so assigning the public int
   * directly (for example city.gold = 5) leaves the text holding the old value.
   */
  private String goldText;
  private String grainText;
  private String farmingText;
  private String commerceText;
  private String populationText;
  private String securityText;
  private String reserveSoldiersText;
  private String faithText;
  private String treasureText;

  /**
   * 序号。
   */
  public int index;
  /**
   * 编码。
   */
  public String code;
  /**
   * 名称。
   */
  public String name;
  /**
   * 别名。
   */
  public String alias;
  /**
   * 势力编码。
   */
  public String forceCode;
  /**
   * 势力：冗余信息，业务上需维护code与entity一致。
   */
  public Kingdom force;
  /**
   * X轴位置。
   */
  public int mapX = -1;
  /**
   * Y轴位置。
   */
  public int mapY = -1;
  /**
   * 状态。
   */
  public int status = 0;
  /**
   * 太守编码。
   */
  public String prefectureName = "";
  /**
   * 忠诚
   */
  public int loyalty = -1;
  /**
   * 金币
   */
  public int gold = -1;
  /**
   * 粮草
   */
  public int grain = -1;
  /**
   * 农业
   */
  public int farming = -1;
  /**
   * 商业
   */
  public int commerce = -1;
  /**
   * 人口
   */
  public int population = -1;
  /**
   * 治安
   */
  public int security = -1;
  /**
   * 留守兵
   */
  public int reserveSoldiers = -1;
  /**
   * 民心
   */
  public int faith = -1;
  /**
   * 宝物数量
   */
  public int treasure = -1;
  /**
   * 征兵技术等级
   */
  public int recruit = -1;
  /**
   * 巡逻技术等级
   */
  public int scout = -1;
  /**
   * 城防技术等级
   */
  public int wall = -1;
  /**
   * 征税技术等级
   */
  public int tax = -1;
  /**
   * 谍报技术等级
   */
  public int spy = -1;
  /**
   * 冶金技术等级
   */
  public int forge = -1;
  /**
   * 城池出仕武将
   */
  public List<Role> roles = Collections.synchronizedList(new SafeArrayList<Role>());
  /**
   * 城池内武将
   */
  public List<Role> generals = Collections.synchronizedList(new SafeArrayList<Role>());;
  /**
   * 城池内文臣
   */
  public List<Role> officials = Collections.synchronizedList(new SafeArrayList<Role>());;
  /**
   * 城池囚禁武将
   */
  public List<Role> captives = Collections.synchronizedList(new SafeArrayList<Role>());;

  /**
   * 带颜色字符串
   */
  public final String coloredName() {
    // Puts name between a fixed colour tag and a closing []; a null name shows as the text null.
    return "[#9EDC89]" + this.name + "[]";
  }

  /**
   * f must be non-null because its code is read. Setting both fields here keeps force and
   * forceCode in step.
   */
  public final void setForce(Kingdom f) {
    this.force = f;
    this.forceCode = f.code;
  }

  /**
   * No clamp here: any int, including negatives, is stored as given.
   */
  public final void setLoyalty(int loyalty) {
    this.loyalty = loyalty;
    this.loyaltyText = SignUtil.sign(String.valueOf(loyalty));
  }

  /**
   * Values above 9999 are cut to 9999; for example 12000 stores 9999. Values at or below the cap,
   * negatives included, pass through unchanged.
   */
  public final void setGold(int gold) {
    if (gold > 9999) {
      // forceCode must be non-null here, or contentEquals throws. The toast fires only when this
      // city's force code equals the player's force code.
      if (this.forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
        GameUtils.showToast(this.name + "金已达到上限！");
      }
      gold = 9999;
    }
    this.gold = gold;
    this.goldText = SignUtil.sign(String.valueOf(gold));
  }

  /**
   * Same cap rule as gold: at most 9999.
   */
  public final void setGrain(int grain) {
    if (grain > 9999) {
      if (this.forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
        GameUtils.showToast(this.name + "米已达到上限！");
      }
      grain = 9999;
    }
    this.grain = grain;
    this.grainText = SignUtil.sign(String.valueOf(grain));
  }

  /**
   * Farming caps at 999, a tenth of the gold cap.
   */
  public final void setFarming(int farming) {
    if (farming > 999) {
      if (this.forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
        GameUtils.showToast(this.name + "已经达到农业发展上限！");
      }
      farming = 999;
    }
    this.farming = farming;
    this.farmingText = SignUtil.sign(String.valueOf(farming));
  }

  /**
   * Commerce caps at 999, the same as farming.
   */
  public final void setCommerce(int commerce) {
    if (commerce > 999) {
      if (this.forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
        GameUtils.showToast(this.name + "已经达到商业发展上限！");
      }
      commerce = 999;
    }
    this.commerce = commerce;
    this.commerceText = SignUtil.sign(String.valueOf(commerce));
  }

  /**
   * Population caps at 99900; for example 120000 stores 99900.
   */
  public final void setPopulation(int population) {
    if (population > 99900) {
      if (this.forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
        GameUtils.showToast(this.name + "已经达到人口发展上限！");
      }
      population = 99900;
    }
    this.population = population;
    this.populationText = SignUtil.sign(String.valueOf(population));
  }

  /**
   * Security is stored without any clamp.
   */
  public final void setSecurity(int security) {
    this.security = security;
    this.securityText = SignUtil.sign(String.valueOf(security));
  }

  /**
   * Sums the mobility of every serving role, not the reserve soldiers; an empty roles list gives
   * 0.
   */
  public final int totalSoldiers() {
    int soldiers = 0;
    for (Role r : this.roles) {
      soldiers += r.mobility;
    }
    return soldiers;
  }

  public final void setReserveSoldiers(int reserveSoldiers) {
    // The cap is 9990, not 9999.
    if (reserveSoldiers > 9990) {
      if (this.forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
        GameUtils.showToast(this.name + "预备兵已达上限！");
      }
      reserveSoldiers = 9990;
    }
    this.reserveSoldiers = reserveSoldiers;
    this.reserveSoldiersText = SignUtil.sign(String.valueOf(reserveSoldiers));
  }

  /**
   * Faith is stored without any clamp.
   */
  public final void setFaith(int faith) {
    this.faith = faith;
    this.faithText = SignUtil.sign(String.valueOf(faith));
  }

  /**
   * Treasure count caps at 999.
   */
  public final void setTreasure(int treasure) {
    if (treasure > 999) {
      if (this.forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
        GameUtils.showToast(this.name + "宝已达到上限！");
      }
      treasure = 999;
    }
    this.treasure = treasure;
    this.treasureText = SignUtil.sign(String.valueOf(treasure));
  }

  /**
   * Tries three stages in order: a leading roleType-1 role after the priority sort, then the
   * stored main role if it is still present, then the highest-damage role. Returns null when none
   * applies. Reorders roles as a side effect.
   */
  public final synchronized Role selectMainRole() {
    if (this.roles.size() > 0) {
      //按照优先级排序
      Collections.sort(this.roles, new RoleOrderComparator());
      // Only the first role after sorting is checked; a roleType-1 role in any other position does
      // not win this stage.
      if (this.roles.get(0).roleType == 1) {
        //排在首位且类型为1的武将直接任太守
        this.mainRole = this.roles.get(0);
        this.prefectureName = this.mainRole.code;
        return this.mainRole;
      }
    }
    //原太守仍在城内则继续留任
    for (Role r : this.roles) {
      // Skips every role unless a main role is stored and the codes match. The stored object is
      // then replaced by the list's instance with that code. When mainRole is null, this loop
      // returns nothing.
      if (this.mainRole == null || !r.code.contentEquals(this.mainRole.code)) {
        continue;
      }
      this.mainRole = r;
      this.prefectureName = this.mainRole.code;
      return this.mainRole;
    }

    // Reached only when no role in the list shares the stored main role's code. contains depends
    // on Role.equals, and a match with OFFICIAL status ends the selection with null, keeping the
    // old main role.
    if (this.mainRole != null && this.mainRole.status == Role.RoleStatus.OFFICIAL
        && this.roles.contains(this.mainRole)) {
      return null;
    }

    //无可用太守时，另选一员武将做太守
    if (this.roles.size() > 0) {
      //按damage降序排序，取最高者
      Collections.sort(this.roles, new Comparator() {
        @Override
        public final int compare(Object object1, Object object2) {
          Role r1 = (Role) object1;
          Role r2 = (Role) object2;
          // Arguments are reversed, so the sort is descending. Damages 40, 70, 55 sort to 70, 55,
          // 40, and the role with 70 is picked; the list stays in that order afterward.
          return Integer.valueOf(r2.damage).compareTo(Integer.valueOf(r1.damage));
        }

      });
      this.mainRole = this.roles.get(0);
      this.prefectureName = this.mainRole.code;
      return this.mainRole;
    } else {
      //中立势力没有武将是正常的
      if (!this.forceCode.contentEquals("ZZ") && this.roles.size() == 0) {
        // Reached with an empty roles list for any force other than ZZ. prefectureName becomes
        // null while the mainRole field keeps its old value; for ZZ nothing is cleared.
        this.prefectureName = null;
        Logger.error("城池" + this.name + "(" + this.code + ")数据有误，城池出仕武将为0.");
      }
    }
    return null;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    // prefectureName is printed under the label prefectureCode.
    return new StringBuffer().
        append("code:").append(this.code).append("\n").
        append("name:").append(this.name).append("\n").
        append("forceCode:").append(this.forceCode).append("\n").
        append("prefectureCode:").append(this.prefectureName).append("\n").toString();
  }

  /**
   * Example: population 30000, gold 1500, grain 1200, farming 350, commerce 320, loyalty 92,
   * security 91, main role virtue 65 fails tier 2 on population and passes tier 1, so 1. A null
   * main role always gives 0.
   */
  public final int getRating() {
    Role mainRole = this.selectMainRole();
    //主要城市：50000、3000/3000、500/500、95/95;太守：80
    //次级城市：20000、1000/1000、300/300、90/90;太守：60
    if (this.population >= 50000
        && this.gold >= 3000 && this.grain >= 3000
        && this.farming >= 500 && this.commerce >= 500
        && this.loyalty >= 95 && this.security >= 95
        && mainRole != null && mainRole.virtue >= 80) {
      return 2;
    } else if (this.population >= 20000
        && this.gold >= 1000 && this.grain >= 1000
        && this.farming >= 300 && this.commerce >= 300
        && this.loyalty >= 90 && this.security >= 90
        && mainRole != null && mainRole.virtue >= 60) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Prefers the linked force's code. It falls back to forceCode only when force is null, so the
   * two can differ if the public fields are set separately.
   */
  public final String getCurrentForceCode() {
    if (this.force == null) {
      return this.forceCode;
    }
    return this.force.code;
  }

  /**
   * mainRole must be non-null, since its code is copied into prefectureName.
   */
  public final void setMainRole(Role mainRole) {
    this.mainRole = mainRole;
    this.prefectureName = mainRole.code;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hashes code alone, matching equals; a null code hashes to 31.
    result = prime * result + ((code == null) ? 0 : code.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The exact class must match, and since City is final, only City objects can compare equal.
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    City other = (City) obj;
    if (code == null) {
      if (other.code != null) {
        return false;
      }
    } else if (!code.equals(other.code)) {
      return false;
    }
    return true;
  }

  /**
   * 太守：the stored main role, without choosing a new one.
   */
  public final Role getMainRole() {
    return this.mainRole;
  }

}
