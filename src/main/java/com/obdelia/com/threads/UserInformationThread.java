/*
 * Loads the logged-in user's conversation list on a background thread and sends it to the Handler
 * as InformationBeans. A missing uid or login sends nothing. A null reply gives 333 with the
 * network error text. A reply whose code is not "1" also sends nothing, so callers get no message
 * in that case.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表(msg-information_list)：发 444，obj 为 ArrayList<InformationBean>；昵称为"小纸条"的一行进入小纸条列表。取不到时发 333。
 */
public class UserInformationThread extends Thread {

	private Activity act;
	private Handler handler;
	private String uid;

	public UserInformationThread(Activity act, Handler handler, String uid) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
	}

	@Override
	public void run() {
		User user = BookApp.getLoginUser();
		if (uid == null || user == null) {
			return;
		}
		JSONObject obj = HttpImpl.ParseJson("http://app.bookapi.example/msg-information_list?toUser=" + uid
				+ "&token=" + user.getToken() + CommonUtils.getPublicArgs(act), "gb2312");
		// Obtained from the message pool before the checks so the same object serves both the
		// error path and the success path.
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
		ArrayList<InformationBean> list = new ArrayList<InformationBean>();
		JSONArray array = obj.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			InformationBean bean = new InformationBean();
			// Each field is copied as a string; missing keys become "", except count, which
			// becomes "0".
			bean.setAppid(jo.optString("appid"));
			bean.setUserid(jo.optString("userid"));
			bean.setNickname(jo.optString("nickname"));
			bean.setLogo(jo.optString("logo"));
			bean.setSex(jo.optString("sex"));
			bean.setMessage(jo.optString("message"));
			bean.setCount(jo.optString("count", "0"));
			bean.setUsermark(jo.optString("v"));
			list.add(bean);
		}
		msg.what = 444;
		msg.obj = list;
		handler.sendMessage(msg);
	}
}
