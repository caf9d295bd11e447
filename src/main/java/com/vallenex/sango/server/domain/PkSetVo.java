/*
 * Carries an imei, a target string, a list of RoleInst entries and a two-dimensional int array,
 * all set and read directly with no copying.
 */
package com.vallenex.sango.server.domain;

import java.util.ArrayList;
import java.util.List;

public class PkSetVo {
	private String imei;
	private String target;
	/**
	 * Starts as an empty list, but setRoles(null) makes getRoles return null.
	 */
	private List<RoleInst> roles = new ArrayList<RoleInst>();
	private int[][] attackSequence;

	public List<RoleInst> getRoles() {
		return roles;
	}

	public void setRoles(List<RoleInst> roles) {
		this.roles = roles;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int[][] getAttackSequence() {
		return attackSequence;
	}

	public void setAttackSequence(int[][] attackSequence) {
		this.attackSequence = attackSequence;
	}

}
