/*
 * Wraps a page of OtherBook entries with code, page, maxPage and total as strings; the list passed
 * to the setter is kept, not copied.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

public class OtherBookInfo {
	private String code;
	/**
	 * page and maxPage are never compared, so page may exceed maxPage unless the caller checks
	 * after parsing both.
	 */
	private String page;
	private String maxPage;
	private String total;
	private ArrayList<OtherBook> allbookList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(String maxPage) {
		this.maxPage = maxPage;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<OtherBook> getAllbookList() {
		return allbookList;
	}

	public void setAllbookList(ArrayList<OtherBook> allbookList) {
		this.allbookList = allbookList;
	}
}
