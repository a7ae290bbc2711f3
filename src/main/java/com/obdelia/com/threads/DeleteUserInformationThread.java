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
 * 删除与某用户的会话(msg-delete_information)：发 666，obj 为 "1"(成功)/"0"(失败)。取不到时发 333。
 */
public class DeleteUserInformationThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid, appid, touserid;

	public DeleteUserInformationThread(Activity act, Handler handler, String uid, String appid, String touserid) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.appid = appid;
		this.touserid = touserid;
	}

	@Override
	public void run() {
		User user = BookApp.getUser_2();
		if (uid == null || user == null) {
			return;
		}
		JSONObject obj = HttpImpl.ParseJson("http://app.bookapi.example/msg-delete_information?toUser=" + uid
				+ "&token=" + user.getToken() + "&appid=" + appid + "&fromUser=" + touserid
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
