/*
 * Asks the server whether the book city should be shown for the built-in book, stores the answer
 * and then signals the handler. doInBackground returns the visible field only when the JSON code
 * is "1". onPostExecute saves a non-null answer through LocalStore and sends message 4 every time,
 * so the handler goes on even when the request fails.
 */
package com.obdelia.com.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.obdelia.base.http.HttpHelper;
import com.obdelia.com.R;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.PhoneInfo;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.LoadingActivity;

import org.json.JSONObject;

public class BookCityShowOrGoneTask extends AsyncTask {

	private final LoadingActivity context;
	private final Handler handler;

	public BookCityShowOrGoneTask(LoadingActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String result = null;
		PhoneInfo pi = new PhoneInfo(context);
		String url = String
				.format("http://app.novel-reader.example/book-show_bookcity?articleid=%s&ct=android&v=%s&data=json&pt=single&srcid=%s",
						context.getResources().getString(R.string.insertbookid),
						pi.getCurrentVersion() + "",
						CommonUtils.getChannel(context));

		// Common query arguments are appended after the formatted ones.
		url += CommonUtils.getPublicArgs(context);
		String json = HttpHelper.get(url, null);
		// A null body or unparsable JSON leaves result null.
		if (json != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				if ("1".equals(code)) {
					result = jsonObject.getString("visible");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			LocalStore.setShowBookCity(context, result.toString());
		}
		handler.sendEmptyMessage(4);
	}

}
