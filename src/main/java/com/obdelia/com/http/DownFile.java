/*
 * Holds the state of one whole-book download and runs it. doDown registers the download in
 * HCData.downingBook, fetches the full catalogue, then passes itself and the catalogue to
 * HttpImpl.downBook. It always unregisters at the end. isOK ends as -1 when the catalogue is
 * missing or anything is thrown.
 */
package com.obdelia.com.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obdelia.base.util.LogUtils;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.HCData;
import com.obdelia.com.youmi.activitys.BookApp;

/**
 * One whole-book download: the catalogue, then the book text (HttpImpl.downBook). While it runs
 * it is listed in HCData.downingBook under its aid.
 */
public class DownFile {

	/** Told 17 when a download ends, 18 (with the title) when it failed; the bookshelf may put its own handler here. */
	public static Handler handler = new Handler(Looper.getMainLooper());

	public String aid;
	public String title;
	public String token;
	public String filelocation;
	public int fileLen;
	public int downLen;
	/** 0 running, 1 done, -1 failed. */
	public int isOK;
	public Shubenmulu mul;
	private final Activity act;

	public DownFile(Activity act, String aid, String title) {
		this.act = act;
		this.aid = aid;
		this.title = title;
		// The token is read once, here. A guest leaves it null, and doDown then passes false to
		// downBook.
		User user = BookApp.getLoginUser();
		if (user != null) {
			token = user.getToken();
		}
	}

	/** Runs the download on the calling thread. With a user, bought chapters come too. */
	public void doDown() {
		// The book is registered before any network work so other code can see it as downloading.
		// The finally block removes it again, even after a failure or the early return.
		HCData.downingBook.put(aid, this);
		try {
			mul = HttpImpl.ShubenmuluAll(act, aid);
			if (mul == null) {
				isOK = -1;
				return;
			}
			HttpImpl.downBook(act, this, mul, token != null);
		} catch (Throwable e) {
			LogUtils.error(e.getMessage(), e);
			isOK = -1;
		} finally {
			HCData.downingBook.remove(aid);
		}
	}
}
