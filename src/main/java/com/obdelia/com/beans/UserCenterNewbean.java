/*
 * A mutable holder of twenty String fields with paired getters and setters and no logic. Counts,
 * display switches and birth-date parts are all text, so any numeric use needs parsing. Any field
 * left unset reads back as null.
 */
package com.obdelia.com.beans;

/**
 * Only the implicit no-argument constructor exists, so a new instance has every field null.
 */
public class UserCenterNewbean {
	/**
	 * Unlike User, this class has no constant to compare code against, so the meaning of its
	 * values is decided wherever it is read.
	 */
	private String code;
	/**
	 * The four _count fields are Strings, so a non-numeric or null value is stored as is and fails
	 * only when a caller parses it.
	 */
	private String yuedubi_count;
	private String shuquan_count;
	private String yuepiao_count;
	private String tuijianpiao_count;
	/**
	 * show_assignment and show_offers are text rather than boolean, so the values that mean
	 * "shown" are decided by the code that reads them.
	 */
	private String show_assignment;
	private String show_offers;
	/**
	 * User keeps phone numbers in tel and btel and its picture in logo, while this class uses
	 * mobile, logoUrl and gender. Copying between the two classes needs an explicit field-by-field
	 * mapping.
	 */
	private String mobile;
	private String logoUrl;
	private String gender;
	private String nickname;
	private String username;
	private String mark;
	private String sign;
	private String email;
	/**
	 * star and age are stored independently of the birth fields, and nothing here keeps them
	 * consistent with each other.
	 */
	private String star;
	private String age;
	/**
	 * Year, month and day are three separate Strings. Building a date needs all three present and
	 * parsed, and no range check happens here.
	 */
	private String birth_year;
	private String birth_month;
	private String birth_day;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getYuedubi_count() {
		return yuedubi_count;
	}

	public void setYuedubi_count(String yuedubi_count) {
		this.yuedubi_count = yuedubi_count;
	}

	public String getShuquan_count() {
		return shuquan_count;
	}

	public void setShuquan_count(String shuquan_count) {
		this.shuquan_count = shuquan_count;
	}

	public String getYuepiao_count() {
		return yuepiao_count;
	}

	public void setYuepiao_count(String yuepiao_count) {
		this.yuepiao_count = yuepiao_count;
	}

	public String getTuijianpiao_count() {
		return tuijianpiao_count;
	}

	public void setTuijianpiao_count(String tuijianpiao_count) {
		this.tuijianpiao_count = tuijianpiao_count;
	}

	public String getShow_assignment() {
		return show_assignment;
	}

	public void setShow_assignment(String show_assignment) {
		this.show_assignment = show_assignment;
	}

	public String getShow_offers() {
		return show_offers;
	}

	public void setShow_offers(String show_offers) {
		this.show_offers = show_offers;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirth_year() {
		return birth_year;
	}

	public void setBirth_year(String birth_year) {
		this.birth_year = birth_year;
	}

	public String getBirth_month() {
		return birth_month;
	}

	public void setBirth_month(String birth_month) {
		this.birth_month = birth_month;
	}

	public String getBirth_day() {
		return birth_day;
	}

	public void setBirth_day(String birth_day) {
		this.birth_day = birth_day;
	}
}
