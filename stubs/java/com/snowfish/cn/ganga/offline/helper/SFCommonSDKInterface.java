// Stand-in for the Snowfish (Yijie) SDK's SFCommonSDKInterface. No payment is ever made: pay()
// always answers onFailed, except once after a test's own call to payNextForTest().
package com.snowfish.cn.ganga.offline.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SFCommonSDKInterface {
	private static boolean payNextForTest;

	/** For tests only: the next pay() answers onSuccess. Nothing in the app may call this. */
	public static synchronized void payNextForTest() {
		payNextForTest = true;
	}

	private static synchronized boolean takeTestPayment() {
		boolean paid = payNextForTest;
		payNextForTest = false;
		return paid;
	}

	/**
	 * The activity is ignored and no payment screen opens, unlike the real SDK; onCanceled never
	 * comes.
	 */
	public static void pay(Activity activity, final String payCode, final SFIPayResultListener listener) {
		final boolean paid = takeTestPayment();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) listener.onSuccess(payCode);
				else listener.onFailed("未完成支付:" + payCode);
			}
		});
	}
}
