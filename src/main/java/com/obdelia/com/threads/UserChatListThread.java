/*
 * Loads the chat history between uid and another user on a background thread and sends it to the
 * Handler as ChatMsgEntity objects. A null reply gives 333. A reply whose code is not "1" sends
 * nothing, and neither does a missing uid or login.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.ChatMsgEntity;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与对方的聊天记录(msg-chat_list，type 1 小纸条 / 2 消息)：发 444，obj 为 List<ChatMsgEntity>，arg1 为轮询新消息的间隔(秒，至少 1)。取不到时发 333。
 */
public class UserChatListThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid, touserid;
	private int type;

	public UserChatListThread(Activity act, Handler handler, String uid, String touserid, int type) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.touserid = touserid;
		this.type = type;
	}

	@Override
	public void run() {
		User user = BookApp.getLoginUser();
		if (uid == null || user == null) {
			return;
		}
		JSONObject obj = HttpImpl.ParseJson("http://app.bookapi.example/msg-chat_list?toUser=" + uid
				+ "&token=" + user.getToken() + "&fromUser=" + touserid + "&type=" + type
				+ CommonUtils.getPublicArgs(act), "gb2312");
		Message msg = Message.obtain();
		if (obj == null) {
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);
			return;
		}
		if (!"1".equals(obj.optString("code"))) {
			return;
		}
		ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		JSONArray array = obj.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(jo.optString("time"));
			entity.setLogo(jo.optString("logo"));
			entity.setMessage(jo.optString("text"));
			entity.setName(jo.optString("nickname"));
			// touserid takes each message's sender and userid its receiver, the reverse of what
			// the JSON key names suggest.
			entity.setTouserid(jo.optString("fromUser"));
			entity.setUserid(jo.optString("toUser"));
			// A message counts as from the other side when its sender is not uid; uid cannot be
			// null here because of the check at the top of run().
			entity.setFromOther(!uid.equals(jo.optString("fromUser")));
			list.add(entity);
		}
		msg.what = 444;
		msg.obj = list;
		// A missing interval defaults to 1, and zero or negative values are raised to 1; e.g. 0
		// gives 1 while 5 stays 5.
		msg.arg1 = Math.max(1, obj.optInt("interval", 1));
		handler.sendMessage(msg);
	}
}
