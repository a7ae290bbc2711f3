/*
 * Records the running Application in a static field during onCreate and initialises the shared
 * ImageLoader with default settings there.
 */
package com.obdelia.base.common;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
		// getInstance returns null until this line has run.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
