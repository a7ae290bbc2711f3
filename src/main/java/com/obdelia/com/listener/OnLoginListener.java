package com.obdelia.com.listener;

import java.util.HashMap;

/**
 * 第三方登录结果的回调
 */
public interface OnLoginListener {

	/** platform: 平台名; res: 平台返回的授权信息. */
	boolean onSignin(String platform, HashMap<String, Object> res);
}
