/*
 * Wraps a Context to read the app's versionCode from the package manager and the screen size from
 * the display metrics. getModel comes from Build and does not use the context.
 */
package com.obdelia.com.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obdelia.base.util.LogUtils;

/**
 * App version and device facts sent to the server.
 */
public class PhoneInfo {

	private final Context context;

	public PhoneInfo(Context context) {
		this.context = context;
	}

	/** versionCode of the app, 0 if unknown */
	public int getCurrentVersion() {
		try {
			// A failed lookup is logged and turns into 0, so callers always get a number instead
			// of an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.error(e.getMessage(), e);
			return 0;
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	/** "宽x高" in pixels */
	public String getScreenPix() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, a width of 1080 and a height of 1920 yields "1080x1920".
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}
