/*
 * Loads another user's profile page on a background thread. It sends a request with touserid and
 * the current token, then fills a FriendUserCenterBean with the like count, user info and up to
 * three books. When the code is "1", message 666 carries the bean to the handler. A null response
 * sends 333 with the network error string. A missing zan_num, user_info_list or list throws a
 * JSONException, which is printed, and no message is sent.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.FriendUserCenterBean;
import com.obdelia.com.beans.NewBook;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友个人中心界面
 * 
 */
public class FriendUserCenterThread extends Thread {

	private Activity act;
	private String userId;
	private Handler handler;
	private FriendUserCenterBean friendUserCenterBean = new FriendUserCenterBean();
	/**
	 * There are three fixed slots, and any slot without a book stays null. For example, two books
	 * leave books[2] null.
	 */
	private NewBook[] books = new NewBook[3];


	public FriendUserCenterThread(final Activity act, String userId,
			Handler handler) {
		super();
		this.act = act;
		this.userId = userId;
		this.handler = handler;
	}

	@Override
	public void run() {

		// With nobody logged in, the token is empty and the request is still made.
		String token = BookApp.getLoginUser() != null ? BookApp.getLoginUser().getToken() : "";
		JSONObject jsonObject = HttpImpl.ParseJson("http://app.bookfriends.example/"
				+ "user-other_main_page_info?touserid=" + userId + "&token="
				+ token + CommonUtils.getPublicArgs(act), "gb2312");
		if (jsonObject != null) {
			try {
				// The code is read first but checked only after the bean is filled, so a code
				// other than "1" discards the parsed data.
				String code = jsonObject.getString("code");
				friendUserCenterBean.setSupportCount(jsonObject
						.getString("zan_num"));
				JSONObject userInfo = jsonObject.getJSONObject("user_info_list");
				friendUserCenterBean.setAge(userInfo.optString("age"));
				friendUserCenterBean.setBiaoqian(userInfo.optString("mark"));
				friendUserCenterBean.setLogo(userInfo.optString("logo"));
				friendUserCenterBean.setSex(userInfo.optString("sex"));
				friendUserCenterBean.setSign(userInfo.optString("sign"));
				friendUserCenterBean.setStar(userInfo.optString("star"));
				friendUserCenterBean.setUsername(userInfo.optString("nickname"));
				friendUserCenterBean.setBg(userInfo.optString("bg_icon"));
				friendUserCenterBean.setUsermark(userInfo.optString("v"));
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					NewBook book = new NewBook();
					book.setArticleid(jsonObject2.optString("articleid"));
					book.setImgURL(jsonObject2.optString("coverimg"));
					book.setTitle(jsonObject2.optString("title"));
					books[i] = book;
				}
				// The bean keeps a reference to this same array rather than a copy.
				friendUserCenterBean.setBooks(books);
				if ((code.equals("1"))) {
					Message msg = Message.obtain();
					msg.what = 666;
					msg.obj = friendUserCenterBean;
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
