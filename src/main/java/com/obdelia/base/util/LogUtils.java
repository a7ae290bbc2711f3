/*
 * Logs under one fixed tag; String.valueOf turns a null message into the text "null".
 */
package com.obdelia.base.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "obdelia";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
