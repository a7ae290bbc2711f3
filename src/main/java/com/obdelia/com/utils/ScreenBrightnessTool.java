package com.obdelia.com.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.obdelia.base.util.LogUtils;

/**
 * 修改系统屏幕亮度设置（需要WRITE_SETTINGS权限，没有权限时只记日志）。
 */
public class ScreenBrightnessTool {

	private final ContentResolver resolver;

	private ScreenBrightnessTool(Context context) {
		resolver = context.getContentResolver();
	}

	public static ScreenBrightnessTool screenBrightnessToolBuilder(Context context) {
		return new ScreenBrightnessTool(context);
	}

	/** 亮度模式：0手动，1自动（Settings.System.SCREEN_BRIGHTNESS_MODE）。 */
	public void setMode(int mode) {
		put(Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/** 系统亮度0-255。 */
	public void setBrightness(int brightness) {
		put(Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(255, brightness)));
	}

	private void put(String key, int value) {
		try {
			Settings.System.putInt(resolver, key, value);
		} catch (SecurityException e) {
			LogUtils.error("ScreenBrightnessTool", e);
		}
	}
}
