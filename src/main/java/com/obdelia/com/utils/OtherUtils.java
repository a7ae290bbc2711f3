package com.obdelia.com.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OtherUtils {

	/** The SIM's phone number (may start with "+86"), or null when unknown. */
	public static String obtainMobile(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}
}
