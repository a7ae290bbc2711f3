/*
 * Fetches a book's detail for the share listener's id and sets its title as the share content,
 * with a progress dialog shown meanwhile. onPreExecute creates pd and onPostExecute cancels it, so
 * the task relies on the usual pre, background, post order.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.StringUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.common.ReadBookShareListener;
import com.obdelia.com.http.HttpImpl;

public class BookDetailTask extends EasyTask<Activity, Void, Void, String> {
	private ProgressDialog pd;
	private ReadBookShareListener readBookShareListener;

	public BookDetailTask(Activity caller, ReadBookShareListener readBookShareListener) {
		super(caller);
		this.readBookShareListener = readBookShareListener;

	}

	@Override
	public String doInBackground(Void... params) {
		Shubenxinxiye detail = HttpImpl.Shubenxinxiye(caller, readBookShareListener.getAId(), null);
		if (detail != null) {
			return detail.getTitle();
		}

		return null;
	}

	@Override
	public void onPostExecute(String s) {
		// A null or blank title leaves the share content unchanged.
		if(StringUtils.isNotBlank(s)) {
			readBookShareListener.setShareContent(s);
		}
		pd.cancel();
	}

	@Override
	public void onPreExecute() {
		pd = ViewUtils.progressLoading(caller);
	}

}
