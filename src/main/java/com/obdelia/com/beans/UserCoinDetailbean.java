/*
 * Holds a code, three String values and an ArrayList of RecordContent entries, with getters and
 * setters only.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

public class UserCoinDetailbean {
	private String code;
	/**
	 * The counts are Strings. yuedubi_count here and yuedubi_count in UserCenterNewbean are
	 * separate copies with no link between them.
	 */
	private String yuedubi_count;
	private String zengbi_count;
	private String youxiaoqi;
	/**
	 * The list is null until set. The setter keeps the caller's list itself, so later edits to
	 * that list are visible through getRc.
	 */
	private ArrayList<RecordContent> rc;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getYuedubi_count() {
		return yuedubi_count;
	}

	public void setYuedubi_count(String yuedubi_count) {
		this.yuedubi_count = yuedubi_count;
	}

	public String getZengbi_count() {
		return zengbi_count;
	}

	public void setZengbi_count(String zengbi_count) {
		this.zengbi_count = zengbi_count;
	}

	public String getYouxiaoqi() {
		return youxiaoqi;
	}

	public void setYouxiaoqi(String youxiaoqi) {
		this.youxiaoqi = youxiaoqi;
	}

	public ArrayList<RecordContent> getRc() {
		return rc;
	}

	public void setRc(ArrayList<RecordContent> rc) {
		this.rc = rc;
	}
}
