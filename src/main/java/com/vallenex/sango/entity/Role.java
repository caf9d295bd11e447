/*
 * Holds one character's identity, stats, equipment and placement, and derives totals and display
 * text from them. The main stat setters are synchronized and store both the number and a matching
 * text made by SignUtil.sign. Weapon, equipment, skill, faction and birthplace are kept as ids and
 * resolved lazily through DAOs reached from GameContext, and each result stays cached until its
 * field is reset to null. Stat totals add the stored stat to the weapon's attribute of the same
 * name, and level is computed from experience through GameConstants.levelRewardTable. Identity for
 * equals and hashCode is the code field alone.
 */
package com.vallenex.sango.entity;

import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.type.ArmyType;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.SignUtil;

public final class Role {

	/**
	 * Sole key for equals and hashCode, so two roles with the same code are equal and collide in
	 * sets and maps, whatever their other fields hold.
	 */
	public String code;

	public String surname;

	public String givenName;

	public String nickname;

	/**
	 * Cache filled by getFullName on first call; later changes to surname or givenName do not
	 * reach it unless it is set back to null, and toString reads it directly.
	 */
	public String fullName;

	public int group;

	public int troops;

	/**
	 * Fallback fief code, returned by getFiefName only while fief is null; setFief overwrites it
	 * whenever a non-null fief is assigned.
	 */
	public String fiefName;

	public City fief;

	public int ordinal = -1;

	public int serial = -1;

	/**
	 * Read only as the DAO key for the equipment and weapon lookups when GameContext.gameId is not
	 * positive; getLevel works from experience and neither reads nor writes this field.
	 */
	public int level = -1;

	/**
	 * locX and locY are returned by their getters only while fief is null; with a fief assigned,
	 * the getters report indexes taken from the fief instead.
	 */
	public int locX = -1;

	public int locY = -1;

	/**
	 * Code matched by getArmyType; a null or unknown value is rewritten to the plain code during
	 * that call.
	 */
	public String armyTypeName;

	/**
	 * Written only by getArmyType, which recomputes it from armyTypeName on every call, so it
	 * never acts as a cache.
	 */
	private ArmyType armyType;

	public int baseWeaponPower = -1;

	/**
	 * The equip ids are resolved lazily into primaryEquip and secondaryEquip; once a lookup
	 * returns non-null, changing an id alone has no effect until the matching Weapon field is set
	 * back to null.
	 */
	public String primaryEquipId;

	public Weapon primaryEquip;

	public String secondaryEquipId;

	public Weapon secondaryEquip;

	public int baseShield = -1;

	/**
	 * A stat that has a text twin stays in step with it only when changed through its synchronized
	 * setter; a direct write to the public field leaves the text as it was.
	 */
	public int health = -1;

	public String healthText;

	public int maxHealth = -1;

	public int damage = -1;

	public String damageText;

	public int baseDefense = -1;

	public int wise = -1;

	public String wiseText;

	public int baseSkill = -1;

	public int charm = -1;

	public String charmText;

	public int baseVirtue = -1;

	public int virtue = -1;

	public String virtueText;

	public int baseSpeed = -1;

	public int experience = -1;

	public String experienceText;

	public int extraA = -1;

	public int extraB = -1;

	/**
	 * weaponCode names the weapon, weaponName holds its signed form and weapon caches the lookup;
	 * setWeapon updates all three together.
	 */
	public String weaponCode;

	public String weaponName;

	public Weapon weapon;

	public int baseIntellect = -1;

	public int mobility = -1;

	public String mobilityText;

	public int baseBravery = -1;

	public int baseStrength = -1;

	public int roleType = -1;

	public int rank = -1;

	/**
	 * baseLead and basePolitics are the values written by setLead and setPolitics and the base of
	 * getLeadTotal and getPoliticsTotal.
	 */
	public int baseLead = -1;
	public int baseGuard = -1;
	public int basePolitics = -1;

	public int baseIron = -1;
	public int baseGold = -1;

	public String leadText;

	public String politicsText;

	public String portraitPath;

	public String avatarPath;

	public String remark;

	public String bio;

	/**
	 * The private ids here read back as an empty string once their getter has seen null, and their
	 * setters clear the cached name so the next name getter looks it up again.
	 */
	private String skillId;

	public String skillName;

	public String skillText;

	public String motto;

	public String birthday;

	public String note;

	public String hobby;

	public String titleText;

	public String description;

	public String quote;

	public String origin;

	public String honorific;

	public String cityTitle;

	private String factionId;

	public boolean retired;

	private String factionName;

	public int score = 0;

	private String birthplaceId;

	private String birthplaceName;

	public RoleStatus status;

	public String greeting = "";

