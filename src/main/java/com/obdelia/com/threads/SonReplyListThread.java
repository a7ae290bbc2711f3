/*
 * Fetches one page of replies to a floor on a background thread and sends them to the Handler as
 * DiscoverBeans. A null reply gives 333 with the network error text. Otherwise 999 is sent
 * whatever the reply's code, with the page count in arg2.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 楼层的回复列表：what 999，obj为一页ArrayList<DiscoverBean>，arg2为总页数；time保留原始时间戳。
 */
public class SonReplyListThread extends Thread {
	private Activity act;
	private Handler handler;
	private int page;
	private int size;
	private String id;

	public SonReplyListThread(Activity act, Handler handler, int page, int size, String id) {
		this.act = act;
		this.handler = handler;
		this.page = page;
		this.size = size;
		this.id = id;
	}

	@Override
	public void run() {
		JSONObject json = HttpImpl.ParseJson("http://app.bookapi.example/posts-son_reply_list?id=" + id
				+ "&appid=1&page=" + page + "&pageSize=" + size + CommonUtils.getPublicArgs(act), "gb2312");
		Message msg = Message.obtain();
		if (json == null) {
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);
			return;
		}
		ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();
		// There is no code check: a reply without a list gives an empty page, and optInt gives 0
		// pages when page_count is missing.
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			DiscoverBean bean = new DiscoverBean();
			bean.setId(jo.optString("id"));
			bean.setUserid(jo.optString("userid"));
			bean.setUsername(jo.optString("nickname"));
			bean.setContent(jo.optString("text"));
			// The time string is stored as sent, neither formatted nor defaulted, so a missing
			// time becomes "".
			bean.setTime(jo.optString("time"));
			list.add(bean);
		}
		msg.what = 999;
		msg.obj = list;
		msg.arg2 = json.optInt("page_count");
		handler.sendMessage(msg);
	}
}
