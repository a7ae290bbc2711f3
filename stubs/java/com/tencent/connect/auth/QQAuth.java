// Stand-in for Tencent QQ connect's QQAuth: login() signs the device in at once and hands the
// listener, on the main thread, a JSONObject with an openid made from the app id and the device's
// ANDROID_ID, an access token and its lifetime.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class QQAuth {
	private static final long EXPIRES_IN = 90L * 24 * 3600;
	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * Neither the QQ app nor a consent page opens, and scope only feeds the token hash; the real
	 * login asks the user to authorise and can end in onCancel or onError.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String openId = md5(token.getAppId() + ":" + deviceId);
		String accessToken = md5(openId + ":" + scope);
		token.set(openId, accessToken, System.currentTimeMillis() + EXPIRES_IN * 1000);
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", String.valueOf(EXPIRES_IN));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onComplete(response);
			}
		});
	}

	public void logout(Context context) {
		token.set(null, null, 0);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
