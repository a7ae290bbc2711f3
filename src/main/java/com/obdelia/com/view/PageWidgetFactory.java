package com.obdelia.com.view;

import android.app.Activity;

import com.obdelia.com.common.LocalStore;

/**
 * 按 LocalStore 的 pageType 造翻页视图: 1 为仿真翻页, 其他为覆盖翻页。
 */
public class PageWidgetFactory {

	public static PageWidget createPageWidget(Activity act, int w, int h) {
		return new PageWidget(act, w, h, LocalStore.getPageType(act) != 1);
	}
}
