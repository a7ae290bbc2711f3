/*
 * Mutable holder for version data with bare getters and setters. The arrays are stored and
 * returned as given, so a change through one reference shows through the other.
 */
package com.obdelia.com.beans;

public class Banbenxinxi {
	private String version;
	private String appurl;
	private String updatetime;
	private int versionCode;
	/**
	 * Null until set; callers must check before iterating.
	 */
	private String[] features;
	private int[] wrongversion;
	private boolean isforce;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String[] getFeatures() {
		return features;
	}

	public void setFeatures(String[] features) {
		this.features = features;
	}

	public int[] getWrongversion() {
		return wrongversion;
	}

	public void setWrongversion(int[] wrongversion) {
		this.wrongversion = wrongversion;
	}

	/**
	 * The getter name follows the JavaBean is-prefix rule for a boolean field named isforce.
	 */
	public boolean isIsforce() {
		return isforce;
	}

	public void setIsforce(boolean isforce) {
		this.isforce = isforce;
	}
}
