/*
 * Caches one JSON text per key in the discover table of the shared database, which the caller
 * opens and passes in; reads give null for an unknown key.
 */
package com.obdelia.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Last feed replies of the discover screens (table discover): key -> whole JSON text.
 */
public class DiscoverTable {

	private final SQLiteDatabase db;

	public DiscoverTable(Context context, SQLiteDatabase db) {
		this.db = db;
	}

	/** The JSON kept under key, or null. */
	public String selectRecord(String key) {
		Cursor c = db.rawQuery("SELECT json FROM discover WHERE rkey=?", new String[] { key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Returns 0 when no row has this key; insert must then be used to create it.
	 */
	public int updateRecord(String key, String json) {
		ContentValues v = new ContentValues();
		v.put("json", json);
		return db.update("discover", v, "rkey=?", new String[] { key });
	}

	public long insert(String key, String json) {
		ContentValues v = new ContentValues();
		v.put("rkey", key);
		v.put("json", json);
		// Replaces any row with the same key.
		return db.insertWithOnConflict("discover", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
