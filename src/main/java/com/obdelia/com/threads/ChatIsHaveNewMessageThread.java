/*
 * Fetches the chat history between two users on a background thread and turns each JSON entry into
 * a ChatMsgEntity. Each entry's sender decides which side of the conversation it is shown on. When
 * the server code is "1", the whole list goes to the handler as message 456. A null response or a
 * missing "list" array sends nothing.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.beans.ChatMsgEntity;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.ChatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网络获取与对方用户的聊天记录
 * **/

public class ChatIsHaveNewMessageThread extends Thread {
	/**
	 * The list is filled by a single run, since a Thread instance can only be started once.
	 */
	private ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	private Activity act;
	private Handler handler;
	private String Uid;
	private String touserid;

	public ChatIsHaveNewMessageThread(ChatActivity act, Handler handler,
			String uid, String touserid) {
		super();
		this.act = act;
		this.handler = handler;
		this.Uid = uid;
		this.touserid = touserid;

	}

	@Override
	public void run() {

		// A logged-in user is required here; with none, getLoginUser() is null and run throws
		// before any request is made.
		String token = BookApp.getLoginUser().getToken();
		// The request passes Uid as toUser and touserid as fromUser, and the response is decoded
		// as gb2312.
		JSONObject jsonObject = HttpImpl.ParseJson("http://app.bookfriends.example/"
				+ "msg-chat?toUser=" + Uid + "&token=" + token + "&fromUser="
				+ touserid + CommonUtils.getPublicArgs(act), "gb2312");
		if (jsonObject != null) {
			String code = jsonObject.optString("code");
			try {
				JSONArray array = jsonObject.getJSONArray("list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {

						JSONObject jsonObject2 = array.getJSONObject(i);
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setDate(jsonObject2.optString("time"));
						entity.setLogo(jsonObject2.optString("logo"));
						entity.setMessage(jsonObject2.optString("text"));
						entity.setName(jsonObject2.optString("nickname"));
						// The entity's touserid is the message's sender and its userid is the
						// recipient.
						entity.setTouserid(jsonObject2.optString("fromUser"));
						entity.setUserid(jsonObject2.optString("toUser"));

						String fromUser = jsonObject2.optString("fromUser");
						if (fromUser != null) {
							// optString gives "" for a missing field, so this branch always runs.
							// Entries sent by Uid are the user's own; any other sender, including
							// an empty one, counts as from the other user.
							if (Uid.equals(fromUser))
								entity.setFromOther(false);
							else
								entity.setFromOther(true);
						}
						list.add(entity);

					}
				}
				// Entries are parsed before the code is checked, so a code other than "1" discards
				// them and sends no message.
				if ("1".equals(code)) {
					Message msg = Message.obtain();
					msg.what = 456;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Thread.run does nothing here, because no Runnable was passed to the constructor.
		super.run();
	}
}
