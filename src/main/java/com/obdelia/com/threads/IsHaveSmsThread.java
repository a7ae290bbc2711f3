/*
 * Polls the server on a background thread for unread private messages and notices. It sends
 * message 888 to the Handler only when the reply has code "1". Missing parameters, a null reply or
 * any other code send nothing, so the caller gets no message at all in those cases.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

/**
 * 是否有未读消息: what 888, obj "1"(有, arg1 = 未读私信+通知数, arg2 = 未读通知数) / "0"(无)
 */
public class IsHaveSmsThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid;

	public IsHaveSmsThread(Activity act, Handler handler, String uid) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
	}

	@Override
	public void run() {
		User user = BookApp.getLoginUser();
		if (TextUtils.isEmpty(uid) || user == null || act == null) {
			return;
		}
		JSONObject json = HttpImpl.ParseJson("http://app.bookclub.example/msg-is_have_sms?toUser=" + uid
				+ "&token=" + user.getToken() + CommonUtils.getPublicArgs(act), "gb2312");
		if (json == null || !"1".equals(json.optString("code"))) {
			return;
		}
		int count = toInt(json.optString("count"));
		int notice = toInt(json.optString("notice_count"));
		Message msg = Message.obtain();
		msg.what = 888;
		msg.obj = count + notice > 0 ? "1" : "0";
		msg.arg1 = count + notice;
		msg.arg2 = notice;
		handler.sendMessage(msg);
	}

	/**
	 * Returns 0 for a missing or non-numeric count, since optString gives "" and parseInt throws
	 * on it; e.g. count "3" with notice_count "" gives arg1 3 and arg2 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
