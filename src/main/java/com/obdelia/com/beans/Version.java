/*
 * Four String fields with getters and setters. versionCode is a String here, while
 * PhoneInfo.getCurrentVersion returns an int and Util.getVersionCode returns that int as decimal
 * text. Any comparison must parse one side first, because comparing as text puts "10" before "9".
 */
package com.obdelia.com.beans;

public class Version {
	private String versionCode;
	private String subver;
	private String appname;
	private String appurl;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getSubver() {
		return subver;
	}

	public void setSubver(String subver) {
		this.subver = subver;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
}
