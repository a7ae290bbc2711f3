/*
 * Reads the latest reading position from the last_read table, holding one reference to the shared
 * database between open() and close().
 */
package com.obdelia.com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Reading history (table last_read): per book the chapter and position last read, and when.
 */
public class LastReadTable {

	private final Context context;
	private SQLiteDatabase db;

	public LastReadTable(Context context) {
		this.context = context;
	}

	public LastReadTable open() {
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

	/**
	 * The most recently read book: keys articleid, title, textid, subhead, posi, readtime; null
	 * when nothing has been read.
	 */
	public Map<String, String> queryLastBook() {
		// Newest readtime first, limited to one row; rows with a null readtime sort last in
		// descending order.
		Cursor c = db.query("last_read", new String[] { "articleid", "title", "textid", "subhead", "posi", "readtime" },
				null, null, null, null, "readtime DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Map<String, String> book = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Every column is read as text, so posi and readtime arrive as digit strings such
				// as "1200", and the keys equal the requested column names.
				book.put(c.getColumnName(i), c.getString(i));
			}
			return book;
		} finally {
			c.close();
		}
	}
}
