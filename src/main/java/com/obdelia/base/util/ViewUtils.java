/*
 * toastOnUI posts the toast through the activity's runOnUiThread. progressLoading builds a dialog
 * that an outside touch cannot close and shows it when it can.
 */
package com.obdelia.base.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ViewUtils {

	/** Shows a toast on the activity's UI thread; safe to call from worker threads. */
	public static void toastOnUI(final Activity activity, final String text, final int duration) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, duration).show();
			}
		});
	}

	public static ProgressDialog progressLoading(Context context) {
		return progressLoading(context, "载入中...");
	}

	/** Shows a progress dialog with the message and returns it; the caller cancels it. */
	public static ProgressDialog progressLoading(Context context, String message) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(message);
		pd.setCanceledOnTouchOutside(false);
		// Showing is skipped for a finishing Activity, and a failed show is logged. The dialog is
		// returned either way, so the caller can still dismiss it.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			try {
				pd.show();
			} catch (RuntimeException e) {
				LogUtils.error(e.getMessage(), e);
			}
		}
		return pd;
	}
}
