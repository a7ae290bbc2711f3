/*
 * Wraps one page of NewBook search hits with bkcount, curpage and pageCount, all ints that default
 * to 0.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

public class SearchResult {
	/**
	 * The list passed to setBookList is stored itself and may be null; nothing ties its size to
	 * bkcount.
	 */
	private ArrayList<NewBook> bookList;
	private int bkcount;
	private int curpage;
	private int pageCount;

	public ArrayList<NewBook> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<NewBook> bookList) {
		this.bookList = bookList;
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

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
