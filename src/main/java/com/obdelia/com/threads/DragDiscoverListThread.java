/*
 * Requests one page of the event-get_assist_list entries for the target id on a background thread
 * and builds a BookFriendBean for each entry. When the code is "1", the list goes out as message
 * 222, with the count in arg1 and the page count in arg2. A null response sends message 333 with
 * the network error string. JSON errors are printed and send nothing.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragDiscoverListThread extends Thread {

	private Activity act;
	private Handler handler;
	private ArrayList<BookFriendBean> list = new ArrayList<BookFriendBean>();
	private int page;
	private int size;
	private String id;

	/**
	 * Note the argument order: id comes before handler.
	 */
	public DragDiscoverListThread(Activity act, String id, Handler handler,
			int page, int size) {
		super();
		this.act = act;
		this.id = id;
		this.handler = handler;
		this.page = page;
		this.size = size;
	}

	@Override
	public void run() {

		JSONObject jsonObject = HttpImpl.ParseJson("http://app.bookfriends.example/"
				+ "event-get_assist_list?&to=" + id + "&appid=2&page=" + page
				+ "&pageSize=" + size + CommonUtils.getPublicArgs(act),
				"gb2312");
		if (jsonObject != null) {
			try {
				String code = jsonObject.getString("code");
				String count = jsonObject.optString("count");
				String pageCount = jsonObject.optString("page_count");
				// The count defaults to 0 when "count" is absent or empty and is passed as arg1.
				int c = 0;
				if (!TextUtils.isEmpty(count))
					c = Integer.parseInt(count);
				JSONArray array = jsonObject.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject2 = array.getJSONObject(i);
					BookFriendBean bookFriendBean = new BookFriendBean();
					bookFriendBean.setLogo(jsonObject2.optString("logo"));
					bookFriendBean.setText(jsonObject.optString("text"));
					bookFriendBean.setCount(jsonObject.getString("count"));
					bookFriendBean.setUserId(jsonObject2.optString("userid"));
					bookFriendBean.setSex(jsonObject2.optString("sex"));
					bookFriendBean.setTime(jsonObject2.optString("time"));
					bookFriendBean.setUsername(jsonObject2.optString("nickname"));
					list.add(bookFriendBean);
				}
				if ((code.equals("1"))) {
					Message msg = Message.obtain();
					msg.what = 222;
					msg.obj = list;
					msg.arg1 = c;
					// arg2 stays 0 when page_count is empty, because Message.obtain returns a
					// cleared message.
					if (!TextUtils.isEmpty(pageCount))
						msg.arg2 = Integer.parseInt(pageCount);
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message msg = Message.obtain();
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);
		}

		// Thread.run does nothing here, because no Runnable was passed to the constructor.
		super.run();
	}

}
