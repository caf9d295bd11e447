/*
 * Mutable bean that holds one record's identifiers, a point balance, a migration flag, contact and
 * nickname fields, and a reference code with its date and counter. Each field is private and is
 * read or written only through its paired getter and setter, which do no validation and derive no
 * state.
 */
package com.vallenex.sango.server.domain;

import java.util.Date;

public class CoinInfo {
	private String imei;
	private String qqId;
	private String forumId;
	private Integer points;

	/**
	 * This flag is primitive, so it reads false until set, while the Integer counters beside it
	 * start null.
	 */
	private boolean migrate;

	private String mobile;

	private Date updateTime;
	
	private String nickname;
	
	private String refCode;
	private Date refDate;
	/**
	 * Null until set, so unboxing it into an int before a value is assigned throws
	 * NullPointerException.
	 */
	private Integer refTimes;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public String getQqId() {
		return qqId;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public String getForumId() {
		return forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isMigrate() {
		return migrate;
	}

	public void setMigrate(boolean migrate) {
		this.migrate = migrate;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}

	public Date getRefDate() {
		return refDate;
	}

	public void setRefDate(Date refDate) {
		this.refDate = refDate;
	}

	public Integer getRefTimes() {
		return refTimes;
	}

	public void setRefTimes(Integer refTimes) {
		this.refTimes = refTimes;
	}
	
	

}
