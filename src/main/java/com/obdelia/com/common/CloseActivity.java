/*
 * Keeps a static list of activities guarded by the class lock, plus a volatile curActivity
 * pointer. Activities register with add and unregister with remove, and close or the
 * finish-by-class helpers finish them. Each finishing loop walks a copy of the list, so entries
 * can be removed while it runs.
 */
package com.obdelia.com.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of open activities, so that they can be closed together.
 */
public class CloseActivity {

	private static final String READBOOK = "com.obdelia.com.youmi.activitys.Readbook";
	private static final String READBOOK_DOWN = "com.obdelia.com.youmi.activitys.ReadbookDown";

	/** 当前前台的activity */
	public static volatile Activity curActivity;

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		// Null and duplicate entries are ignored, so an activity added twice needs only one
		// remove.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void remove(Activity activity) {
		activities.remove(activity);
		// curActivity is cleared only when it points at the activity being removed, so removing a
		// background activity leaves the foreground pointer alone.
		if (curActivity == activity) {
			curActivity = null;
		}
	}

	/** 关闭所有activity */
	public static synchronized void close() {
		// Iterates over a copy so that the list can change while the loop runs, and then clears
		// the list after every activity has been told to finish.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
		curActivity = null;
	}

	/** 关闭打开的阅读界面（在线和整本） */
	public static void closeRd() {
		finishByClass(READBOOK, READBOOK_DOWN);
	}

	/** 关闭整本阅读界面 */
	public static void closeReadBookDown() {
		finishByClass(READBOOK_DOWN);
	}

	private static synchronized void finishByClass(String... names) {
		for (Activity a : new ArrayList<Activity>(activities)) {
			for (String name : names) {
				// Matches the exact runtime class name, so a subclass of one of these screens is
				// not closed. An activity matching either name is finished once, because the two
				// names differ.
				if (a.getClass().getName().equals(name)) {
					a.finish();
					activities.remove(a);
				}
			}
		}
	}
}
