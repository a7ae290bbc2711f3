/*
 * Plain holder of a payment order's text fields with bare getters and setters. Because it is
 * Serializable, it can be put into an Intent or Bundle whole.
 */
package com.obdelia.com.beans;

import java.io.Serializable;

// Alipay order built by the server (alipay-alipay_pay), read through JsonUtils: field names are the JSON keys.
public class AliPayBean implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String msg;
	private String out_trade_no;
	private String subject;
	private String body;
	/**
	 * Kept as text like every other field, so an amount arrives exactly as the server wrote it.
	 */
	private String total_fee;
	private String notify_url;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
}
