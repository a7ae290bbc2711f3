package com.obdelia.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String key/value settings kept in the prefs file "obdelia_prefs".
 */
public class MySharedPreferences {

	private static final String NAME = "obdelia_prefs";
	private final SharedPreferences sp;

	private MySharedPreferences(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sp = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static MySharedPreferences getMySharedPreferences(Context context) {
		return new MySharedPreferences(context);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
