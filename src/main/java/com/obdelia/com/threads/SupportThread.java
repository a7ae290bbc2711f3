/*
 * Sends a like for one review on a background thread. Only when the reply has code "1" does it
 * save the new like count in shared preferences, under a key built from pid. No Handler is told,
 * so a failure leaves no trace.
 */
package com.obdelia.com.threads;

import android.app.Activity;

import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;

import org.json.JSONObject;

/**
 * 给一条书评点赞(book-shuping_support)。成功后把新的赞数存在 "supportTotalCount"+pid 下，列表据此显示。
 */
public class SupportThread extends Thread {

	private Activity act;
	private String uid, token;
	private int tid, pid, supportCount;

	public SupportThread(Activity act, String uid, String token, int tid, int pid, int supportCount) {
		this.act = act;
		this.uid = uid;
		this.token = token;
		this.tid = tid;
		this.pid = pid;
		this.supportCount = supportCount;
	}

	@Override
	public void run() {
		JSONObject json = HttpImpl.ParseJson("http://app.bookapi.example/book-shuping_support?uid=" + uid
				+ "&token=" + token + "&tid=" + tid + "&pid=" + pid + CommonUtils.getPublicArgs(act), "gb2312");
		if (json != null && "1".equals(json.optString("code"))) {
			// If the reply has no up field, the count passed to the constructor is saved instead.
			MySharedPreferences.getMySharedPreferences(act).setValue("supportTotalCount" + pid,
					String.valueOf(json.optInt("up", supportCount)));
		}
	}
}
