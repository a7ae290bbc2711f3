/*
 * Callback that receives one result of type T from a background job.
 */
package com.obdelia.com.singlebook;

/**
 * Receives the result of a background job.
 */
public interface DataCallBack<T> {

	void callBack(T data);
}
