/*
 * Looks up whether automatic subscription is on for one book for the logged-in user and caches the
 * answer in LocalStore. run() only calls queryToServer() and discards the result, so a started
 * thread just refreshes the cache. queryToServer() performs the request on whichever thread calls
 * it.
 */
package com.obdelia.com.threads;

import android.app.Activity;

import com.obdelia.base.util.PhoneUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

/**
 * 本书的自动订阅开关("1" 开, "0" 关), 存在 LocalStore.setAuto(ctx, uid, aid, ..)。
 * start() 在后台刷新; queryToServer() 当前线程问服务器并返回, 问不到时为已存的值或 "0"。
 */
public class GetAutoOrderThread extends Thread {

	private static final String URL = "http://app.bookapi.example/book-get_auto_sub?articleid=%s&uid=%s&token=%s&data=json&ct=android&pt=%s&v=%s&imei=%s&srcid=%s";

	private final Activity act;
	private final String aid;

	public GetAutoOrderThread(Activity act, String aid) {
		this.act = act;
		this.aid = aid;
	}

	@Override
	public void run() {
		queryToServer();
	}

	public String queryToServer() {
		User user = BookApp.getLoginUser();
		if (user == null || user.getUid() == null || aid == null) {
			return "0";
		}
		// Read before the request so that a failed request can fall back to the last saved value.
		String stored = LocalStore.getAuto(act, user.getUid(), aid);
		String url = String.format(URL, aid, user.getUid(), user.getToken(), act.getString(R.string.apptype),
				Util.getVersionCode(), PhoneUtils.getPhoneImei(act), act.getString(R.string.channel));
		JSONObject json = HttpComm.sendJSONToServer(url + CommonUtils.getPublicArgs(act));
		if (json == null) {
			return stored == null ? "0" : stored;
		}
		// Both code and auto must be "1". An error code is stored as "0" too, overwriting any
		// earlier "1".
		String auto = "1".equals(json.optString("code")) && "1".equals(json.optString("auto")) ? "1" : "0";
		LocalStore.setAuto(act, user.getUid(), aid, auto);
		return auto;
	}
}
