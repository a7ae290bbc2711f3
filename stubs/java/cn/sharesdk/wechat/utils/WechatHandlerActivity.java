// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat opens in the app. A start intent
// with EXTRA_REQUEST "get" or "show" (and EXTRA_EXT_INFO for app data) reaches the matching hook.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
	public static final String EXTRA_REQUEST = "wechat_request";
	public static final String EXTRA_EXT_INFO = "wechat_ext_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The request comes from plain intent extras here; the real activity receives WeChat's
		// requests through WeChat's own SDK.
		String request = intent == null ? null : intent.getStringExtra(EXTRA_REQUEST);
		if (request == null) return;
		String extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
		WXMediaMessage msg = new WXMediaMessage(extInfo == null ? null : new WXAppExtendObject(extInfo));
		if ("get".equals(request)) onGetMessageFromWXReq(msg);
		else if ("show".equals(request)) onShowMessageFromWXReq(msg);
	}

	/** WeChat asks the app for a message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat shows a message that came from the app. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