	/**
	 * Joins the two parts with no separator on the first call, e.g. surname "Ab" and givenName
	 * "Cd" give "AbCd", and keeps that result.
	 */
	public String getFullName() {
		if (this.fullName == null) {
			this.fullName = surname + givenName;
		}
		return fullName;
	}

	/**
	 * Wraps the full name in a colour markup tag closed by "[]", for text renderers that parse
	 * such markup.
	 */
	public String getColoredName() {
		return "[#6ACEF2]" + this.getFullName() + "[]";
	}

	public enum RoleStatus {

		OFFICIAL, POPULACE, ASSIGNED, CAPTIVE, DEAD;
	}

	/**
	 * Synchronized so the number and its signed text are written together under the role's lock;
	 * the text is made from the decimal string of the value.
	 */
	public synchronized void setHealth(int health) {
		this.health = health;
		healthText = SignUtil.sign(String.valueOf(health));
	}

	public synchronized void setDamage(int damage) {
		this.damage = damage;
		damageText = SignUtil.sign(String.valueOf(damage));
	}

	/**
	 * Returns 0 when no weapon resolves, for example when weaponCode is blank; otherwise it reads
	 * the weapon's "wise" attribute through GameUtils.
	 */
	public int getWiseBonus() {
		if (this.getWeapon() == null) {
			return 0;
		}
		return GameUtils.getAttributeValue(this.getWeapon(), "wise");
	}

	/**
	 * Uses the wise field, which starts at -1, so with no weapon and no wise set the total is -1.
	 */
	public int getWiseTotal() {
		return this.wise + this.getWiseBonus();
	}

	public synchronized void setWise(int wise) {
		this.wise = wise;
		wiseText = SignUtil.sign(String.valueOf(wise));
	}

	public synchronized void setCharm(int charm) {
		charmText = SignUtil.sign(String.valueOf(charm));
		this.charm = charm;
	}

	public int getVirtueBonus() {
		if (this.getWeapon() == null) {
			return 0;
		}
		return GameUtils.getAttributeValue(this.getWeapon(), "virtue");
	}

	public int getVirtueTotal() {
		return this.virtue + this.getVirtueBonus();
	}

	public synchronized void setVirtue(int virtue) {
		this.virtue = virtue;
		virtueText = SignUtil.sign(String.valueOf(virtue));
	}

	public synchronized void setExperience(int experience) {
		this.experience = experience;
		experienceText = SignUtil.sign(String.valueOf(experience));
	}

	/**
	 * Key choice: a positive GameContext gameId wins; otherwise the level field if above 0, else
	 * 1. For example, gameId 0 with level 5 queries findByKey(5, primaryEquipId), and gameId 0
	 * with level -1 queries key 1. A null result is not kept, so the lookup repeats on each call.
	 */
	public Weapon getPrimaryEquip() {
		if (this.primaryEquip == null) {
			StateDao dao = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
			// 全局等级无效时使用角色自身等级
			if (GameContext.getInstance().gameId <= 0) {
				if (this.level > 0) {
					primaryEquip = dao.findByKey(this.level, primaryEquipId);
				} else {
					primaryEquip = dao.findByKey(1, primaryEquipId);
				}
			} else {
				primaryEquip = dao.findByKey(GameContext.getInstance().gameId, primaryEquipId);
			}
		}
		return primaryEquip;
	}

	/**
	 * Each call may trigger both equipment lookups until both results are cached.
	 */
	public int getAttack() {
		// 主装备攻击+辅助装备攻击
		return GameUtils.getAttributeValue(this.getPrimaryEquip(), "damage") + GameUtils.getAttributeValue(this.getSecondaryEquip(), "damage");
	}

	/**
	 * Uses the same key choice as getPrimaryEquip, applied to secondaryEquipId.
	 */
	public Weapon getSecondaryEquip() {
		if (this.secondaryEquip == null) {
			StateDao dao = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
			// 全局等级无效时使用角色自身等级
			if (GameContext.getInstance().gameId <= 0) {
				if (this.level > 0) {
					secondaryEquip = dao.findByKey(this.level, secondaryEquipId);
				} else {
					secondaryEquip = dao.findByKey(1, secondaryEquipId);
				}
			} else {
				secondaryEquip = dao.findByKey(GameContext.getInstance().gameId, secondaryEquipId);
			}
		}
		return secondaryEquip;
	}

	public int getDefense() {
		// 主装备防御+辅助装备防御
		return GameUtils.getAttributeValue(this.getPrimaryEquip(), "shield") + GameUtils.getAttributeValue(this.getSecondaryEquip(), "shield");
	}

