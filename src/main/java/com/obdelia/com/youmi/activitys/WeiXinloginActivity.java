/*
 * Sends a WeChat authorization request for login; it is a plain helper, not an activity. show
 * first marks the next WeChat response as a login rather than a share. It then sends an AuthReq
 * with timestamped state and transaction fields. When the send succeeds, it passes those request
 * fields to the OnLoginListener under the Wechat platform name.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.widget.Toast;

import com.obdelia.com.common.Constants;
import com.obdelia.com.listener.OnLoginListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信登录(不是界面): 向微信发授权请求, 微信接受后把授权信息交给 OnLoginListener。
 * 微信的应答由 wxapi.WXEntryActivity 接收。
 */
public class WeiXinloginActivity {

	public static final String PLATFORM = "Wechat";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private OnLoginListener listener;

	/** 微信授权请求 */
	private static class AuthReq extends BaseReq {
		String scope = "snsapi_userinfo";
		String state;

		@Override
		public boolean checkArgs() {
			// The request counts as valid only when scope and state are both set; show always
			// fills state before sending.
			return scope != null && state != null;
		}
	}

	public void setOnLoginListener(OnLoginListener listener) {
		this.listener = listener;
	}

	public void show(Activity activity) {
		// WXEntryActivity 按授权(而非分享)处理这次应答
		Constants.isWechatShare = false;
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		AuthReq req = new AuthReq();
		req.state = "login_" + System.currentTimeMillis();
		req.transaction = "auth" + System.currentTimeMillis();
		// When sendReq returns false, the listener is never called.
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "微信登录失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("scope", req.scope);
			res.put("state", req.state);
			res.put("transaction", req.transaction);
			listener.onSignin(PLATFORM, res);
		}
	}
}
