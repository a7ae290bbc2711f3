/*
 * Holds a sort id and title pair as two mutable strings, both null until their setters run.
 */
package com.obdelia.com.beans;

public class BookType {
	private String sortId;
	private String title;

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
