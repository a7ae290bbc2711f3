/*
 * Performs a username and password login off the UI thread and reports the outcome to a Handler as
 * a message number. It first checks connectivity, then converts the login response into a User. On
 * success it records the session through CommonUtils, LocalStore and BookApp and caches the
 * avatar, all before the success message is sent. Server codes "2", "3", "4" and "6" are forwarded
 * as the same message numbers.
 */
package com.obdelia.com.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

public class LoginThread extends Thread {
	private Context context;
	private String name;
	private String passwd;
	private Handler handler;

	public LoginThread(Context context, String name, String passwd,
			Handler handler) {
		this.context = context;
		this.name = name;
		this.passwd = passwd;
		this.handler = handler;

	}

	@Override
	public void run() {
		if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
			// With no network the request is never attempted; message 5 is the only signal.
			handler.sendEmptyMessage(5);
		} else {
			User user = JsonToBean.JsonToUser(HttpImpl.login(context, name, passwd, false));

			if (user == null) {

				// An unparseable or missing response is reported as 4, the same number the
				// server's code "4" produces.
				handler.sendEmptyMessage(4);

			} else if (user != null
					&& User.LOGIN_SUCCESS.equals(user.getCode())) {
				// 登录成功。
				// 保存登录信息。

				CommonUtils.saveLoginStatus(context, user.getUid(),
						Constants.LoginType.def);
				// Login status, login type and the in-memory user are all set before the avatar
				// download, so the session is already recorded even if the download is slow.
				LocalStore.setLoginType(context, Constants.LoginType.def.getValue());
				BookApp.setUser(user);

				// 自动保存头像。
				if (user.getLogo() != null) {
					Bitmap icon = HttpImpl.downLoadImage(user.getLogo());
					// The cache file name is keyed by uid, so each account keeps its own avatar
					// file.
					String localPath = user.getUid() + "_"
							+ "2clooicon.cach";
					Util.savePhotoToSd(icon,
							Constants.OBDELIA_USER_ICON_IMGCACHE, localPath);
				}

				// Sent only after the avatar has been downloaded and saved, so the receiver sees
				// success after that work is done.
				handler.sendEmptyMessage(1);
			} else if ("2".equals(user.getCode())) {
				// login failed
				handler.sendEmptyMessage(2);
			} else if ("3".equals(user.getCode())) {
				// login failed
				handler.sendEmptyMessage(3);
			} else if ("4".equals(user.getCode())) {
				// login failed
				handler.sendEmptyMessage(4);
			} else if ("6".equals(user.getCode())) {
				// login failed
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = user.getMessage();
				// Code "6" is the only case that carries the server's message text; any code not
				// matched above sends no message at all.
				handler.sendMessage(msg);
			}
		}

	}

}
