/*
 * Carries two strings, call and qq, that are set and read independently; neither is checked or
 * given a default.
 */
package com.obdelia.com.beans;

public class CallQQ {
	private String call;
	private String qq;

	public String getCall() {
		return call;
	}

	public void setCall(String call) {
		this.call = call;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
}
