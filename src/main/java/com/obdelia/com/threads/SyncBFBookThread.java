/*
 * Merges the server's favourites and the local bookshelf database in both directions on a
 * background thread. Server books missing locally are inserted together with a link row for uid.
 * Then every local book the server did not list is sent back in one comma-separated call. The
 * database is closed even after an exception. SYNC_DONE follows only when notify is set and a
 * handler exists. A null server reply ends the run with no message.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obdelia.base.util.LogUtils;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.HttpImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * 同步收藏夹：服务器上的收藏放入本地书架，本地书架上服务器没有的书上传
 */
public class SyncBFBookThread extends Thread {

	/** 同步完成，书架重新读取 */
	public static final int SYNC_DONE = 19;

	private final Context context;
	private final String uid, token;
	private final Handler handler;
	private final boolean notify;

	public SyncBFBookThread(Context context, String uid, String token, Handler handler, boolean notify) {
		this.context = context;
		this.uid = uid;
		this.token = token;
		this.handler = handler;
		this.notify = notify;
	}

	@Override
	public void run() {
		Vector<BFBook> books = HttpImpl.syncBFBook((Activity) context, uid, token);
		if (books == null) {
			return;
		}
		DBAdapter db = new DBAdapter(context).open();
		try {
			Set<String> serverIds = new HashSet<String>();
			for (BFBook book : books) {
				String aid = book.getArticleid();
				serverIds.add(aid);
				if (!db.exitBookBF(aid)) {
					// Falls back to the image file name when the server gave no image file.
					if (book.getImgFile() == null) {
						book.setImgFile(book.getImagefname());
					}
					db.insertBook(book);
				}
				if (!db.exitBookGx(aid, uid)) {
					db.insertGx(aid, uid, 0);
				}
			}
			StringBuilder add = new StringBuilder();
			for (BFBook book : db.queryMyBFData(new ArrayList<BFBook>(), uid)) {
				if (!serverIds.contains(book.getArticleid())) {
					// A comma goes before every id except the first, so three ids a, b and c give
					// "a,b,c".
					add.append(add.length() > 0 ? "," : "").append(book.getArticleid());
				}
			}
			if (add.length() > 0) {
				HttpImpl.synMyfavor((Activity) context, uid, token, add.toString(), "");
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
		} finally {
			db.close();
		}
		if (notify && handler != null) {
			handler.sendEmptyMessage(SYNC_DONE);
		}
	}
}
