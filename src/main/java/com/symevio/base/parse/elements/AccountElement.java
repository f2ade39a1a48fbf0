/*
 * Holds one user's account profile: contact and personal details, balance, account type and
 * subscribed services. AccountElementDeserializer fills it through the setters, and the getters
 * serve the rest of the app.
 */
package com.symevio.base.parse.elements;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AccountElement implements Serializable {

	/**
	 * The deserializer sets every field except sex, tz and message, so those are filled only by
	 * direct setter calls and otherwise stay null.
	 */
	private String mail;
	private String sex;
	private Date birth_date;
	private Date reg_date;
	private String city;
	private String country;
	private double balance;
	private String first_name;
	private String tz;
	private String last_name;
	private String login;
	/**
	 * The type stays 0 when the JSON has no "type" key.
	 */
	private int type;
	private MessageElement message;
	private List<ServiceElement> services;

	public MessageElement getMessage() {
		return message;
	}

	public void setMessage(MessageElement message) {
		this.message = message;
	}

	public double getBalance() {
		return balance;
	}

	public List<ServiceElement> getServices() {
		return services;
	}

	public String getLogin() {
		return login;
	}

	public String getMail() {
		return mail;
	}

	/**
	 * Maps the stored code to a word: "m" gives "Male" and "f" gives "Female". Any other value,
	 * including null, is returned unchanged.
	 */
	public String getSex() {
		return "m".equals(sex) ? "Male" : "f".equals(sex) ? "Female" : sex;
	}

	public void setEMail(final String mail) {
		this.mail = mail;
	}

	public void setSex(final String sex) {
		this.sex = sex;
	}

	public void setBirthdayDate(final Date birth_date) {
		this.birth_date = birth_date;
	}

	public void setRegistrationDate(final Date reg_date) {
		this.reg_date = reg_date;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public void setCountry(final String country) {
		this.country = country;
	}

	public void setBalance(final double balance) {
		this.balance = balance;
	}

	public void setFirstName(final String first_name) {
		this.first_name = first_name;
	}

	public void setTz(final String tz) {
		this.tz = tz;
	}

	public void setLastName(final String last_name) {
		this.last_name = last_name;
	}

	public void setLogin(final String login) {
		this.login = login;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public void setServices(final List<ServiceElement> services) {
		this.services = services;
	}

	/**
	 * True only when type is exactly 6. An account parsed without a "type" key has type 0 and
	 * gives false.
	 */
	public boolean isTestUser() {
		return type == 6;
	}

	/**
	 * The underscored getter names mirror the field names, while the matching setters use
	 * different names (setBirthdayDate, setRegistrationDate, setFirstName, setLastName).
	 */
	public Date getBirth_date() {
		return birth_date;
	}

	public Date getReg_date() {
		return reg_date;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getTz() {
		return tz;
	}

	public String getLast_name() {
		return last_name;
	}

	/**
	 * Lists every field, including the whole services list and message, through their own toString
	 * methods.
	 */
	@Override
	public String toString() {
		return "AccountElement{" +
				"mail='" + mail + '\'' +
				", sex='" + sex + '\'' +
				", birth_date='" + birth_date + '\'' +
				", reg_date=" + reg_date +
				", city='" + city + '\'' +
				", country='" + country + '\'' +
				", balance='" + balance + '\'' +
				", first_name='" + first_name + '\'' +
				", tz='" + tz + '\'' +
				", last_name='" + last_name + '\'' +
				", login='" + login + '\'' +
				", type=" + type +
				", message=" + message +
				", services=" + services +
				'}';
	}
}
