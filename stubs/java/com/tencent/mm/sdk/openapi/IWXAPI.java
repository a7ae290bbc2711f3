// Stand-in for the WeChat SDK's IWXAPI: sends requests to WeChat and reads its answers from intents.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Declares only handleIntent and sendReq; the real interface also has registerApp,
 * isWXAppInstalled and more.
 */
public interface IWXAPI {
	/** Passes the answer an intent from WeChat carries to the handler; false if it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
