/*
 * Holds four strings, PARTNER, SELLER, RSA_ALIPAY_PUBLIC and RSA_PRIVATE, which are set and
 * returned as given with no format check or encoding.
 */
package com.obdelia.com.beans;

public class Parter {
	private String PARTNER;
	private String SELLER;
	private String RSA_ALIPAY_PUBLIC;
	/**
	 * RSA_PRIVATE is returned by a public getter to any holder of the object; the bean never
	 * parses it as a key.
	 */
	private String RSA_PRIVATE;

	public String getPARTNER() {
		return PARTNER;
	}

	public void setPARTNER(String PARTNER) {
		this.PARTNER = PARTNER;
	}

	public String getSELLER() {
		return SELLER;
	}

	public void setSELLER(String SELLER) {
		this.SELLER = SELLER;
	}

	public String getRSA_ALIPAY_PUBLIC() {
		return RSA_ALIPAY_PUBLIC;
	}

	public void setRSA_ALIPAY_PUBLIC(String RSA_ALIPAY_PUBLIC) {
		this.RSA_ALIPAY_PUBLIC = RSA_ALIPAY_PUBLIC;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public void setRSA_PRIVATE(String RSA_PRIVATE) {
		this.RSA_PRIVATE = RSA_PRIVATE;
	}
}
