/*
 * Submits feedback in the background behind a progress dialog. The content, contact, user name and
 * a device string go as type 1 through HttpImpl.sendPhoneInfoFeedBack. When the task ends the
 * dialog closes, a thank-you toast shows and the calling activity finishes.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;

/**
 * 提交意见反馈: 内容、联系方式、用户名和机型，成功后关闭反馈页
 */
public class FeedbackTask extends EasyTask<Activity, Void, Void, Void> {

	/** 反馈类型: 意见反馈 */
	private static final int TYPE_FEEDBACK = 1;
	private String uid, token, username, content, contact;
	private ProgressDialog pd;

	public FeedbackTask(Activity caller, String uid, String token, String username, String content, String contact) {
		super(caller);
		this.uid = uid;
		this.token = token;
		this.username = username;
		this.content = content;
		this.contact = contact;
	}

	@Override
	public void onPreExecute() {
		pd = ViewUtils.progressLoading(caller, "正在提交...");
	}

	@Override
	public Void doInBackground(Void... params) {
		// Example: model X on release 9 gives the device string "X,Android 9".
		String phone = Util.getModel() + ",Android " + Util.getSystemRelease();
		HttpImpl.sendPhoneInfoFeedBack(caller, uid, token, content, contact, username, phone, TYPE_FEEDBACK,
				caller.getResources().getString(R.string.apptype), "android");
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		if (pd != null) {
			pd.cancel();
		}
		// doInBackground returns no outcome, so the toast and finish follow every run.
		Toast.makeText(caller, "提交成功，感谢您的反馈~", Toast.LENGTH_SHORT).show();
		caller.finish();
	}
}
