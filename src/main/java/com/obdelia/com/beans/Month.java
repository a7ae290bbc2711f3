/*
 * Holds a code, a month_status string and a Date; setDate stores the caller's Date object itself,
 * so later changes to that object show through getDate.
 */
package com.obdelia.com.beans;

import java.util.Date;

public class Month {
	private String code;
	private String month_status;
	private Date date;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMonth_status() {
		return month_status;
	}

	public void setMonth_status(String month_status) {
		this.month_status = month_status;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
