/*
 * Plain holder that Gson turns into JSON for ApiClient under the field names username, password
 * and token. All three start as empty strings. token has no setter, so it stays empty. setAccount
 * and setUsername write the same field.
 */
package com.torsaria.pay.ui;

/**
 * The account and password a login or balance request sends.
 */
public class LoginParams {
	private String username = "";
	private String password = "";
	private String token = "";

	public void setUsername(String username) {
		this.username = username;
	}

	/** The register and pay views name the account this way. */
	public void setAccount(String account) {
		this.username = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	/** A request is shown under its account name. */
	public String getTitle() {
		return username;
	}
}
