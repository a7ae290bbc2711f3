/*
 * Asks the server, on a background thread, to block another user for the logged-in user, and
 * reports the result to a Handler. Nothing is sent when uid is null or nobody is logged in.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

/**
 * 屏蔽聊天对象(msg-shield_user)，此后不再收他的私信：发 888，obj 为 "1"(成功)/"0"(失败)。取不到时发 333。
 */
public class ShielduserThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid, touserid;

	public ShielduserThread(Activity act, Handler handler, String uid, String touserid) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.touserid = touserid;
	}

	@Override
	public void run() {
		User user = BookApp.getLoginUser();
		if (uid == null || user == null) {
			return;
		}
		JSONObject obj = HttpImpl.ParseJson("http://app.bookapi.example/msg-shield_user?toUser=" + uid
				+ "&token=" + user.getToken() + "&fromUser=" + touserid + CommonUtils.getPublicArgs(act), "gb2312");
		Message msg = Message.obtain();
		if (obj == null) {
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
		} else {
			msg.what = 888;
			// Any parsed reply whose code is not "1" counts as failure; only a null reply, where
			// no response could be parsed, gives 333.
			msg.obj = "1".equals(obj.optString("code")) ? "1" : "0";
		}
		handler.sendMessage(msg);
	}
}