	/**
	 * Returns null without touching the DAO when weaponCode is null, blank after trimming, or the
	 * literal text "null"; otherwise it loads the weapon with the same key rule as the equipment
	 * getters and keeps a non-null result until setWeapon clears it.
	 */
	public Weapon getWeapon() {
		if (this.weapon == null) {
			if (this.weaponCode == null || this.weaponCode.trim().contentEquals("") || "null".contentEquals(this.weaponCode)) {
				return null;
			}
			StateDao dao = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
			if (GameContext.getInstance().gameId <= 0) {
				if (this.level > 0) {
					weapon = dao.findByKey(this.level, this.weaponCode);
				} else {
					weapon = dao.findByKey(1, this.weaponCode);
				}
			} else {
				weapon = dao.findByKey(GameContext.getInstance().gameId, this.weaponCode);
			}
		}
		return weapon;
	}

	/**
	 * A null skillId gives " -- ". Otherwise the name is looked up once and kept until
	 * setSkillId changes the skill.
	 */
	public String getSkillName() {
		if (this.skillName == null && this.skillId != null) {
			this.skillName = GameContext.getInstance().mainGame.platform.getConfig().getConfigDao().lookup(this.skillId);
		} else if (this.skillId == null) {
			this.skillName = " -- ";
		}
		return this.skillName;
	}

	/**
	 * Scans the table from its last row down and uses the first row whose column-2 threshold is at
	 * or below experience: level = (experience - row[2]) / row[1] + row[0], in integer division,
	 * capped at 1000. A row {10, 50, 1000} with experience 1120 gives 120 / 50 + 10 = 12. If no
	 * row matches, the result is 0.
	 */
	public int getLevel() {
		int l0index = 0;
		for (int i = GameConstants.levelRewardTable.length - 1; i >= 0; i--) {
			if (this.experience >= GameConstants.levelRewardTable[i][2]) {
				l0index = (this.experience - GameConstants.levelRewardTable[i][2]) / GameConstants.levelRewardTable[i][1] + GameConstants.levelRewardTable[i][0];
				break;
			}
		}
		final int level = l0index > 1000 ? 1000 : l0index;
		return level;
	}

	public synchronized void setMobility(int mobility) {
		this.mobility = mobility;
		mobilityText = SignUtil.sign(String.valueOf(mobility));
	}

	/**
	 * equalsIgnoreCase is false for a null argument, so a null or unmatched name falls through to
	 * PLAIN and armyTypeName is overwritten with the plain code.
	 */
	public ArmyType getArmyType() {
		if ("山".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.MOUNTAIN;
		} else if ("水".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.WATER;
		} else if ("平".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.PLAIN;
		} else if ("虎".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.TIGER;
		} else if ("青".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.QING;
		} else if ("陷".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.TRAP;
		} else if ("白".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.WHITE;
		} else if ("耳".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.EAR;
		} else if ("丹".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.DAN;
		} else if ("铁".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.IRON;
		} else if ("死".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.DEAD;
		} else if ("飞".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.FLY;
		} else if ("藤".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.PLANT_ARMOR;
		} else if ("弩".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.ZHUGE_CROSSBOW;
		} else if ("卫".equalsIgnoreCase(this.armyTypeName)) {
			armyType = ArmyType.TIGER_PROTECT;
		} else {
			armyType = ArmyType.PLAIN;
			this.armyTypeName = "平";
		}
		return armyType;
	}

	/**
	 * Reads the fullName field rather than calling getFullName, so it prints null until the name
	 * has been built; a missing fief prints null for the city.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("name:").append(this.fullName).append("\n").append("code:").append(this.code).append("\n").append("city:").append(this.fief == null ? null : this.fief.name).append("\n").append("health:")
				.append(this.health).append("\n").append("wise:").append(this.wise).append("\n").append("damage:").append(this.damage).append("\n").append("status:").append(this.status)
				.append("\n").append("roleType:").append(this.roleType).append("\n");
		return buffer.toString();
	}

	public int getLeadBonus() {
		if (this.getWeapon() == null) {
			return 0;
		}
		return GameUtils.getAttributeValue(this.getWeapon(), "lead");
	}

	/**
	 * Adds the weapon's "lead" attribute, or 0 when there is no weapon, to baseLead.
	 */
	public int getLeadTotal() {
		return this.baseLead + this.getLeadBonus();
	}

	public synchronized void setLead(int lead) {
		this.baseLead = lead;
		leadText = SignUtil.sign(String.valueOf(lead));
	}

	public int getPoliticsTotal() {
		return this.basePolitics + this.getPoliticsBonus();
	}

	public int getPoliticsBonus() {
		if (this.getWeapon() == null) {
			return 0;
		}
		return GameUtils.getAttributeValue(this.getWeapon(), "politics");
	}

	public synchronized void setPolitics(int politics) {
		this.basePolitics = politics;
		politicsText = SignUtil.sign(String.valueOf(politics));
	}

