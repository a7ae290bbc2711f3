/*
 * A static day/night switch: SettingStyle stores an index that is volatile, so a change is seen on
 * other threads. Both getters use that index to pick from their two-entry color tables.
 */
package com.obdelia.com.common;

/**
 * 阅读界面的日间/夜间样式：正文和页眉页脚的文字颜色。BookPageFactory 画页时读取。
 */
public class ChangeDayOrNight {

	private static final int[] TEXT = { 0xff333333, 0xff6f6f6f };
	private static final int[] INFO = { 0xff888888, 0xff555555 };

	/** 0 日间, 1 夜间 */
	private static volatile int style;

	public static void SettingStyle(int s) {
		// Any value other than 1 falls back to 0, so the index never leaves the two-entry arrays;
		// for example, SettingStyle(5) selects the day colors.
		style = s == 1 ? 1 : 0;
	}

	/** 正文颜色 */
	public static int getTextColor() {
		return TEXT[style];
	}

	/** 标题、进度的颜色 */
	public static int getInfoColor() {
		return INFO[style];
	}
}
