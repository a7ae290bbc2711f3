/*
 * Asks the server whether a user's profile is complete and reports the answer to a callback as a
 * Boolean. doInBackground builds a GET from the user id, the logged-in user's token and the shared
 * public arguments, and returns the raw body, or null when offline. onPostExecute reads that body
 * on completion. The stored context is cast to Activity for toasts, so callers must pass an
 * Activity.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.content.Context;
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
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoIsFullAsynTask extends EasyTask<Context, Void, Void, String> {

	private Context ctx;
	private String userId;
	private DataCallBack<Boolean> mCallback = null;

	public UserInfoIsFullAsynTask(Context ctx, String userId,
			DataCallBack<Boolean> callback) {
		super(ctx);
		this.ctx = ctx;
		this.userId = userId;
		this.mCallback = callback;
	}

	@Override
	public String doInBackground(Void... params) {
		String jsonTxt = null;
		if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
			ViewUtils.toastOnUI((Activity)ctx, ctx.getResources()
					.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else {
			// The token comes from the current login user rather than from the constructor, so a
			// user must be logged in when the task runs.
			String token = BookApp.getLoginUser().getToken();
			String params_url = "userid=" + userId + "&token=" + token;
			String url = "http://api.reader.example/user-is_full_user?" + params_url
					+ CommonUtils.getPublicArgs(ctx);
			jsonTxt = HttpHelper.get(url, null);
		}
		return jsonTxt;
	}

	@Override
	public void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {		
			ViewUtils.toastOnUI((Activity)ctx, ctx.getResources()
					.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else {

			try {
				// is_full 为 1 表示资料完整
				JSONObject jo = new JSONObject(result);

				if (jo.has("code")) {
					String code = jo.optString("code");
					// The callback fires only when code is "1"; then is_full "1" gives true, and
					// any other value, including a missing key (read as an empty string), gives
					// false.
					if (code.equals("1")) {
						//code=1，说明调接口成功
						if (jo.optString("is_full").equals("1")) {
							//is_full为1说明完整，返回值为true
							mCallback.callBack(true);
						} else {
							//否则说明不完整，返回值为false
							mCallback.callBack(false);
						}

					}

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

}