	/**
	 * Prefers the assigned fief's code over the stored fiefName.
	 */
	public String getFiefName() {
		if (this.fief == null) {
			return this.fiefName;
		}
		return this.fief.code;
	}

	/**
	 * With a fief assigned, X is the index of the fief's force and Y (in getLocY) is the fief's
	 * own index, so the stored locX and locY are ignored.
	 */
	public int getLocX() {
		if (this.fief == null) {
			return this.locX;
		}
		return this.fief.force.index;
	}

	public int getLocY() {
		if (this.fief == null) {
			return this.locY;
		}
		return this.fief.index;
	}

	/**
	 * Ignores null and the literal "null", so such a code never replaces the current weapon; any
	 * other code, even a blank one, clears the cached Weapon so that getWeapon reloads it.
	 */
	public void setWeapon(String weaponCode) {
		if (weaponCode != null && !"null".contentEquals(weaponCode)) {
			this.weaponCode = weaponCode;
			this.weapon = null;
			this.weaponName = SignUtil.sign(weaponCode);
		}
	}

	/**
	 * A null fief clears the reference but leaves fiefName at the last code, which getFiefName
	 * then returns.
	 */
	public synchronized void setFief(City fief) {
		this.fief = fief;
		if (fief != null) {
			this.fiefName = fief.code;
		}
	}

	/**
	 * Derived from code alone to match equals; a null code hashes to 31.
	 */
	public int hashCode() {
		return 31 + ((this.code == null) ? 0 : this.code.hashCode());
	}

	/**
	 * True only for the same class with equal codes, and two null codes count as equal; every
	 * other field is ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Role other = (Role) obj;
		if (this.code == null) {
			if (other.code != null) {
				return false;
			}
		} else if (!this.code.equals(other.code)) {
			return false;
		}
		return true;
	}

	/**
	 * This getter and the ones below for note, motto, title and description replace null with an
	 * empty string and store it, so later reads of the public field also see empty text.
	 */
	public String getRemark() {
		if (this.remark == null) {
			this.remark = "";
		}
		return remark;
	}

	public String getNote() {
		if (this.note == null) {
			this.note = "";
		}
		return note;
	}

	public String getMotto() {
		if (this.motto == null) {
			this.motto = "";
		}
		return motto;
	}

	public String getTitle() {
		if (this.titleText == null) {
			this.titleText = "";
		}
		return titleText;
	}

	public String getDescription() {
		if (this.description == null) {
			this.description = "";
		}
		return description;
	}

	public String getFactionId() {
		if (this.factionId == null) {
			this.factionId = "";
		}
		return factionId;
	}

	/**
	 * Clears factionName so the next getFactionName call looks up the new id.
	 */
	public synchronized void setFactionId(String factionId) {
		this.factionId = factionId;
		this.factionName = null;
	}

	/**
	 * A non-null id with no cached name is resolved through the role DAO's normalizeName and kept;
	 * a null id yields " -- ".
	 */
	public String getFactionName() {
		if (this.factionName == null && this.factionId != null) {
			this.factionName = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao().normalizeName(this.factionId);
		} else if (this.factionId == null || "".contentEquals(this.factionId.trim())) {
			this.factionName = " -- ";
		}
		return this.factionName;
	}

	public String getBirthplaceId() {
		if (this.birthplaceId == null) {
			this.birthplaceId = "";
		}
		return birthplaceId;
	}

	public void setBirthplaceId(String birthplaceId) {
		this.birthplaceId = birthplaceId;
		this.birthplaceName = null;
	}

	/**
	 * Uses the same scheme as getFactionName for the birthplace id, and is reset by
	 * setBirthplaceId.
	 */
	public String getBirthplaceName() {
		if (this.birthplaceName == null && this.birthplaceId != null) {
			this.birthplaceName = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao().normalizeName(this.birthplaceId);
		} else if (this.birthplaceId == null || "".contentEquals(this.birthplaceId.trim())) {
			this.birthplaceName = " -- ";
		}
		return this.birthplaceName;
	}

	public String getSkillId() {
		if (this.skillId == null) {
			this.skillId = "";
		}
		return skillId;
	}

	/**
	 * Clears skillName so getSkillName looks up the new id; skillText is refreshed only for a
	 * non-null id, so passing null leaves the previous text in place.
	 */
	public synchronized void setSkillId(String skillId) {
		this.skillId = skillId;
		this.skillName = null;
		if (skillId != null) {
			this.skillText = SignUtil.sign(skillId);
		}
	}

	public int virtueMax = -1;

	public int kind;

	public int phase;

	public int yearBorn;

	public int yearDead;

	/** Names of the related roles, looked up from their codes once and kept. */
	public String relativeName;
	public String secondRelativeName;
	public String spouseName;
	public String kinNames;

}
