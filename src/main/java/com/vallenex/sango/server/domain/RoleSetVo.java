/*
 * Bundles an imei with two lists, one of PlayerRoleBase entries and one of PlayerRoleInfo entries.
 * Both lists start empty, and the getters return the live lists, so callers add to them in place.
 */
package com.vallenex.sango.server.domain;

import java.util.ArrayList;
import java.util.List;

public class RoleSetVo {
	private String imei;
	private List<PlayerRoleBase> roleBases = new ArrayList<PlayerRoleBase>();
	/**
	 * Nothing in this class links the two lists by index or by code.
	 */
	private List<PlayerRoleInfo> roleInfos = new ArrayList<PlayerRoleInfo>();

	public List<PlayerRoleBase> getRoleBases() {
		return roleBases;
	}

	public void setRoleBases(List<PlayerRoleBase> roleBases) {
		this.roleBases = roleBases;
	}

	public List<PlayerRoleInfo> getRoleInfos() {
		return roleInfos;
	}

	public void setRoleInfos(List<PlayerRoleInfo> roleInfos) {
		this.roleInfos = roleInfos;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
