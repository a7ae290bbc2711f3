// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, with its error code.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	/**
	 * Fewer codes than the real ErrCode, which also has ERR_SENT_FAILED (-3) and ERR_UNSUPPORT
	 * (-5).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
