/*
 * Asks the server in the background whether the reading page's red package should show, and with
 * what timing. The result reaches the callback on the main thread. When there is no reply or the
 * code is not "1", the result is null and the callback is not called; it is also skipped once the
 * activity is finishing. Both timings are turned into integer text by seconds.
 */
package com.obdelia.com.task;

import android.app.Activity;

import com.obdelia.base.sync.EasyTask;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 阅读页红包：向服务器问是否显示红包、几秒后出现、出现几秒后消失(0为不消失)。
 * 每本书每天只领一次由阅读页按 MySharedPreferences[aid]=当天日期 判断。
 */
public class RedPackageControllerTask extends EasyTask<Activity, Void, Void, RedPackageControllerTask.RedPackageBean> {

	/**
	 * The %s takes the app version code; the public args are appended after.
	 */
	private static final String URL = "http://app.bookapi.example/book-red_package?data=json&v=%s";

	private final DataCallBack<RedPackageBean> callBack;

	public RedPackageControllerTask(Activity caller, DataCallBack<RedPackageBean> callBack) {
		super(caller);
		this.callBack = callBack;
	}

	@Override
	protected RedPackageBean doInBackground(Void... params) {
		JSONObject json = HttpComm.sendJSONToServer(String.format(URL, Util.getVersionCode())
				+ CommonUtils.getPublicArgs(caller));
		if (json == null || !"1".equals(json.optString("code"))) {
			return null;
		}
		RedPackageBean bean = new RedPackageBean();
		// is_show defaults to "0" when the field is absent.
		bean.setIs_show(json.optString("is_show", "0"));
		bean.setShow_time(seconds(json.optString("show_time")));
		bean.setDismiss_time(seconds(json.optString("dismiss_time")));
		return bean;
	}

	/** 秒数文本，不是整数时为 "0" */
	private static String seconds(String s) {
		try {
			// Example: " 12 " gives "12", while "" or "1.5" gives "0".
			return String.valueOf(Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	@Override
	protected void onPostExecute(RedPackageBean bean) {
		if (bean != null && !caller.isFinishing()) {
			callBack.callBack(bean);
		}
	}

	public static class RedPackageBean {
		private String is_show;
		private String show_time;
		private String dismiss_time;

		public String getIs_show() {
			return is_show;
		}

		public void setIs_show(String is_show) {
			this.is_show = is_show;
		}

		public String getShow_time() {
			return show_time;
		}

		public void setShow_time(String show_time) {
			this.show_time = show_time;
		}

		public String getDismiss_time() {
			return dismiss_time;
		}

		public void setDismiss_time(String dismiss_time) {
			this.dismiss_time = dismiss_time;
		}
	}
}
