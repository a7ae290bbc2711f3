/*
 * Two static Hashtables keyed by the same id and reachable from any thread. Hashtable synchronizes
 * each single call, but a sequence such as a lookup followed by a put needs its own lock to act as
 * one step.
 */
package com.obdelia.com.common;

import com.obdelia.com.http.DownFile;

import java.util.Hashtable;

/**
 * Whole-book download bookkeeping shared by the shelf and the download jobs.
 */
public class HCData {

	/** aid -> running download */
	public static final Hashtable<String, DownFile> downingBook = new Hashtable<String, DownFile>();
	/** aid -> finished book file */
	public static final Hashtable<String, String> downOK = new Hashtable<String, String>();

	/**
	 * Only removes the entries from both tables; nothing is called on the DownFile objects that
	 * were held in downingBook.
	 */
	public static void clearAll() {
		downingBook.clear();
		downOK.clear();
	}
}
