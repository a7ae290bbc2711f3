/*
 * Keeps one shared map from string keys to weakly held Views, guarded by the instance lock in both
 * get and put. A get first drops the entry when the view has been collected or its Context is a
 * finishing or destroyed Activity. Only a live view then reaches the caller's filter. A put of
 * null removes the key instead of storing an empty reference.
 */
package com.obdelia.base.cache.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obdelia.base.cache.Cache;
import com.obdelia.base.cache.Filter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of inflated row views. Views are held weakly, so a screen that is gone does
 * not stay in memory, and a view whose activity is finishing is dropped.
 */
public class ViewCacheProvider implements Cache<View> {

	private static final ViewCacheProvider INSTANCE = new ViewCacheProvider();
	private final Map<String, WeakReference<View>> views = new HashMap<String, WeakReference<View>>();

	private ViewCacheProvider() {
	}

	public static Cache<View> getInstance() {
		return INSTANCE;
	}

	@Override
	public synchronized View get(String key, Filter<View> filter) {
		WeakReference<View> ref = views.get(key);
		View v = ref == null ? null : ref.get();
		if (v == null || isDead(v.getContext())) {
			views.remove(key);
			return null;
		}
		// A null filter accepts every live view; a rejected view stays in the map for later calls.
		return filter == null || filter.accept(v) ? v : null;
	}

	@Override
	public synchronized void put(String key, View value) {
		if (value == null) {
			views.remove(key);
		} else {
			views.put(key, new WeakReference<View>(value));
		}
	}

	private static boolean isDead(Context ctx) {
		return ctx instanceof Activity && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed());
	}
}
