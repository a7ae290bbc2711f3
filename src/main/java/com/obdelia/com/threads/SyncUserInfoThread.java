/*
 * Fetches the user's account data on a background thread and signals the Handler with 1 or 0. The
 * bean is stored in userinfo before 1 is sent, so the receiver can read it; after a failure
 * userinfo keeps its previous value.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;

import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.http.HttpImpl;

/**
 * 我的账户: 同步余额等信息, what 1 成功(数据在 userinfo), 0 失败
 */
public class SyncUserInfoThread extends Thread {

	public UserCenterNewbean userinfo;
	private Activity act;
	private Handler handler;
	private String uid, token;

	public SyncUserInfoThread(Activity act, Handler handler, String uid, String token) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.token = token;
	}

	@Override
	public void run() {
		UserCenterNewbean bean = HttpImpl.syncUserInfoNew(act, uid, token);
		if (bean != null && "1".equals(bean.getCode())) {
			userinfo = bean;
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
