/*
 * Pairs three int counters (total_number, total_page_number and cur_page_number) with an ArrayList
 * of Shuping_maininfo entries. Nothing ties the counters to the list size, so they agree only if
 * whoever fills the object sets them consistently.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

public class Shupinginfo {
	private int total_number;
	private int total_page_number;
	private int cur_page_number;
	/**
	 * The list starts as null, not empty, so callers must check it before iterating. The setter
	 * keeps the caller's list object itself, so later changes to that list show through getSPlist.
	 */
	private ArrayList<Shuping_maininfo> SPlist;

	public int getTotal_number() {
		return total_number;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public int getTotal_page_number() {
		return total_page_number;
	}

	public void setTotal_page_number(int total_page_number) {
		this.total_page_number = total_page_number;
	}

	public int getCur_page_number() {
		return cur_page_number;
	}

	public void setCur_page_number(int cur_page_number) {
		this.cur_page_number = cur_page_number;
	}

	public ArrayList<Shuping_maininfo> getSPlist() {
		return SPlist;
	}

	public void setSPlist(ArrayList<Shuping_maininfo> SPlist) {
		this.SPlist = SPlist;
	}
}
