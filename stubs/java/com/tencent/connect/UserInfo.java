// Stand-in for Tencent QQ connect's UserInfo: getUserInfo() hands the listener, on the main thread,
// a profile made from the token's openid (nickname, gender, avatar URLs), or an error when not signed in.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * No request leaves the device and the context is ignored, unlike the real UserInfo, which
	 * fetches the profile from QQ's servers.
	 */
	public void getUserInfo(final IUiListener listener) {
		final String openId = token.isSessionValid() ? token.getOpenId() : null;
		final JSONObject info = new JSONObject();
		if (openId != null) {
			// The avatar is an image the stand-in book server draws (stubs/hosts maps its host to this machine).
			String avatar = "http://appcdn.example/img/logo/qq" + openId;
			try {
				info.put("ret", 0);
				info.put("nickname", "QQ用户" + openId.substring(0, 6));
				// The last hex digit of the openid picks the gender.
				info.put("gender", Character.digit(openId.charAt(openId.length() - 1), 16) % 2 == 0 ? "男" : "女");
				info.put("figureurl", avatar + "s.png");
				info.put("figureurl_qq_2", avatar + ".png");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) listener.onError(new UiError(-1, "未登录", null));
				else listener.onComplete(info);
			}
		});
	}
}
