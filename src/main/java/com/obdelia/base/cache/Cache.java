/*
 * String-keyed store whose reads are screened by a per-call Filter.
 */
package com.obdelia.base.cache;

/**
 * A keyed store; get returns null when the key is absent or the filter rejects the value.
 */
public interface Cache<V> {

	V get(String key, Filter<V> filter);

	void put(String key, V value);
}
