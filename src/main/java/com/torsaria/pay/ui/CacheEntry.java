/*
 * Holds the fields of one parsed saved-account record. The constructor takes them in record order
 * and keeps only the first two.
 */
package com.torsaria.pay.ui;

/**
 * The fields of a saved account file, written by LoginTask as "account,password,extra". The login
 * views fill their password box with getFirst, and the recharge page takes its account name from
 * getSecond.
 */
public class CacheEntry {
	private final String account;
	private final String password;

	/**
	 * The extra argument is not stored.
	 */
	public CacheEntry(String account, String password, String extra) {
		this.account = account;
		this.password = password;
	}

	public String getFirst() {
		return password;
	}

	public String getSecond() {
		return account;
	}
}
