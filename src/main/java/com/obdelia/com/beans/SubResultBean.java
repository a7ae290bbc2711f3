/*
 * A holder for two Strings that is Serializable, which allows it to be put in an Intent or a
 * Bundle. JavaScript.subResult fills it with a code and info before handing it to a callback.
 */
package com.obdelia.com.beans;

import java.io.Serializable;

public class SubResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String info;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
