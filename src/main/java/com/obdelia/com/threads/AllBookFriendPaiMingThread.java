/*
 * Fetches one page of the site-wide reader ranking on its own thread. It hands the reply to
 * BookFriendPaiMingThread.send, which posts 666 with the list, or 333 on failure.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;

import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

/**
 * 全站书友排行(user-reader_rank)的一页，发 666，arg1 为总页数；第 1 页至少三人(前三名上台)。取不到时发 333。
 */
public class AllBookFriendPaiMingThread extends Thread {

	private Activity act;
	private Handler handler;
	private int page, size;

	public AllBookFriendPaiMingThread(Activity act, Handler handler, int page, int size) {
		this.act = act;
		this.handler = handler;
		this.page = page;
		this.size = size;
	}

	@Override
	public void run() {
		// Podium padding is asked for only on page 1, where the top three are shown.
		BookFriendPaiMingThread.send(act, handler, HttpImpl.ParseJson("http://app.bookapi.example/user-reader_rank?page="
				+ page + "&size=" + size + CommonUtils.getPublicArgs(act), "gb2312"), 666, page == 1);
	}
}
