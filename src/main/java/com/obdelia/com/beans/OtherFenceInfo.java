/*
 * Describes one related fence entry by article id and title, with int fence_num, price and is_buy
 * that default to 0 when absent.
 */
package com.obdelia.com.beans;

public class OtherFenceInfo {
	private String fence_articleid;
	private String fence_title;
	private int fence_num;
	/**
	 * price is an int, unlike the String fence_price in Shubenxinxiye, so it needs no parsing but
	 * cannot hold a fractional value.
	 */
	private int price;
	private int is_buy;

	public String getFence_articleid() {
		return fence_articleid;
	}

	public void setFence_articleid(String fence_articleid) {
		this.fence_articleid = fence_articleid;
	}

	public String getFence_title() {
		return fence_title;
	}

	public void setFence_title(String fence_title) {
		this.fence_title = fence_title;
	}

	public int getFence_num() {
		return fence_num;
	}

	public void setFence_num(int fence_num) {
		this.fence_num = fence_num;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getIs_buy() {
		return is_buy;
	}

	public void setIs_buy(int is_buy) {
		this.is_buy = is_buy;
	}
}
