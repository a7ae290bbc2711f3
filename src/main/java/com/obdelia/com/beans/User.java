/*
 * A Serializable holder in which response fields (code and message) sit beside identity, token,
 * contact and account fields, plus the int vipLevel and the boolean baoYue. LOGIN_SUCCESS holds
 * the code value that callers compare against; no comparison happens inside this class.
 */
package com.obdelia.com.beans;

import java.io.Serializable;

// The logged-in user, kept in prefs as JSON; btel is the bound mobile number.
public class User implements Serializable {
	/**
	 * The value is fixed at 1L, so a serialized User stays readable after later field changes,
	 * provided those changes are compatible ones.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Comparing as LOGIN_SUCCESS.equals(code) gives false for a null code instead of throwing.
	 */
	public static final String LOGIN_SUCCESS = "1";
	private String code;
	private String message;
	private String uid;
	private String token;
	private String username;
	private String password;
	private String nickname;
	private String sex;
	private String email;
	private String logo;
	private String tel;
	private String btel;
	/**
	 * remain and expire_time are kept as text, and no parsing or date handling happens here.
	 */
	private String remain;
	private String expire_time;
	/**
	 * When never set, vipLevel stays 0 and baoYue stays false, unlike the String fields, which
	 * stay null.
	 */
	private int vipLevel;
	private boolean baoYue;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBtel() {
		return btel;
	}

	public void setBtel(String btel) {
		this.btel = btel;
	}

	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public boolean isBaoYue() {
		return baoYue;
	}

	/**
	 * The isBaoYue/setBaoYue pair follows the boolean bean naming pattern, so bean-style tools see
	 * a property named baoYue.
	 */
	public void setBaoYue(boolean baoYue) {
		this.baoYue = baoYue;
	}
}
