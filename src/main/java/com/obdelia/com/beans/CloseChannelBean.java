/*
 * Holds eight String values, one per named channel, which are set and read through plain getters
 * and setters with no validation or defaults, so any field left unset reads as null.
 */
package com.obdelia.com.beans;

public class CloseChannelBean {
	private String alipay;
	private String ydmm;
	private String liantong;
	private String tianyi;
	private String wechat;
	private String wangyin;
	private String yijie;
	private String rdo;
	public String getAlipay() {
		return alipay;
	}
	public String getLiantong() {
		return liantong;
	}
	public String getRdo() {
		return rdo;
	}
	public String getTianyi() {
		return tianyi;
	}
	public String getWangyin() {
		return wangyin;
	}
	public String getWechat() {
		return wechat;
	}
	public String getYdmm() {
		return ydmm;
	}
	public String getYijie() {
		return yijie;
	}
	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}
	public void setLiantong(String liantong) {
		this.liantong = liantong;
	}
	public void setRdo(String rdo) {
		this.rdo = rdo;
	}
	public void setTianyi(String tianyi) {
		this.tianyi = tianyi;
	}
	public void setWangyin(String wangyin) {
		this.wangyin = wangyin;
	}
	public void setWechat(String wechat) {
		this.wechat = wechat;
	}
	public void setYdmm(String ydmm) {
		this.ydmm = ydmm;
	}
	public void setYijie(String yijie) {
		this.yijie = yijie;
	}
	/**
	 * Prints every field in declaration order, which differs from the alphabetical order of the
	 * accessors above; unset fields appear as null.
	 */
	@Override
	public String toString() {
		return "CloseChannelBean [alipay=" + alipay + ", ydmm=" + ydmm
				+ ", liantong=" + liantong + ", tianyi=" + tianyi + ", wechat="
				+ wechat + ", wangyin=" + wangyin + ", yijie=" + yijie
				+ ", rdo=" + rdo + "]";
	}
	
	
}
