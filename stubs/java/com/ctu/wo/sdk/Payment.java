// Stand-in for China Unicom's wo payment SDK. No payment is ever made: Pay() answers 1 (incomplete
// arguments) or -2 (no pay server), except once after a test's own call to payNextForTest(), which answers 0.
package com.ctu.wo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Payment {
	public interface Result {
		void GetResult(int type);
	}

	private static boolean payNextForTest;
	private final Result result;

	public Payment(Activity activity, Result result) {
		this.result = result;
	}

	/** For tests only: the next Pay() with complete arguments answers 0 (paid). Nothing in the app may call this. */
	public static synchronized void payNextForTest() {
		payNextForTest = true;
	}

	private static synchronized boolean takeTestPayment() {
		boolean paid = payNextForTest;
		payNextForTest = false;
		return paid;
	}

	public void Pay(int productsId, String orderId, int amount, String phone, String key) {
		final int type;
		if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(key) || amount <= 0) type = 1;
		else type = takeTestPayment() ? 0 : -2;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				result.GetResult(type);
			}
		});
	}
}
