/*
 * Only constants; the private constructor prevents instances, and NetUtils.checkNet returns
 * exactly these three values.
 */
package com.obdelia.base.common;

/**
 * Network kinds returned by NetUtils.checkNet, as String constants (compared with equals or ==).
 */
public final class NetType {

	public static final String TYPE_NONE = "none";
	public static final String TYPE_WIFI = "wifi";
	public static final String TYPE_MOBILE = "mobile";

	private NetType() {
	}
}
