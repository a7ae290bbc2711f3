package com.obdelia.com.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 应用正文字体：assets/fonts/texttype.ttf，只加载一次；字体文件缺失时用系统默认字体。
 */
public class TextTypeFactory {

	private static final String FONT_PATH = "fonts/texttype.ttf";
	private static Typeface typeface;

	public static synchronized Typeface getTextType(Context context) {
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
			} catch (RuntimeException e) {
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}
}
