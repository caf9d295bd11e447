/*
 * Read-only holder: it has only getters, so both fields stay null unless set from outside the
 * class.
 */
package com.vallenex.sango.server.domain;

/**
 * One general of a pk set as the server returns it: the role and its attack sequence ("0,1,2,...").
 */
public class PkGeneralInfo {
	private RoleInst roleInst;
	private String attackSequence;

	public RoleInst getRoleInst() {
		return roleInst;
	}

	public String getAttackSequence() {
		return attackSequence;
	}
}
