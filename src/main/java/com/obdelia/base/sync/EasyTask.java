/*
 * Adds only a caller reference fixed at construction and one main-thread Handler shared by every
 * subclass; the AsyncTask steps are left to subclasses.
 */
package com.obdelia.base.sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask that keeps the object which started it (an Activity, Fragment or Context) in
 * {@code caller}. HANDLER posts to the main thread.
 */
public abstract class EasyTask<Caller, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected static final Handler HANDLER = new Handler(Looper.getMainLooper());

	protected final Caller caller;

	public EasyTask(Caller caller) {
		this.caller = caller;
	}
}
