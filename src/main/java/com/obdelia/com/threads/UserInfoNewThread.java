/*
 * Loads user-centre data on a background thread and maps the outcome to a Handler message. 10
 * means success, with the bean stored in userinfo. 4000 means the token has expired. 0 covers a
 * null reply or any other code.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;

import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.http.HttpImpl;

/**
 * 用户中心数据: what 10 成功(数据在 userinfo), 0 失败, 4000 登录状态已过期
 */
public class UserInfoNewThread extends Thread {

	/** 服务器以此 code 表示 token 已过期 */
	public static final String CODE_TOKEN_EXPIRED = "4000";

	public UserCenterNewbean userinfo;
	private Activity act;
	private Handler handler;
	private String uid, token;
	private int loginType;

	public UserInfoNewThread(Activity act, Handler handler, String uid, String token, int loginType) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.token = token;
		this.loginType = loginType;
	}

	@Override
	public void run() {
		UserCenterNewbean bean = HttpImpl.getUsercenterdatas(act, uid, token, loginType);
		if (bean == null) {
			handler.sendEmptyMessage(0);
		} else if (CODE_TOKEN_EXPIRED.equals(bean.getCode())) {
			handler.sendEmptyMessage(4000);
		} else if ("1".equals(bean.getCode())) {
			userinfo = bean;
			handler.sendEmptyMessage(10);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
