/*
 * Wraps one page of NewBook entries with a book count and current page; setBklist keeps the
 * caller's list, so edits to it show through getBklist.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

public class NewBookList {
	private ArrayList<NewBook> bklist;
	private int bkcount;
	private int curpage;

	public ArrayList<NewBook> getBklist() {
		return bklist;
	}

	public void setBklist(ArrayList<NewBook> bklist) {
		this.bklist = bklist;
	}

	public int getBkcount() {
		return bkcount;
	}

	public void setBkcount(int bkcount) {
		this.bkcount = bkcount;
	}

	public int getCurpage() {
		return curpage;
	}

	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}
}
