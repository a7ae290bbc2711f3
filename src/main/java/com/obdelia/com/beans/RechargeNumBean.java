/*
 * Holds five amount fields, two through twenty, each a string that is set and returned unchanged.
 */
package com.obdelia.com.beans;

// "0" means that amount is closed.
public class RechargeNumBean {
	/**
	 * Test each field with "0".equals(getTwo()) rather than getTwo().equals("0"), because an unset
	 * field is null and the second form throws.
	 */
	private String two;
	private String six;
	private String ten;
	private String sixteen;
	private String twenty;

	public String getTwo() {
		return two;
	}

	public void setTwo(String two) {
		this.two = two;
	}

	public String getSix() {
		return six;
	}

	public void setSix(String six) {
		this.six = six;
	}

	public String getTen() {
		return ten;
	}

	public void setTen(String ten) {
		this.ten = ten;
	}

	public String getSixteen() {
		return sixteen;
	}

	public void setSixteen(String sixteen) {
		this.sixteen = sixteen;
	}

	public String getTwenty() {
		return twenty;
	}

	public void setTwenty(String twenty) {
		this.twenty = twenty;
	}
}
