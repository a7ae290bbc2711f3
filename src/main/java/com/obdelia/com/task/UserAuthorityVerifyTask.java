/*
 * Asks the server whether a user passes verification and hands the outcome to a callback as a
 * UserVerify. doInBackground checks connectivity, then issues a GET with the user id plus the
 * shared public arguments and returns the raw body, or null when offline. onPostExecute parses
 * that body on completion and fills in code, and message only when code is not "1". The context,
 * user id and callback are fixed at construction and shared by both phases.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于VIP用户资格校验
 */
public class UserAuthorityVerifyTask extends EasyTask<Activity, Void, Void, String> {

    private Activity ctx;
	private String userId;
	private DataCallBack<UserVerify> mCallback = null;
	
	public UserAuthorityVerifyTask(Activity ctx, String userId, DataCallBack<UserVerify> callback) {
		super(ctx);
		this.ctx = ctx;
		this.userId = userId;
		this.mCallback = callback;
	}

	@Override
	public String doInBackground(Void... params) {
		String jsonTxt = null;
		// With no network jsonTxt stays null, so onPostExecute also sees an empty result and shows
		// the same network error a second time.
		if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
			ViewUtils.toastOnUI(ctx, ctx.getResources()
					.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else {
			String url = String
					.format("http://api.reader.example/user-verify?userid=%s", userId) + CommonUtils.getPublicArgs(ctx);
			jsonTxt = HttpHelper.get(url, null);
		}
		return jsonTxt;
	}

	
	@Override
	public void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			ViewUtils.toastOnUI(ctx, ctx.getResources()
					.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				UserVerify uv = new UserVerify();
				// A reply without a code key, or one that fails to parse, never reaches the
				// callback; for example {"code":"0","msg":"x"} yields code "0" and message "x",
				// while code "1" leaves message null.
				if (jo.has("code")) {
					String code = jo.optString("code");
					String msg = null;
					if (code.equals("1")) {
					} else {
						msg = jo.optString("msg");			
					}
					uv.setCode(code);
					uv.setMessage(msg);
					mCallback.callBack(uv);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * 封装用于VIP资格判断的对象
	 */
	public class UserVerify {
		/**
		 * 返回值 : 1 表示用户审核通过
		 */
		private String code;
		/**
		 * msg说明 : msg有值时，代表用户审核不通过，msg的内容则是用户审核不通过的原因
		 */
		private String message;
		public String getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		@Override
		public String toString() {
			return "UserVerify [code=" + code + ", message=" + message + "]";
		} 	
	}
}
