/*
 * Loads one page of notices for the logged-in user on a background thread and sends them to the
 * Handler as NotifyBeans, with the total page count in arg1. A null reply gives 333 with the
 * network error text. A missing uid or login, or a reply whose code is not "1", sends nothing.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.NotifyBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知列表的一页(msg-notify_list)：发 444，obj 为 ArrayList<NotifyBean>，arg1 为总页数。取不到时发 333。
 */
public class UserNotifyThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid;
	private int page, size;

	public UserNotifyThread(Activity act, Handler handler, String uid, int page, int size) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.page = page;
		this.size = size;
	}

	@Override
	public void run() {
		User user = BookApp.getLoginUser();
		if (uid == null || user == null) {
			return;
		}
		JSONObject obj = HttpImpl.ParseJson("http://app.bookapi.example/msg-notify_list?toUser=" + uid
				+ "&token=" + user.getToken() + "&page=" + page + "&pageSize=" + size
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
		ArrayList<NotifyBean> list = new ArrayList<NotifyBean>();
		JSONArray array = obj.optJSONArray("list");
		// The array may be missing, in which case the list sent is empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			NotifyBean bean = new NotifyBean();
			bean.setId(jo.optString("id"));
			bean.setApp_id(jo.optString("app_id"));
			bean.setType(jo.optString("type"));
			bean.setUserid(jo.optString("userid"));
			bean.setName(jo.optString("name"));
			bean.setLogo(jo.optString("logo"));
			bean.setUsermark(jo.optString("v"));
			bean.setBookid(jo.optString("bookid"));
			bean.setPostid(jo.optString("postid"));
			list.add(bean);
		}
		msg.what = 444;
		msg.obj = list;
		// Defaults to 0 when page_count is absent, so a caller comparing its page number against
		// arg1 sees no further pages.
		msg.arg1 = obj.optInt("page_count", 0);
		handler.sendMessage(msg);
	}
}
