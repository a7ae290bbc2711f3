/*
 * Maps the active network to a NetType constant. The no-argument form uses the Application
 * instance kept by CommonApp.
 */
package com.obdelia.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdelia.base.common.CommonApp;
import com.obdelia.base.common.NetType;

/**
 * Current network kind: one of the NetType constants, NetType.TYPE_NONE when offline.
 */
public class NetUtils {

	public static String checkNet() {
		return checkNet(CommonApp.getInstance());
	}

	public static String checkNet(Context context) {
		if (context == null) {
			// Covers checkNet() being called before CommonApp.onCreate has set the instance.
			return NetType.TYPE_NONE;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NetType.TYPE_NONE;
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.TYPE_WIFI : NetType.TYPE_MOBILE;
		} catch (SecurityException e) {
			LogUtils.error(e.getMessage(), e);
			return NetType.TYPE_NONE;
		}
	}
}
