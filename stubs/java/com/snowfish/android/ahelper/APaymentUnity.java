// Stand-in for the Snowfish (Yijie) payment helper's APaymentUnity: a stable user id for this
// device, made from the package name and ANDROID_ID.
package com.snowfish.android.ahelper;

import android.content.Context;
import android.provider.Settings;

import java.util.zip.CRC32;

public class APaymentUnity {
	public static long getUserId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		CRC32 crc = new CRC32();
		crc.update((context.getPackageName() + ":" + deviceId).getBytes());
		return crc.getValue();
	}
}
