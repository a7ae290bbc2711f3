/*
 * Implementers hand out the book id through getAId and accept the finished share text through
 * setShareContent.
 */
package com.obdelia.com.common;

/**
 * 阅读页的分享内容: 书的id, 以及取到书名后设置的分享内容。
 */
public interface ReadBookShareListener {
	String getAId();

	void setShareContent(String content);
}
