/*
 * Sends a tip of the given money to a book's author for the logged-in user and reports the outcome
 * in a toast. A progress dialog covers the request. doInBackground returns null without asking the
 * server when there is no user or no uid.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.StringUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;

import org.json.JSONObject;

/**
 * 打赏作者：用money点券打赏本书作者，由服务器扣点券；点券不足时服务器拒绝，显示其提示。
 */
public class SupportAuthorLastTask extends EasyTask<Activity, Void, Void, JSONObject> {

	private static final String URL = "http://app.bookapi.example/book-dashang?articleid=%s&uid=%s&token=%s&money=%s&data=json&v=%s";

	private final String aid, money;
	private ProgressDialog pd;

	public SupportAuthorLastTask(Activity caller, String aid, String money) {
		super(caller);
		this.aid = aid;
		this.money = money;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(caller);
		pd.setMessage("正在打赏...");
		pd.show();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		User user = BookApp.getLoginUser();
		if (user == null || user.getUid() == null) {
			return null;
		}
		String url = String.format(URL, aid, user.getUid(), user.getToken(), money, Util.getVersionCode())
				+ CommonUtils.getPublicArgs(caller);
		return HttpComm.sendJSONToServer(url);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if (pd != null) {
			pd.cancel();
		}
		String text;
		if (json == null) {
			// With no reply the network state chooses the text: offline shows the network error
			// string, otherwise a generic failure.
			text = HttpComm.isNetworkAvalible(caller) ? "打赏失败，请重试" : caller.getString(R.string.network_err);
		} else if (StringUtils.isNotBlank(json.optString("msg"))) {
			text = json.optString("msg");
		} else {
			String code = json.optString("code");
			// Code "1" means success and "2" means not enough coupons; any other code is a generic
			// failure.
			text = "1".equals(code) ? "打赏成功，感谢您对作者的支持！" : "2".equals(code) ? "点券不足，请充值" : "打赏失败，请重试";
		}
		Toast.makeText(caller, text, Toast.LENGTH_SHORT).show();
	}
}
