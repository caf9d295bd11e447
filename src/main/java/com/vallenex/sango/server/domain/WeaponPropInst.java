/*
 * Named property of a weapon with a Long value and three limit strings. Only weaponId, propName
 * and propValue can be read back; the limit fields are write-only here.
 */
package com.vallenex.sango.server.domain;

public class WeaponPropInst {
	/**
	 * Boxed Long, so an entry not yet tied to a weapon holds null.
	 */
	private Long weaponId;
	private String propName;
	private Long propValue;
	private String limitName;
	private String limitValue;
	private String limitDesc;

	public Long getWeaponId() {
		return weaponId;
	}

	public void setWeaponId(Long weaponId) {
		this.weaponId = weaponId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public Long getPropValue() {
		return propValue;
	}

	public void setPropValue(Long propValue) {
		this.propValue = propValue;
	}

	public void setLimitName(String limitName) {
		this.limitName = limitName;
	}

	public void setLimitValue(String limitValue) {
		this.limitValue = limitValue;
	}

	public void setLimitDesc(String limitDesc) {
		this.limitDesc = limitDesc;
	}
}
