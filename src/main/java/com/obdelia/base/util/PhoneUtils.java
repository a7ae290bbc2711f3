/*
 * Reads device identifiers, model and screen size through platform services. Runtime errors are
 * caught, so a missing permission or an absent service yields a fallback value instead of an
 * exception.
 */
package com.obdelia.base.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class PhoneUtils {

	/** Device id sent to the server; the Android id when the IMEI cannot be read. */
	public static String getPhoneImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm == null ? null : tm.getDeviceId();
		} catch (RuntimeException e) {
			LogUtils.debug("imei: " + e.getMessage());
		}
		// A blank IMEI, e.g. when the telephony service is null or has no id, falls back to the
		// Android id.
		if (StringUtils.isBlank(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// If both are blank, a fixed fallback string is returned, so callers never get null.
		return StringUtils.isBlank(imei) ? "000000000000000" : imei;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			// An empty string, never null, when the Wi-Fi info is unavailable.
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			LogUtils.debug("mac: " + e.getMessage());
			return "";
		}
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenPix(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Taken from the default display's metrics, e.g. {1080, 1920} on a 1080 by 1920 portrait
		// screen.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
