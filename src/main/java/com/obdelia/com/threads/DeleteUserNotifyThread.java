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
 * 删除一条通知(msg-delete_notify)：发 666，obj 为 "1"(成功)/"0"(失败)。取不到时发 333。
 */
public class DeleteUserNotifyThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid, app_id, id;

	public DeleteUserNotifyThread(Activity act, Handler handler, String uid, String app_id, String id) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.app_id = app_id;
		this.id = id;
	}

	@Override
	public void run() {
		User user = BookApp.getUser_2();
		if (uid == null || user == null) {
			return;
		}
		JSONObject obj = HttpImpl.ParseJson("http://app.bookapi.example/msg-delete_notify?toUser=" + uid
				+ "&token=" + user.getToken() + "&app_id=" + app_id + "&id=" + id
				+ CommonUtils.getPublicArgs(act), "gb2312");
		Message msg = Message.obtain();
		if (obj == null) {
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
		} else {
			msg.what = 666;
			msg.obj = "1".equals(obj.optString("code")) ? "1" : "0";
		}
		handler.sendMessage(msg);
	}
}
