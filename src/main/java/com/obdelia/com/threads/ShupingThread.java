/*
 * Loads one page of book reviews on a background thread, optionally putting pinned reviews in
 * front, and stores the result in the public spif field before signalling the Handler. Because the
 * field is written before the message is sent, the handler can read spif as soon as it receives 2
 * or 3.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.Shupinginfo;
import com.obdelia.com.http.HttpImpl;

/**
 * 一页书评(book-shuping)。isTop 为 1 只取置顶书评；为 2 时第 1 页先放置顶书评，再放普通书评；其它只取普通书评。
 * 取到后 spif 有值，发 2；取不到时 spif 为 null，提示网络错误并发 3。loadMoreBtn 可为 null。
 */
public class ShupingThread extends Thread {

	public Shupinginfo spif;
	private Activity act;
	private Handler handler;
	private String articleId;
	private int page, size, isTop;
	private TextView loadMoreBtn;

	public ShupingThread(Activity act, Handler handler, String articleId, int page, int size,
			TextView loadMoreBtn, int isTop) {
		this.act = act;
		this.handler = handler;
		this.articleId = articleId;
		this.page = page;
		this.size = size;
		this.loadMoreBtn = loadMoreBtn;
		this.isTop = isTop;
	}

	@Override
	public void run() {
		// For isTop 2 this first request asks for the ordinary list; only isTop 1 asks for pinned
		// reviews here.
		Shupinginfo info = HttpImpl.Shupinginfo(act, articleId, page, size, isTop == 1 ? 1 : 0);
		if (info != null && isTop == 2 && page == 1) {
			Shupinginfo top = HttpImpl.Shupinginfo(act, articleId, 1, size, 1);
			if (top != null) {
				// Inserted at index 0 so pinned reviews come before ordinary ones. If the pinned
				// request fails, the page is kept without them.
				info.getSPlist().addAll(0, top.getSPlist());
			}
		}
		spif = info;
		if (info == null) {
			ViewUtils.toastOnUI(act, act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
			handler.sendEmptyMessage(3);
			return;
		}
		if (loadMoreBtn != null) {
			final boolean more = page < info.getTotal_page_number();
			act.runOnUiThread(new Runnable() {
				public void run() {
					loadMoreBtn.setText(more ? "加载更多" : "已无更多");
				}
			});
		}
		handler.sendEmptyMessage(2);
	}
}
