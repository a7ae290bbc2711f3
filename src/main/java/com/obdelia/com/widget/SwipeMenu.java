package com.obdelia.com.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，菜单项按加入的顺序从左到右排列，序号即onMenuItemClick的index。
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
