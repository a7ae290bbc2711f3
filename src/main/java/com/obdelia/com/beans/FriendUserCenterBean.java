/*
 * Plain holder of profile strings for background, name, logo, sex, star, age, support count,
 * signature, four tag slots and a mark, plus a NewBook array. It has no toString, equals or
 * validation, so unset fields read as null.
 */
package com.obdelia.com.beans;

/**
 * 用户书友中心上面的用户信息
 */
public class FriendUserCenterBean {
	private String bg;                   
	private String username;                        
	private String logo;
	private String sex;
	/**
	 * Like age and supportCount, this is a String; nothing here parses or range-checks it.
	 */
	private String star;
	private String age;
	private String supportCount;                                     
	private String sign;
	/**
	 * The array reference is stored and returned unchanged, so a caller that edits its elements
	 * changes what the bean holds.
	 */
	private NewBook[] books;
	/**
	 * These are four separate tag fields rather than a list, so callers read each of the four
	 * getters in turn and handle any that are null.
	 */
	private String biaoqian;
	private String biaoqian2;
	private String biaoqian3;
	private String biaoqian4;
	private String usermark;
	public String getAge() {
		return age;
	}
	public String getBg() {
		return bg;
	}
	public String getBiaoqian() {
		return biaoqian;
	}
	public String getBiaoqian2() {
		return biaoqian2;
	}
	public String getBiaoqian3() {
		return biaoqian3;
	}
	public String getBiaoqian4() {
		return biaoqian4;
	}
	public NewBook[] getBooks() {
		return books;
	}
	public String getLogo() {
		return logo;
	}
	public String getSex() {
		return sex;
	}
	public String getSign() {
		return sign;
	}
	public String getStar() {
		return star;
	}
	public String getSupportCount() {
		return supportCount;
	}
	public String getUsermark() {
		return usermark;
	}
	public String getUsername() {
		return username;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setBg(String bg) {
		this.bg = bg;
	}
	public void setBiaoqian(String biaoqian) {
		this.biaoqian = biaoqian;
	}
	public void setBiaoqian2(String biaoqian2) {
		this.biaoqian2 = biaoqian2;
	}
	public void setBiaoqian3(String biaoqian3) {
		this.biaoqian3 = biaoqian3;
	}
	public void setBiaoqian4(String biaoqian4) {
		this.biaoqian4 = biaoqian4;
	}
	public void setBooks(NewBook[] books) {
		this.books = books;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
	}
	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
}
