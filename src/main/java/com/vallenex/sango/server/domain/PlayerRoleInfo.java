/*
 * Mutable bean for one role's state under an imei. It holds codes that link the role to a city,
 * picture, weapon, shield, four specials and a follow target, plus a year, an army label, counters
 * and paired current and maximum ratings. Values flow in and out only through getters and setters,
 * each a direct field read or write. No method ties a rating to its Max partner, so keeping health
 * at or below healthMax, and the like, is left to the code that fills the bean.
 */
package com.vallenex.sango.server.domain;

public class PlayerRoleInfo {
	/**
	 * The id is a boxed Long and stays null until setId is called; unlike PlayerRoleBase, this
	 * class offers a setter for it.
	 */
	private Long id;
	private String imei;
	/**
	 * Code references are plain strings that this class never looks up, so an unknown or null code
	 * is stored without complaint.
	 */
	private String code;
	private String cityCode;
	private String pictureCode;
	private String weaponCode;
	private String shieldCode;
	/**
	 * The year is a boxed Integer here, whereas PlayerRoleBase keeps its years as primitive ints.
	 */
	private Integer year;
	private String army;

	private String special1Code;
	private String special2Code;
	private String special3Code;
	private String special4Code;

	/**
	 * Each stat comes as a current and Max pair of Integers, all null until set, so unboxing any
	 * of them in int arithmetic before assignment throws NullPointerException.
	 */
	private Integer health;
	private Integer healthMax;
	private Integer damage;
	private Integer damageMax;
	private Integer wise;
	private Integer wiseMax;
	private Integer loyal;
	private Integer loyalMax;
	private Integer virtue;
	private Integer virtueMax;
	/**
	 * The exp and soldiers counters stand alone, with no maximum field beside them.
	 */
	private Integer exp;
	private Integer soldiers;

	/**
	 * The lead and politics fields follow the same current and Max pattern as the stats above,
	 * declared in a separate block.
	 */
	private Integer lead;
	private Integer leadMax;
	private Integer politics;
	private Integer politicsMax;

	/**
	 * The roleType, scenario and kind fields are open Integers; no constants or checks in this
	 * class restrict their values.
	 */
	private Integer roleType;
	
	private Integer scenario;
	private Integer kind;
	
	/**
	 * This is the only counter with an initializer, so it starts at 0 rather than null and
	 * getKilled on a fresh instance can be unboxed without error; setKilled(null) removes that
	 * guarantee.
	 */
	private Integer killed = 0;
	
	/**
	 * Free-form status string; this class defines no accepted values for it.
	 */
	private String status;
	
	/**
	 * Another code string, held like the other codes with no lookup here.
	 */
	private String followCode;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getHealth() {
		return health;
	}

	public void setHealth(Integer health) {
		this.health = health;
	}

	public Integer getHealthMax() {
		return healthMax;
	}

	public void setHealthMax(Integer healthMax) {
		this.healthMax = healthMax;
	}

	public Integer getDamage() {
		return damage;
	}

	public void setDamage(Integer damage) {
		this.damage = damage;
	}

	public Integer getDamageMax() {
		return damageMax;
	}

	public void setDamageMax(Integer damageMax) {
		this.damageMax = damageMax;
	}

	public Integer getWise() {
		return wise;
	}

	public void setWise(Integer wise) {
		this.wise = wise;
	}

	public Integer getWiseMax() {
		return wiseMax;
	}

	public void setWiseMax(Integer wiseMax) {
		this.wiseMax = wiseMax;
	}

	public Integer getLoyal() {
		return loyal;
	}

	public void setLoyal(Integer loyal) {
		this.loyal = loyal;
	}

	public Integer getLoyalMax() {
		return loyalMax;
	}

	public void setLoyalMax(Integer loyalMax) {
		this.loyalMax = loyalMax;
	}

	public Integer getVirtue() {
		return virtue;
	}

	public void setVirtue(Integer virtue) {
		this.virtue = virtue;
	}

	public Integer getVirtueMax() {
		return virtueMax;
	}

	public void setVirtueMax(Integer virtueMax) {
		this.virtueMax = virtueMax;
	}

	public Integer getExp() {
		return exp;
	}

	public void setExp(Integer exp) {
		this.exp = exp;
	}

	public Integer getKilled() {
		return killed;
	}

	public void setKilled(Integer killed) {
		this.killed = killed;
	}

	public String getArmy() {
		return army;
	}

	public void setArmy(String army) {
		this.army = army;
	}

	public String getSpecial1Code() {
		return special1Code;
	}

	public void setSpecial1Code(String special1Code) {
		this.special1Code = special1Code;
	}

	public String getSpecial2Code() {
		return special2Code;
	}

	public void setSpecial2Code(String special2Code) {
		this.special2Code = special2Code;
	}

	public String getSpecial3Code() {
		return special3Code;
	}

	public void setSpecial3Code(String special3Code) {
		this.special3Code = special3Code;
	}

	public String getSpecial4Code() {
		return special4Code;
	}

	public void setSpecial4Code(String special4Code) {
		this.special4Code = special4Code;
	}

	public Integer getSoldiers() {
		return soldiers;
	}

	public void setSoldiers(Integer soldiers) {
		this.soldiers = soldiers;
	}

	public Integer getRoleType() {
		return roleType;
	}

	public void setRoleType(Integer roleType) {
		this.roleType = roleType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getLead() {
		return lead;
	}

	public void setLead(Integer lead) {
		this.lead = lead;
	}

	public Integer getLeadMax() {
		return leadMax;
	}

	public void setLeadMax(Integer leadMax) {
		this.leadMax = leadMax;
	}

	public Integer getPolitics() {
		return politics;
	}

	public void setPolitics(Integer politics) {
		this.politics = politics;
	}

	public Integer getPoliticsMax() {
		return politicsMax;
	}

	public void setPoliticsMax(Integer politicsMax) {
		this.politicsMax = politicsMax;
	}

	public Integer getKind() {
		return kind;
	}

	public void setKind(Integer kind) {
		this.kind = kind;
	}

	public String getPictureCode() {
		return pictureCode;
	}

	public void setPictureCode(String pictureCode) {
		this.pictureCode = pictureCode;
	}

	public String getWeaponCode() {
		return weaponCode;
	}

	public void setWeaponCode(String weaponCode) {
		this.weaponCode = weaponCode;
	}

	public String getShieldCode() {
		return shieldCode;
	}

	public void setShieldCode(String shieldCode) {
		this.shieldCode = shieldCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getScenario() {
		return scenario;
	}

	public void setScenario(Integer scenario) {
		this.scenario = scenario;
	}

	public String getFollowCode() {
		return followCode;
	}

	public void setFollowCode(String followCode) {
		this.followCode = followCode;
	}
	
	
}
