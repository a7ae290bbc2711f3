package com.obdelia.com.widget;

/**
 * 为SwipeMenuListView的每一行创建侧滑菜单项。
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
