/*
 * One predicate; ViewCacheProvider.get returns null whenever it answers false.
 */
package com.obdelia.base.cache;

/**
 * Decides whether a value may be taken from or kept in a cache.
 */
public interface Filter<T> {

	boolean accept(T t);
}
