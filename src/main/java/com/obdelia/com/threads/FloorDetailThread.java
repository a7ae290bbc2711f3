/*
 * Fetches one floor of a post on a background thread, turns each entry of the reply's list into a
 * DiscoverBean and hands the list to the Handler. A null reply becomes message 333 with the
 * network error text. Any other reply, even one whose code is not "1", becomes message 888.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 楼层详情：what 888，obj为ArrayList<DiscoverBean>，楼层存在时恰有一项，被删除时为空。
 * time保留原始时间戳数字。
 */
public class FloorDetailThread extends Thread {
	private Activity act;
	private Handler handler;
	private String id;
	private String host;
	private String userid;

	public FloorDetailThread(Activity act, Handler handler, String id, String host, String userid) {
		this.act = act;
		this.handler = handler;
		this.id = id;
		this.host = host;
		this.userid = userid;
	}

	@Override
	public void run() {
		JSONObject json = HttpImpl.ParseJson("http://app.bookapi.example/posts-floor_detail?id=" + id
				+ "&appid=1" + CommonUtils.getPublicArgs(act), "gb2312");
		Message msg = Message.obtain();
		if (json == null) {
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);
			return;
		}
		ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();
		// When code is not "1" the array stays null, the loop never runs, and the handler gets an
		// empty list rather than an error.
		JSONArray array = "1".equals(json.optString("code")) ? json.optJSONArray("list") : null;
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			DiscoverBean bean = new DiscoverBean();
			bean.setId(jo.optString("id"));
			bean.setPostdId(jo.optString("postsId"));
			// A missing user id or nickname falls back to the values given to the constructor, so
			// the bean still names the floor's owner.
			bean.setUserid(jo.optString("userid", userid));
			bean.setUsername(jo.optString("nickname", host));
			bean.setUserlogo(jo.optString("logo"));
			bean.setGender(jo.optString("sex"));
			bean.setTitle(jo.optString("title"));
			bean.setContent(jo.optString("text"));
			bean.setTime(digits(jo.optString("time")));
			bean.setDragCount(digits(jo.optString("zanCount")));
			bean.setRepCount(digits(jo.optString("repCount")));
			bean.setOrderNum(digits(jo.optString("orderNum")));
			bean.setMainImage(jo.optString("image"));
			bean.setUsermark(jo.optString("v"));
			list.add(bean);
		}
		msg.what = 888;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	/**
	 * Turns an empty or absent value into "0", because optString returns "" for a missing key;
	 * e.g. no zanCount gives "0" instead of "".
	 */
	private static String digits(String s) {
		return TextUtils.isEmpty(s) ? "0" : s;
	}
}
