/*
 * Built from the typed credentials. Later calls attach the token, account and phone number, so
 * those fields stay null until they are set. Serializable, so the whole session can travel in an
 * Intent.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

/**
 * The logged-in user: name and password as typed, the parsed SSO token and the bound account and
 * phone numbers.
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = -4520163873329604410L;
	private String username;
	private String password;
	private SSOToken ssotoken;
	private String accountnumber;
	private String phonenumber;

	public UserEntity(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public SSOToken getSsotoken() {
		return ssotoken;
	}

	/**
	 * Takes the raw token text and keeps it parsed.
	 */
	public void setSsotoken(String ssotoken) {
		// Each call parses the text into a new SSOToken that replaces the previous one. What
		// happens with empty or malformed text is decided by the SSOToken constructor.
		this.ssotoken = new SSOToken(ssotoken);
	}

	public String getAccountnumber() {
		return accountnumber;
	}

	public void setAccountnumber(String accountnumber) {
		this.accountnumber = accountnumber;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

}
