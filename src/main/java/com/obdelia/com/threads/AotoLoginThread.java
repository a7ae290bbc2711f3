/*
 * Runs auto-login on a background thread. It takes the uid stored locally, or, if none is stored,
 * uploads the device's hardware info to obtain one. It then syncs the user profile for that uid.
 * On success it records the login and installs the user in BookApp. The only UI feedback is a
 * toast posted through the handler when there is no network, and any Throwable is logged and
 * swallowed.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

/**
 * 自动登录
 * **/
public class AotoLoginThread extends Thread {

	private Context context;
	private Handler handler;

	/**
	 * The context must be an Activity, because run casts it for syncUserInfo. The handler must
	 * belong to the UI thread, because the toast is posted through it.
	 */
	public AotoLoginThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {

		try {
			// "0" means no known user. If the hardware upload returns null, uid stays "0" and the
			// profile sync is still attempted with it.
			String uid = "0";
			String lastid = LocalStore.getLastUid(context);
			/*
			 * 如果有lastuid，直接读取，如果没有lastuid，就检测网络，如果网络可以连接，
			 * 就上传硬件信息。
			 */
			if (!"0".equals(lastid)) {
				uid = LocalStore.getLastUid(context);
			} else {
				String netType = NetUtils.checkNet(context);
				if (NetType.TYPE_NONE.equals(netType)) {
					LogUtils.info("无网络，不发送网络请求");
					// The toast cannot be shown from this background thread, so it is posted to
					// the handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.network_err),
									Toast.LENGTH_SHORT).show();

						}
					});

					// Returning here skips the profile sync entirely while offline.
					return;
				}
				JSONObject jobj = HttpImpl.sendHardInfo(context);
				if (jobj != null) {
					User user = JsonToBean.JsonToUser(jobj);
					uid = user.getUid();
					LocalStore.setLastUid(context, uid);// 设置LastUid
				}
			}
			/*
			 * 由前面的返回值Uid，通过自动登录接口去获取用户基本信息。
			 */
			User user = JsonToBean.JsonToUser(HttpImpl.syncUserInfo(
					(Activity) context, uid, CommonUtils.logInToken(uid)));
			if (user != null && User.LOGIN_SUCCESS.equals(user.getCode())) {
				// A missing token is rebuilt from the uid with logInToken, the same way the
				// request token was built.
				if (user.getToken() == null) {
					user.setToken(CommonUtils.logInToken(user.getUid()));
				}
				CommonUtils.saveLoginStatus(context, user.getUid());
				BookApp.setUser(user);
				LocalStore.getVisitsSuccessful(context);
			}
		} catch (Throwable e) {
			// Every failure, including a failed Activity cast, ends here, and the caller gets no
			// signal.
			LogUtils.error(e.getMessage(), e);
		}

	}

}
