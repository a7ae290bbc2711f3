package com.obdelia.com.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs code on the main thread. */
public class UIThreadHandler {

	private static Handler handler;

	private static synchronized Handler handler() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static boolean post(Runnable r) {
		return handler().post(r);
	}
}
