// Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	/** False when the request lacks what WeChat needs to act on it. */
	public abstract boolean checkArgs();
}
