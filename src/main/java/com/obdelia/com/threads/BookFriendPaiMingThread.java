/*
 * Fetches one book's reader ranking on its own thread and turns it into a list of BookFriendBean
 * posted to the handler. send is shared with AllBookFriendPaiMingThread. On failure it posts 333
 * with a text; otherwise it posts the given what code with the list in obj and the page count in
 * arg1.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一本书的书友排行(book-reader_rank)。type 1 取前三名，发 666；type 2 取第四名起的一页，发 777，arg1 为总页数。
 * 取不到时发 333，obj 为提示文字。
 */
public class BookFriendPaiMingThread extends Thread {

	private Activity act;
	private String articleId;
	private Handler handler;
	private int type, page, size;

	public BookFriendPaiMingThread(Activity act, String articleId, Handler handler, int type, int page, int size) {
		this.act = act;
		this.articleId = articleId;
		this.handler = handler;
		this.type = type;
		this.page = page;
		this.size = size;
	}

	@Override
	public void run() {
		JSONObject json = HttpImpl.ParseJson("http://app.bookapi.example/book-reader_rank?articleid=" + articleId
				+ "&type=" + type + "&page=" + page + "&size=" + size + CommonUtils.getPublicArgs(act), "gb2312");
		// type 1 is the top-three request, so it also gets podium padding; any other type posts
		// 777.
		send(act, handler, json, type == 1 ? 666 : 777, type == 1);
	}

	/** 解析排行的 list，page_count 放在 arg1；podium 为真时不足三人补空位，好让前三名的位子都有人。 */
	static void send(Activity act, Handler handler, JSONObject json, int what, boolean podium) {
		Message msg = Message.obtain();
		if (json == null || !"1".equals(json.optString("code"))) {
			msg.what = 333;
			// No reply shows the app's network error string; a refusal from the server shows the
			// server's own msg.
			msg.obj = json == null ? act.getResources().getString(R.string.network_err) : json.optString("msg");
			handler.sendMessage(msg);
			return;
		}
		ArrayList<BookFriendBean> list = new ArrayList<BookFriendBean>();
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			BookFriendBean bean = new BookFriendBean();
			bean.setUserId(jo.optString("userid"));
			bean.setUsername(jo.optString("nickname"));
			bean.setLogo(jo.optString("logo"));
			bean.setSex(jo.optString("sex"));
			bean.setUsermark(jo.optString("v"));
			// zan defaults to "0", so a real entry always has a count text.
			bean.setSupportCount(jo.optString("zan", "0"));
			list.add(bean);
		}
		// Example: a one-entry list on a podium request gets two blank beans and reaches size 3. A
		// list of three or more is left unchanged.
		while (podium && list.size() < 3) {
			BookFriendBean empty = new BookFriendBean();
			empty.setLogo("");
			empty.setUsername("");
			empty.setSupportCount("");
			list.add(empty);
		}
		msg.what = what;
		msg.obj = list;
		// optInt gives 0 when page_count is missing.
		msg.arg1 = json.optInt("page_count");
		handler.sendMessage(msg);
	}
}
