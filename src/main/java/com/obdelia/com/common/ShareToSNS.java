/*
 * Builds a webpage share request for the WeChat SDK. shareWeixin and shareDiscover both feed send,
 * which first records the kind of share in Constants flags and then hands the request to the SDK.
 * The code argument decides both the flags and the target scene.
 */
package com.obdelia.com.common;

import android.os.Handler;
import android.os.Message;

import com.obdelia.com.youmi.activitys.ShareBottomActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享到微信朋友圈/好友。code: 3 书(朋友圈) 4 书(好友) 5 红包(朋友圈) 6 红包(好友) 7 帖子(朋友圈) 8 帖子(好友)。
 * 微信的应答由 wxapi.WXEntryActivity 按 Constants 的分享标记处理; 请求发不出去时 handler 收到 arg1=2(分享失败)。
 */
public class ShareToSNS {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int MSG_ACTION_CCALLBACK = 2;
	private ShareBottomActivity act;
	private String aid;
	private Handler handler;

	public ShareToSNS(ShareBottomActivity act, String aid, Handler handler) {
		this.act = act;
		this.aid = aid;
		this.handler = handler;
	}

	/** 分享书(3/4)或红包(5/6), 标题、内容和封面取自分享面板 */
	public void shareWeixin(int code) {
		// Reads act.title and act.message at call time, so the panel must have set them before
		// this call. aid is appended to the link as given.
		send(act.title, act.message, "http://share.example/book-share_page?articleid=" + aid + "&share_source=1", code);
	}

	/** 分享帖子(7/8) */
	public void shareDiscover(String title, String text, String url, String imageUrl, int code) {
		send(title, text, url, code);
	}

	private void send(String title, String text, String url, int code) {
		// The flags are set before sending, so they are already in place when the response is
		// handled, and every share overwrites the previous share's flags.
		Constants.isWechatShare = true;
		// Codes 3, 5 and 7 pick the timeline; every other value, including 4, 6, 8 or an unlisted
		// one, goes to a chat session. For example, code 6 sets isShareTimeline false,
		// isShareFromHotBag true and isShareFromDiscover false.
		Constants.isShareTimeline = code == 3 || code == 5 || code == 7;
		Constants.isShareFromHotBag = code == 5 || code == 6;
		Constants.isShareFromDiscover = code == 7 || code == 8;
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current milliseconds gives each request its own transaction string, such
		// as "webpage" followed by the time value.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = Constants.isShareTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// A new API object is created for each share, using the activity as its context.
		IWXAPI api = WXAPIFactory.createWXAPI(act, APP_ID, false);
		// When sendReq returns false, the handler gets what 2 with arg1 2 and the share code in
		// arg2. When it returns true, no message is sent from here.
		if (!api.sendReq(req)) {
			Message m = handler.obtainMessage(MSG_ACTION_CCALLBACK);
			m.arg1 = 2;
			m.arg2 = code;
			handler.sendMessage(m);
		}
	}
}
