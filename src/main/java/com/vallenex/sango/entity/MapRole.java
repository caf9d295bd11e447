/*
 * Grid position that also carries a role and its troop count; the two-argument constructor leaves
 * these as 0 and null.
 */
package com.vallenex.sango.entity;

public final class MapRole extends GridPosition {

	public MapRole(int x, int y) {
		super(x, y);
	}

	public MapRole(int x, int y, int frmId, int troop, Role role) {
		super(x, y, frmId);
		this.troopCount = troop;
		this.role = role;
	}

	public int troopCount;

	public Role role;
}
