/*
 * Checks, off the main thread, whether downloaded books on the shelf have new chapters. It builds
 * an aid:lastuptime list from bookshelf rows that have a book file and sends it to
 * HttpImpl.updateInfo. Each book the server reports with a positive count is marked for update. It
 * then sends 17 to DownFile.handler so the shelf can refresh. The whole check is skipped unless
 * Constants.isCheckBFBook is set.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.database.Cursor;

import com.obdelia.base.util.LogUtils;
import com.obdelia.com.common.Constants;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.DownFile;
import com.obdelia.com.http.HttpImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查书架上整本下载的书是否有新章节，有则标记需要更新并通知书架(17)
 */
public class CheckUpdateBookThread extends Thread {

	private final Activity act;

	public CheckUpdateBookThread(Activity act) {
		this.act = act;
	}

	@Override
	public void run() {
		if (!Constants.isCheckBFBook) {
			return;
		}
		DBAdapter db = new DBAdapter(act).open();
		try {
			// booklist: aid:lastuptime,aid:lastuptime
			StringBuilder booklist = new StringBuilder();
			Cursor c = db.getDB().rawQuery("SELECT articleid, lastuptime FROM bookshelf WHERE bookfile IS NOT NULL", null);
			try {
				while (c.moveToNext()) {
					// Example: two rows give "12:1500,34:1600".
					booklist.append(booklist.length() > 0 ? "," : "").append(c.getString(0)).append(':').append(c.getLong(1));
				}
			} finally {
				c.close();
			}
			// With no downloaded books the server is not asked and 17 is not sent.
			if (booklist.length() == 0) {
				return;
			}
			JSONObject json = HttpImpl.updateInfo(act, booklist.toString());
			JSONArray root = json == null ? null : json.optJSONArray("root");
			if (root == null) {
				return;
			}
			for (int i = 0; i < root.length(); i++) {
				JSONObject o = root.optJSONObject(i);
				// Only entries with a count above 0 are marked; other books keep their current
				// flag.
				if (o != null && o.optInt("count") > 0) {
					db.setNeedUp(o.optString("articleid"), 1, o.optInt("count"));
				}
			}
			DownFile.handler.sendEmptyMessage(17);
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
		} finally {
			db.close();
		}
	}
}
