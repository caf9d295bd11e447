/*
 * Mutable bean that describes one role as placed in a game. It holds identity and picture, weapon
 * and shield given both as codes and as WeaponInst objects, four special codes, game, force and
 * city placement, and current stat values. Every accessor is a direct field read or write. Unlike
 * PlayerRoleInfo, it has no Max fields and no default for killed, so all its object fields start
 * null.
 */
package com.vallenex.sango.server.domain;

public class RoleInst {
	/**
	 * The id is boxed and stays null until setId is called. The class adds no equals or hashCode,
	 * so two instances with the same id still compare unequal under equals.
	 */
	private Long id;
	private String code;
	private String name;
	private String pictureCode;
	/**
	 * The weaponCode and weapon fields are independent, and setting one never updates the other,
	 * so the code and the object can disagree unless the caller sets both.
	 */
	private String weaponCode;
	private String shieldCode;

	private String special1Code;
	private String special2Code;
	private String special3Code;
	private String special4Code;
	/**
	 * Placement uses numeric ids for game, force and city, with cityCode kept alongside cityId;
	 * neither is derived from the other here.
	 */
	private Integer gameId;
	private Integer forceId;
	private Integer cityId;
	private String cityCode;
	private Integer year;
	/**
	 * Stats are single Integers with no maximum partner and are null until set, so arithmetic on
	 * an unset stat throws NullPointerException on unboxing.
	 */
	private Integer health;
	private Integer damage;
	private Integer wise;
	private Integer loyal;
	private Integer virtue;
	private Integer politics;
	private Integer soldiers;
	private Integer roleType;
	private Integer exp;
	/**
	 * The getter and setter hand over the same WeaponInst instance, so changes made through the
	 * returned object also affect this RoleInst.
	 */
	private WeaponInst weapon;
	private WeaponInst shield;

	private Integer lead;
	/**
	 * This field has no initializer, so a new instance reports null here, unlike PlayerRoleInfo
	 * where killed starts at 0; copying from a fresh RoleInst yields null, not 0.
	 */
	private Integer killed;

	/**
	 * The status and army fields are free strings, and this class defines no allowed values for
	 * them.
	 */
	private String status;

	private String army;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getArmy() {
		return army;
	}

	public void setArmy(String army) {
		this.army = army;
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

	public Integer getKilled() {
		return killed;
	}

	public void setKilled(Integer killed) {
		this.killed = killed;
	}

	public Integer getExp() {
		return exp;
	}

	public void setExp(Integer exp) {
		this.exp = exp;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getGameId() {
		return gameId;
	}

	public void setGameId(Integer gameId) {
		this.gameId = gameId;
	}

	public Integer getForceId() {
		return forceId;
	}

	public void setForceId(Integer forceId) {
		this.forceId = forceId;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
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

	public Integer getDamage() {
		return damage;
	}

	public void setDamage(Integer damage) {
		this.damage = damage;
	}

	public Integer getWise() {
		return wise;
	}

	public void setWise(Integer wise) {
		this.wise = wise;
	}

	public Integer getLoyal() {
		return loyal;
	}

	public void setLoyal(Integer loyal) {
		this.loyal = loyal;
	}

	public Integer getVirtue() {
		return virtue;
	}

	public void setVirtue(Integer virtue) {
		this.virtue = virtue;
	}

	public Integer getPolitics() {
		return politics;
	}

	public void setPolitics(Integer politics) {
		this.politics = politics;
	}

	public WeaponInst getWeapon() {
		return weapon;
	}

	public void setWeapon(WeaponInst weapon) {
		this.weapon = weapon;
	}

	public WeaponInst getShield() {
		return shield;
	}

	public void setShield(WeaponInst shield) {
		this.shield = shield;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureCode() {
		return pictureCode;
	}

	public void setPictureCode(String pictureCode) {
		this.pictureCode = pictureCode;
	}

}
