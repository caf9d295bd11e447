/*
 * Mutable bean for one numbered list entry tied to an imei, carrying a coin amount, a user-defined
 * flag, win and lose counts, an update time and two CoinInfo records. Its accessors pass values
 * straight through without checks.
 */
package com.vallenex.sango.server.domain;

import java.util.Date;

public class PkListInfo {
	private String imei;
	private Integer listNo;
	private Integer coins;
	/**
	 * Defaults to false because it is primitive, while the Integer fields start null.
	 */
	private boolean allowUserDefined;
	/**
	 * The getter and setter share the same CoinInfo instance with the caller, so edits made
	 * through either reference show up in both.
	 */
	private CoinInfo mainCoinInfo;
	private CoinInfo lastCoinInfo;
	private Date updateTime;
	private Integer win;
	private Integer lose;

	public Integer getWin() {
		return win;
	}

	public void setWin(Integer win) {
		this.win = win;
	}

	public Integer getLose() {
		return lose;
	}

	public void setLose(Integer lose) {
		this.lose = lose;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public CoinInfo getMainCoinInfo() {
		return mainCoinInfo;
	}

	public void setMainCoinInfo(CoinInfo mainCoinInfo) {
		this.mainCoinInfo = mainCoinInfo;
	}

	public CoinInfo getLastCoinInfo() {
		return lastCoinInfo;
	}

	public void setLastCoinInfo(CoinInfo lastCoinInfo) {
		this.lastCoinInfo = lastCoinInfo;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Integer getListNo() {
		return listNo;
	}

	public void setListNo(Integer listNo) {
		this.listNo = listNo;
	}

	public Integer getCoins() {
		return coins;
	}

	public void setCoins(Integer coins) {
		this.coins = coins;
	}

	public boolean isAllowUserDefined() {
		return allowUserDefined;
	}

	public void setAllowUserDefined(boolean allowUserDefined) {
		this.allowUserDefined = allowUserDefined;
	}

}
