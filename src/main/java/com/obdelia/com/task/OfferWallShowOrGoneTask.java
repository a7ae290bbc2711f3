/*
 * Reads the server switch that decides whether the offer wall is shown and saves it in shared
 * preferences under "show_offerwall". The request carries the platform, version code and package
 * name plus the shared public arguments. Only a received is_show value overwrites the stored one,
 * so no network or a failed request keeps the previous setting.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.common.Util;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;

import org.json.JSONObject;

public class OfferWallShowOrGoneTask extends AsyncTask<Void, Void, String> {
	private final Activity context;

	/**
	 * 积分墙显示开关
	 **/
	public OfferWallShowOrGoneTask(Activity context) {
		this.context = context;

	}

	/**
	 * 后台处理任务
	 */
	@Override
	protected String doInBackground(Void... params) {
		String isShow = null;

		if (!NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
			String ct = "android";
			String version = Util.getVersionCode();
			String packageName = CommonUtils.getAppPackageName(context);
			String baseUrl = String.format(
					"http://app.novelsite.example/ver-integral_wall?ct=%s&version=%s&packagename=%s",
					ct, version,packageName);

			final String detailUrl = baseUrl + CommonUtils.getPublicArgs(context);
			// The full request url, including the public arguments, is written to the debug log.
			Log.d("result", "show url = "+detailUrl);
			String jsonString = HttpHelper.get(detailUrl, null);
			if (jsonString != null) {
				JSONObject object;
				try {
					object = new JSONObject(jsonString);
					if (object!=null) {
						// getString throws when is_show is absent; the exception is caught below
						// and the result stays null.
						isShow = object.getString("is_show");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return isShow;
	}

	/**
	 * 结果处理
	 */
	@Override
	protected void onPostExecute(String result) {

		if (result != null) {
			MySharedPreferences.getMySharedPreferences(context).setValue("show_offerwall", result);
		
			
		}

	}

}
