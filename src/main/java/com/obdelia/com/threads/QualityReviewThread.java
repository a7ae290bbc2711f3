/*
 * Loads one page of review entries from one of three endpoints and delivers them to a Handler as
 * QualityReviewBean objects with paging numbers. When the request comes from the discover screen,
 * the whole response JSON is cached in the "replys" record of DiscoverTable: a refresh always
 * fetches and overwrites it, while an initial load prefers the cached copy. The constructor opens
 * the database on the caller's thread and run closes it, so every instance must be started exactly
 * once after it is built. The result is message 444 with the list, or 333 with a network error
 * text.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.beans.QualityReviewBean;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.db.DiscoverTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualityReviewThread extends Thread {
	private Handler handler;
	private Activity act;
	private String userId;
	private ArrayList<QualityReviewBean> list = new ArrayList<QualityReviewBean>();
	private int pageSize;
	private int page;
	private int type;// 标记从哪里发起请求的
	/**
	 * These public constants are not what run compares against; loadType is checked against
	 * DiscoverListThread's IS_REFRESH and IS_INIT.
	 */
	public static int IS_REFRESH = 6;
	public static int IS_INIT = 7;
	private boolean isFromDiscover;// 标记从发现界面调过来

	private DiscoverTable sTable;// 存储发现书评好文界面的数据库表
	private DBAdapter dbAdapter;
	private int loadType;// 标记下拉刷新还是初始化

	public QualityReviewThread(Activity act, String userId, Handler handler,
			int page, int pageSize, int type, int loadType,
			boolean isFromDiscover) {
		super();
		this.type = type;
		this.act = act;
		this.userId = userId;
		this.pageSize = pageSize;
		this.handler = handler;
		this.page = page;
		this.isFromDiscover = isFromDiscover;
		this.loadType = loadType;
		
		// Opened here and closed in run, so an instance that is built but never started leaves the
		// adapter open.
		dbAdapter = new DBAdapter(act);
		dbAdapter.open();
		sTable = new DiscoverTable(act, dbAdapter.getDB());

	}

	@Override
	public void run() {
		JSONObject json = null;
		String url = null;

		// type picks the endpoint: 1 and 2 query by userid, 3 queries by authorid. Any other value
		// leaves url null.
		if (type == 1) {
			url = "http://app.novel-site.example/" + "store-goods_shuping?userid=" + userId
					+ "&page=" + page + "&pageSize=" + pageSize
					+ CommonUtils.getPublicArgs(act);

		} else if (type == 2) {
			url = "http://app.novel-site.example/" + "store-book_commend_one?userid=" + userId
					+ "&page=" + page + "&pageSize=" + pageSize
					+ CommonUtils.getPublicArgs(act);

		} else if (type == 3) {
			url = "http://app.novel-site.example/" + "store-my_shuping?authorid=" + userId
					+ "&page=" + page + "&pageSize=" + pageSize
					+ CommonUtils.getPublicArgs(act);
		}

		// 从discover过来的才去缓存数据
		if (isFromDiscover) {
			if (loadType == DiscoverListThread.IS_REFRESH) {
				json = HttpImpl.ParseJson(url,
						"gb2312");
				// 下拉刷新时数据库中先查询，如有则更新，如无就新建
				if (json != null) {
					// Upsert on the single "replys" key: an existing non-empty record is replaced,
					// otherwise a new one is inserted, so only the latest refreshed page is kept.
					if (!TextUtils.isEmpty(sTable.selectRecord("replys"))) {
						sTable.updateRecord("replys", json.toString());
					} else {
						sTable.insert("replys", json.toString());
					}
				}
			} else if (loadType == DiscoverListThread.IS_INIT) {

				try {
					if (!TextUtils
							.isEmpty(sTable.selectRecord("replys"))) {
						// A cached record is trusted as-is on initial load, so the network is not
						// contacted until a refresh happens.
						json = new JSONObject(
								sTable.selectRecord("replys"));
					} else {
						// 没有就去查网络
						json = HttpImpl.ParseJson(url,
								"gb2312");
						// Any exception in this block is swallowed, leaving json as whatever was
						// set before the failure, possibly null, which then takes the
						// network-error path.
						sTable.insert("replys", json.toString());
					}
				} catch (Exception e) {
				}

			}else{
				json = HttpImpl
						.ParseJson(url, "gb2312");
			}
		} else {
			json = HttpImpl.ParseJson(url, "gb2312");
		}
		// Closed before parsing so the database is released as soon as the cache work is finished.
		dbAdapter.close();

		if (json != null) {
			String code;
			int page_count = 0;
			int thePage = 0;
			try {
				code = json.getString("code");					
				// Empty paging fields become 0; for example page "2" and page_count "5" end up as
				// arg1 2 and arg2 5 on the message.
				page_count = !TextUtils.isEmpty(json.optString("page_count")) ? Integer
						.parseInt(json.optString("page_count")) : 0;
				
				thePage = !TextUtils.isEmpty(json.optString("page")) ? Integer
						.parseInt(json.optString("page")) : 0;
				
				JSONArray array = json.getJSONArray("list");					

				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					QualityReviewBean bean = new QualityReviewBean();
					bean.setAuthor(jsonObject.optString("author"));
					bean.setBookname(jsonObject.optString("book_title"));
					bean.setContent(jsonObject.optString("message"));
					bean.setDragCount(jsonObject.optString("up"));// 赞
					bean.setLogo(jsonObject.optString("logo"));
					bean.setSex(jsonObject.optString("sex"));
					bean.setShareCount(jsonObject.optString("share_count"));
					bean.setSmsCount(jsonObject.optString("comment_count"));
					bean.setTime(jsonObject.optString("dateline"));
					bean.setUsername(jsonObject.optString("nickname"));
					bean.setAuthorId(jsonObject.optString("authorid"));
					bean.setPid(jsonObject.optString("pid"));
					bean.setTid(jsonObject.optString("tid"));
					bean.setArticleId(jsonObject.optString("articleid"));
					bean.setBookcover(jsonObject.optString("coverimg"));
					// Unlike the optString reads, getString throws when userid is missing, which
					// aborts the whole list and sends no message.
					bean.setUserid(jsonObject.getString("userid"));
					bean.setUsermark(jsonObject.optString("v"));
					list.add(bean);
				}
				if ("1".equals(code)) {
					Message msg = Message.obtain();
					msg.what = 444;
					msg.obj = list;
					msg.arg1 = thePage;
					// The receiver gets the current page and the total page count together, which
					// lets it decide whether more pages remain.
					msg.arg2 = page_count;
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
		super.run();
	}
}
