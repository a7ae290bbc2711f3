package com.obdelia.base.common;

import android.app.Application;

/**
 * Application base: keeps the running instance so code without a Context can reach one.
 */
public class CommonApp extends Application {

	private static CommonApp instance;

	public static CommonApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
