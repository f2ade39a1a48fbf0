/*
 * The result of a login: the session cookie name (sid_name) and value (sid), plus the account they
 * belong to. AuthElementDeserializer fills it through the two-argument constructor and setAccount.
 */
package com.symevio.base.parse.elements;

import com.symevio.base.parse.BaseElement;

import java.io.Serializable;

public class AuthElement extends BaseElement implements Serializable {

	private String sid;
	private AccountElement account;
	private String sid_name;

	public AuthElement() {

	}

	/**
	 * The key comes first, then the value: the key goes into sid_name and the value into sid.
	 */
	public AuthElement (String sessionKey, String sessionValue){
		this.sid = sessionValue;
		this.sid_name = sessionKey;
	}

	public void setAccount(final AccountElement account) {
		this.account = account;
	}

	public AccountElement getAccount() {
		return account;
	}

	/**
	 * Together, getCookieKey and getCookieValue give the name and value of the session cookie.
	 */
	public String getCookieKey() {
		return sid_name;
	}

	public String getCookieValue() {
		return sid;
	}

	@Override
	public String toString() {
		return "AuthElement{" +
				"sid='" + sid + '\'' +
				", account=" + account +
				", sid_name='" + sid_name + '\'' +
				'}';
	}
}
