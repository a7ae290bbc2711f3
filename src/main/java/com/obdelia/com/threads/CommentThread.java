/*
 * Fetches one page of a book's reviews through HttpImpl.Shupinginfo on its own thread and posts
 * the list to the handler as 555. The list is empty when the reply has none. When loadMore is
 * given, its visibility is set on the UI thread through View.post, since this thread must not
 * touch views.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.beans.Shupinginfo;
import com.obdelia.com.http.HttpImpl;

import java.util.ArrayList;

/**
 * 取一本书的一页书评(book-shuping), 以 555 把 List<Shuping_maininfo> 发给 handler。
 * type 为 HttpImpl.Shupinginfo 的 is_top (1 只要置顶的)。取不到时不发消息。
 * loadMore (可为 null) 在已是最后一页时隐藏。
 */
public class CommentThread extends Thread {

	private final Activity act;
	private final Handler handler;
	private final String aid;
	private final int page, size, type;
	private final View loadMore;

	public CommentThread(Activity act, Handler handler, String aid, int page, int size, View loadMore, int type) {
		this.act = act;
		this.handler = handler;
		this.aid = aid;
		this.page = page;
		this.size = size;
		this.loadMore = loadMore;
		this.type = type;
	}

	@Override
	public void run() {
		Shupinginfo info = HttpImpl.Shupinginfo(act, aid, page, size, type);
		if (info == null) {
			return;
		}
		ArrayList<Shuping_maininfo> list = info.getSPlist() != null ? info.getSPlist()
				: new ArrayList<Shuping_maininfo>();
		if (loadMore != null) {
			// Example: current page 3 of 3 hides loadMore, while page 2 of 3 shows it.
			final boolean last = info.getCur_page_number() >= info.getTotal_page_number();
			loadMore.post(new Runnable() {
				@Override
				public void run() {
					loadMore.setVisibility(last ? View.GONE : View.VISIBLE);
				}
			});
		}
		Message msg = handler.obtainMessage(555, list);
		handler.sendMessage(msg);
	}
}
