/*
 * Mutable record of one bookshelf entry, with bare getters and setters and no validation. Every
 * text field is a String, counts and times included. finishFlag and is_fence are ints that start
 * at 0, and bookDrawable is null until a caller sets a loaded cover.
 */
package com.obdelia.com.beans;

import android.graphics.drawable.Drawable;

// A bookshelf book; imgFile is the cover URL or a local path, bookDrawable the loaded cover.
public class BFBook {
	private String articleid;
	private String title;
	private String author;
	/**
	 * Also text; sums or comparisons need parsing first.
	 */
	private String wordtotal;
	private String imagefname;
	private String imgFile;
	private String source;
	/**
	 * Stored as text, so any ordering by time must parse it first.
	 */
	private String last_text_time;
	private String totalviews;
	private String sortname;
	/**
	 * Starts at 0; what each value means is decided by the code that reads it.
	 */
	private int finishFlag;
	private int is_fence;
	/**
	 * Holds the Drawable object itself, so every holder of one BFBook shares the same cover
	 * instance.
	 */
	private Drawable bookDrawable;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getWordtotal() {
		return wordtotal;
	}

	public void setWordtotal(String wordtotal) {
		this.wordtotal = wordtotal;
	}

	public String getImagefname() {
		return imagefname;
	}

	public void setImagefname(String imagefname) {
		this.imagefname = imagefname;
	}

	public String getImgFile() {
		return imgFile;
	}

	public void setImgFile(String imgFile) {
		this.imgFile = imgFile;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLast_text_time() {
		return last_text_time;
	}

	public void setLast_text_time(String last_text_time) {
		this.last_text_time = last_text_time;
	}

	public String getTotalviews() {
		return totalviews;
	}

	public void setTotalviews(String totalviews) {
		this.totalviews = totalviews;
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

	public int getFinishFlag() {
		return finishFlag;
	}

	public void setFinishFlag(int finishFlag) {
		this.finishFlag = finishFlag;
	}

	public int getIs_fence() {
		return is_fence;
	}

	public void setIs_fence(int is_fence) {
		this.is_fence = is_fence;
	}

	public Drawable getBookDrawable() {
		return bookDrawable;
	}

	public void setBookDrawable(Drawable bookDrawable) {
		this.bookDrawable = bookDrawable;
	}
}
