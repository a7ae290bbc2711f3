/*
 * Pairs an image URL string with an int order, which defaults to 0 when never set.
 */
package com.obdelia.com.beans;

public class Image {
	private String imageURL;
	private int order;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
