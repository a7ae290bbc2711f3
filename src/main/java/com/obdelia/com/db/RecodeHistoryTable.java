/*
 * Stores and reads the chapter ids a user has bought in a book, one recode_history row per (uid,
 * articleid). Callers update first and insert only when the update changed no row. insertRecord
 * uses a plain insert, which the primary key refuses for an existing pair. Like the other tables,
 * it holds its own reference to the shared database from open() to close().
 */
package com.obdelia.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Bought chapters (table recode_history): one row per user and book holding the bought chapter ids
 * as one comma-joined text. Guest purchases are kept under uid "0" or "-1".
 */
public class RecodeHistoryTable {

	private final Context context;
	private SQLiteDatabase db;

	public RecodeHistoryTable(Context context) {
		this.context = context;
	}

	public RecodeHistoryTable open() {
		if (db == null || !db.isOpen()) {
			db = DBAdapter.openShared(context);
		}
		return this;
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/** The bought chapter ids of uid in book aid as stored, "" when there are none. */
	public String queryRecordHistroy(String uid, String aid) {
		Cursor c = db.rawQuery("SELECT textids FROM recode_history WHERE uid=? AND articleid=?", new String[] { uid, aid });
		try {
			// A missing row and a row with null textids both give "", so callers need no null
			// check.
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/** Replaces the stored ids; returns the number of rows changed (0 when there is no row yet). */
	public int updateRecord(String uid, String aid, int type, String textIds) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("textids", textIds);
		return db.update("recode_history", v, "uid=? AND articleid=?", new String[] { uid, aid });
	}

	public long insertRecord(String uid, String aid, int type, String textIds) {
		ContentValues v = new ContentValues();
		v.put("uid", uid);
		v.put("articleid", aid);
		v.put("type", type);
		v.put("textids", textIds);
		return db.insert("recode_history", null, v);
	}
}
