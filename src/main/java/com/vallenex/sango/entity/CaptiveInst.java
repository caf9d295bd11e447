/*
 * Mutable record of a captive's ids and codes, the capturing side, the city and the date, with an
 * optional live Role kept beside the stored ids.
 */
package com.vallenex.sango.entity;

/**
 * A captive held by a force in one game: a captive_inst row.
 */
public final class CaptiveInst {

	public int id;

	public int gameId;

	public int roleId;

	public String roleCode;

	public int forceId;

	public int cityId;

	public int attackerId;

	public String attackerCode;

	public int year;

	public int month;

	/** the captive, while the battle that took it is not yet over */
	public Role role;
}
