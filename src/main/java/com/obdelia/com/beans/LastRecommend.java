/*
 * Pairs one user's nickname, sex, id and logo with a list of RecommendBook entries, exposed
 * through plain accessors.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

public class LastRecommend {
	private String nickname;
	private String sex;
	private String userid;
	private String logo;
	private ArrayList<RecommendBook> rbList;
	public String getLogo() {
		return logo;
	}
	public String getNickname() {
		return nickname;
	}
	public ArrayList<RecommendBook> getRbList() {
		return rbList;
	}
	public String getSex() {
		return sex;
	}
	public String getUserid() {
		return userid;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setRbList(ArrayList<RecommendBook> rbList) {
		this.rbList = rbList;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * The list is printed through ArrayList.toString, so each entry's text comes from
	 * RecommendBook.toString; a null list prints as null.
	 */
	@Override
	public String toString() {
		return "LastRecommend [nickname=" + nickname + ", sex=" + sex
				+ ", userid=" + userid + ", logo=" + logo + ", rbList="
				+ rbList + "]";
	}
	
}
