// Stand-in for Tencent QQ connect's QQToken: the app id and the signed-in user's openid and access token.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private String openId, accessToken;
	private long expiresAt;

	/**
	 * Package-private here, unlike the real QQToken's public constructor and setters.
	 */
	QQToken(String appId) {
		this.appId = appId;
	}

	void set(String openId, String accessToken, long expiresAt) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.expiresAt = expiresAt;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isSessionValid() {
		return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
