/*
 * Asks the server for the splash image address and stores the answer locally. doInBackground fills
 * the given url template and parses the JSON reply. onPostExecute always writes its result, so a
 * null caused by no network, an empty reply or a failed request is stored too.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.text.TextUtils;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

public class DownSplashTask extends EasyTask<Activity, Void, Void, String> {

	private Activity act;
	private String result;
	private String imageurl;
	private String code;
	private String url;


	public DownSplashTask(Activity con, String url) {
		super(con);
		this.act = con;
		this.url = url;

	}

	@Override
	public String doInBackground(Void... params) {
		if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
			return null;
		}
		String ver = CommonUtils.getAppVersionCode(act) + "";
		String channel = caller.getResources().getString(R.string.channel);
		String appType = caller.getResources().getString(R.string.apptype);
		try {

			// The url must be a format string that takes, in order, the version code, the literal
			// "android", the channel and the app type; a placeholder with no argument throws and
			// is caught below.
			String requestUrl = String.format(url, ver, "android", channel, appType);
			requestUrl = requestUrl + CommonUtils.getPublicArgs(caller);
			result = HttpHelper.get(requestUrl, null);

			if (TextUtils.isEmpty(result)) {
				return null;
			} else {
				JSONObject js = new JSONObject(result);
				if (!js.isNull("code")) {
					code = js.optString("code");
				}
				// Only code "1" together with a non-null image_url yields a value; every other
				// reply returns null.
				if ("1".equals(code)) {
					if (!js.isNull("image_url")) {
						imageurl = js.optString("image_url");
						return imageurl;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onPostExecute(String result) {
		LocalStore.setSplashImage(act, result);
	}

	@Override
	public void onPreExecute() {
		// On UI Thread
		super.onPreExecute();

	}
}
