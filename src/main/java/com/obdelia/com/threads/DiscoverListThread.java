/*
 * Loads one page of a discover article list on a background thread and posts it to the handler.
 * The type chooses the request. When isFromDiscover is set, hot and newest pages are cached in
 * DiscoverTable under "hottheme" and "newtest". Refresh loads write the network response to the
 * cache, while init loads read the cache and go to the network only when it is empty. The
 * constructor opens the database and run closes it, so each instance must be run exactly once.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.db.DiscoverTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门文章、我的文章、我收藏的文章、最新文章列表
 * 
 */
public class DiscoverListThread extends Thread {

	private Activity act;
	private Handler handler;
	private ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();
	private int page;
	private int size;
	private int type;// 文章类型，取值见 HOT_ARTICLE 等常量
	private String user;
	public static int HOT_ARTICLE = 1;
	public static int MY_ARTICLE = 2;
	public static int MY_CLLLECTION_ARTICLE = 3;
	public static int LIVE_ARTICLE = 4;
	public static int NEWEST_ARTICLE = 5;
	private int loadType;// 加载类型：IS_REFRESH 刷新、IS_INIT 初始化（优先读本地缓存）
	public static int IS_REFRESH = 6;
	public static int IS_INIT = 7;
	/**
	 * Only when true are the cache paths used; otherwise every load goes to the network.
	 */
	private boolean isFromDiscover;
	/**
	 * Taken from "page_count" and sent as arg1; it stays 0 when that field is absent or empty.
	 */
	private int pageCount;
	private DiscoverTable sTable;
	private DBAdapter dbAdapter;

	/**
	 * Here user comes from the logged-in user and is null when nobody is logged in. The database
	 * is opened now and closed only at the end of run.
	 */
	public DiscoverListThread(Activity act, Handler handler, int page,
			int size, int type, int loadType, boolean isFromDiscover) {
		super();
		this.act = act;
		this.handler = handler;
		this.page = page;
		this.size = size;
		this.type = type;
		this.loadType = loadType;
		this.isFromDiscover = isFromDiscover;
		dbAdapter = new DBAdapter(act);
		dbAdapter.open();
		sTable = new DiscoverTable(act, dbAdapter.getDB());
		if (BookApp.getLoginUser() != null) {
			user = BookApp.getLoginUser().getUid();
		}
	}

	/**
	 * The explicit user is what MY_ARTICLE sends as its user parameter.
	 */
	public DiscoverListThread(Activity act, Handler handler, int page,
			int size, int type, String user, int loadType,
			boolean isFromDiscover) {
		super();
		this.act = act;
		this.handler = handler;
		this.page = page;
		this.size = size;
		this.type = type;
		this.user = user;
		this.isFromDiscover = isFromDiscover;
		this.loadType = loadType;
		dbAdapter = new DBAdapter(act);
		dbAdapter.open();
		sTable = new DiscoverTable(act, dbAdapter.getDB());
	}

