/*
 * Holds alipay and sms as two independent strings, each null until its setter is called.
 */
package com.obdelia.com.beans;

public class RechargeChannelBean {
	private String alipay;
	private String sms;

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}
}
