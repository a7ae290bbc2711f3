/*
 * Runs on a background thread to ask the server to delete the conversation between the logged-in
 * user and another user, then reports the outcome to a Handler. The request URL is built from path
 * and args. A subclass can overwrite both in its constructor before start(), so one run() serves
 * more than one delete endpoint.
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
 * 删除与某用户的会话(msg-delete_information)：发 666，obj 为 "1"(成功)/"0"(失败)。取不到时发 333。
 * DeleteUserNotifyThread 换用自己的路径和参数。
 */
public class DeleteUserInformationThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid;
	/**
	 * Protected so a subclass constructor can overwrite both after this constructor has filled
	 * them; run() reads them only once the thread starts.
	 */
	protected String path = "msg-delete_information", args;

	public DeleteUserInformationThread(Activity act, Handler handler, String uid, String appid, String touserid) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.args = "&appid=" + appid + "&fromUser=" + touserid;
	}

	@Override
	public void run() {
		User user = BookApp.getLoginUser();
		if (uid == null || user == null) {
			return;
		}
		JSONObject obj = HttpImpl.ParseJson("http://app.bookapi.example/" + path + "?toUser=" + uid
				+ "&token=" + user.getToken() + args + CommonUtils.getPublicArgs(act), "gb2312");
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