	@Override
	public void run() {
		String url = null;
		JSONObject jsonObject = null;
		if (type == HOT_ARTICLE) {
			url = "http://app.bookfriends.example/" + "posts-hot_top?page=" + page
					+ "&pageSize=" + size + "&appid=1"
					+ CommonUtils.getPublicArgs(act);
		} else if (type == MY_ARTICLE) {
			url = "http://app.bookfriends.example/" + "posts-my_posts?page=" + page
					+ "&pageSize=" + size + "&appid=1&user=" + user
					+ CommonUtils.getPublicArgs(act);
		} else if (type == MY_CLLLECTION_ARTICLE) {
			// Collections always use the logged-in uid and override any passed user, so a login is
			// required for this type.
			user = BookApp.getLoginUser().getUid();
			url = "http://app.bookfriends.example/" + "posts-my_islove_posts?page=" + page
					+ "&pageSize=" + size + "&appid=3&from=" + user
					+ CommonUtils.getPublicArgs(act);
		} else if (type == LIVE_ARTICLE) {

		} else if (type == NEWEST_ARTICLE) {
			url = "http://app.bookfriends.example/" + "posts-top?page=" + page + "&pageSize="
					+ size + "&appid=1" + CommonUtils.getPublicArgs(act);
		}
		if (isFromDiscover) {
			if (loadType == IS_REFRESH) {
				jsonObject = HttpImpl.ParseJson(url, "gb2312");
				// 请求失败时不覆盖本地缓存
				if (jsonObject != null) {
					if (type == HOT_ARTICLE) {
						// Updates the row when a non-empty record already exists, otherwise
						// inserts one.
						if (!TextUtils.isEmpty(sTable.selectRecord("hottheme")))
							sTable.updateRecord("hottheme", jsonObject.toString());
						else
							sTable.insert("hottheme", jsonObject.toString());
					} else if (type == NEWEST_ARTICLE) {
						if (!TextUtils.isEmpty(sTable.selectRecord("newtest")))
							sTable.updateRecord("newtest", jsonObject.toString());
						else
							sTable.insert("newtest", jsonObject.toString());
					}
				}

			} else {
				// Init prefers the cache, so reopening the hot list parses the stored JSON without
				// a request. Any other loadType just requests. If the fallback request returns
				// null, toString throws into the catch, jsonObject stays null, and message 333 is
				// sent.
				if (loadType == IS_INIT) {
					try {
						if (type == HOT_ARTICLE) {
							if (!TextUtils.isEmpty(sTable
									.selectRecord("hottheme"))) {
								jsonObject = new JSONObject(sTable
										.selectRecord("hottheme"));
							} else {
								jsonObject = HttpImpl.ParseJson(url, "gb2312");
								sTable.insert("hottheme",
										jsonObject.toString());
							}
						} else if (type == NEWEST_ARTICLE) {
							if (!TextUtils
									.isEmpty(sTable.selectRecord("newtest"))) {
								jsonObject = new JSONObject(sTable
										.selectRecord("newtest"));
							} else {
								jsonObject = HttpImpl.ParseJson(url, "gb2312");
								sTable.insert("newtest", jsonObject.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					jsonObject = HttpImpl.ParseJson(url, "gb2312");
			}
		} else
			jsonObject = HttpImpl.ParseJson(url, "gb2312");
		// The database is needed only for the cache step, so it is closed before parsing, on every
		// path.
		dbAdapter.close();
		if (jsonObject != null) {
			try {
				String code = jsonObject.getString("code");
				String pageCount = jsonObject.optString("page_count");
				JSONArray array = jsonObject.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject2 = array.getJSONObject(i);
					DiscoverBean discoverBean = new DiscoverBean();
					discoverBean.setContent(jsonObject2.optString("text"));
					discoverBean.setDragCount(jsonObject2
							.optString("zancount"));
					discoverBean.setGender(jsonObject2.optString("sex"));
					// Time is parsed as a number and formatted by getTime; an empty time leaves it
					// unset.
					if (!TextUtils.isEmpty(jsonObject2.optString("time")))
						discoverBean.setTime(CommonUtils.getTime(Long
								.parseLong(jsonObject2.optString("time"))));
					discoverBean.setUserlogo(jsonObject2.optString("logo"));
					discoverBean.setTitle(jsonObject2.optString("title"));
					discoverBean.setId(jsonObject2.optString("id"));
					discoverBean.setPostdId(jsonObject2.optString("postsId"));
					discoverBean.setUserid(jsonObject2.optString("userid"));
					discoverBean.setUsername(jsonObject2.optString("nickname"));
					discoverBean.setNewImage(jsonObject2.optString("big_image"));
					discoverBean.setDescription(jsonObject2.optString(""));
					discoverBean.setLoveCount(jsonObject2
							.optString("islovecount"));
					discoverBean.setHostmax(jsonObject2.optString("hostmax"));
					discoverBean.setUsermark(jsonObject2.optString("v"));
					JSONArray images = jsonObject2.optJSONArray("image");
					if (images != null) {
						// At most three URLs are kept. For example, five images keep the first
						// three, and two images leave the third slot null.
						String[] image = new String[3];
						for (int j = 0; j < image.length && j < images.length(); j++) {
							image[j] = images.optString(j);
						}
						images = jsonObject2.optJSONArray("small_image");
						String[] smallImage = new String[3];
						// Small images are read only when "image" exists; a missing "small_image"
						// leaves all three slots null.
						for (int j = 0; images != null && j < smallImage.length && j < images.length(); j++) {
							smallImage[j] = images.optString(j);
						}
						discoverBean.setImage(image);
						discoverBean.setSmallImages(smallImage);
					}
					// Entries without a userid are parsed but dropped. The love flag set
					// afterwards still reaches listed beans, because the list holds the same
					// object.
					if (!TextUtils.isEmpty(discoverBean.getUserid()))
						list.add(discoverBean);
					String love = jsonObject2.optString("islove");

					if (love != null) {
						if ("1".equals(love))
							discoverBean.setLove(true);
						else
							discoverBean.setLove(false);
					}
				}
				if (!TextUtils.isEmpty(pageCount))
					this.pageCount = Integer.parseInt(pageCount);
				// Only code "1" sends message 999, with the list and the page count in arg1; other
				// codes send nothing.
				if ((code.equals("1"))) {
					Message msg = Message.obtain();
					msg.what = 999;
					msg.obj = list;
					msg.arg1 = this.pageCount;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null response gives message 333 carrying the network error string.
			Message msg = Message.obtain();
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);
		}

		super.run();
	}

}
