/*
 * Opens one SQLite database shared by all the table classes and answers the bookshelf queries.
 * openShared hands out the helper's writable database with one extra reference per caller. Each
 * open() takes one reference and close() gives it back, so adapters and table objects can close on
 * their own while the helper keeps the file open. Books live in bookshelf and ownership in gx.
 * queryMyBFData joins the two, and the update methods change single bookshelf columns keyed by
 * articleid. Call open() before any query, because every method uses db directly.
 */
package com.obdelia.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdelia.com.beans.BFBook;

import java.util.List;

/**
 * The app database. Its bookshelf side: table bookshelf (one row per book: cover, local text file,
 * last update time, update flag) and table gx (which user has which book on the shelf; uid "0" is
 * the guest). The other tables belong to RecodeHistoryTable, LastReadTable and DiscoverTable.
 */
public class DBAdapter {

	private static final String DB_NAME = "obdelia.db";
	private static final int DB_VERSION = 1;
	/**
	 * Cached helper and the application context it was built for; both are read and replaced only
	 * inside the synchronized openShared.
	 */
	private static Helper helper;
	private static Context helperCtx;

	private final Context context;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	/** One helper per process (a new application context gets a new one). */
	static synchronized SQLiteDatabase openShared(Context context) {
		// Keys the helper by the application context, or by the given context when there is none,
		// so every screen of one process shares one helper.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (helper == null || helperCtx != app) {
			helper = new Helper(app);
			helperCtx = app;
		}
		SQLiteDatabase d = helper.getWritableDatabase();
		// SQLiteDatabase.close() drops only one reference, so one adapter closing does not shut
		// the database for the others.
		d.acquireReference();
		return d;
	}

	public DBAdapter open() {
		// A second open() while still open takes no further reference, so one close() balances any
		// number of open() calls.
		if (db == null || !db.isOpen()) {
			db = openShared(context);
		}
		return this;
	}

	/** Gives back this adapter's hold on the shared database. */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	/** Whether the book has a bookshelf row. */
	public boolean exitBookBF(String aid) {
		return count("SELECT COUNT(*) FROM bookshelf WHERE articleid=?", aid) > 0;
	}

	public long insertBook(BFBook book) {
		ContentValues v = new ContentValues();
		v.put("articleid", book.getArticleid());
		v.put("title", book.getTitle());
		v.put("author", book.getAuthor());
		v.put("imgfile", book.getImgFile());
		v.put("imagefname", book.getImagefname());
		v.put("source", book.getSource());
		v.put("sortname", book.getSortname());
		v.put("last_text_time", book.getLast_text_time());
		v.put("finishflag", book.getFinishFlag());
		// CONFLICT_REPLACE deletes the old row with the same articleid and inserts a new one. When
		// a book already on the shelf is inserted again, bookfile, lastuptime, needup and upcount
		// fall back to their defaults.
		return db.insertWithOnConflict("bookshelf", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Whether user uid has the book on the shelf. */
	public boolean exitBookGx(String aid, String uid) {
		return count("SELECT COUNT(*) FROM gx WHERE articleid=? AND uid=?", aid, uid) > 0;
	}

	public long insertGx(String aid, String uid, int flag) {
		ContentValues v = new ContentValues();
		v.put("articleid", aid);
		v.put("uid", uid);
		v.put("flag", flag);
		v.put("addtime", System.currentTimeMillis());
		// Re-adding a book for the same user replaces the (articleid, uid) row with a fresh
		// addtime, which moves the book to the front of queryMyBFData's order.
		return db.insertWithOnConflict("gx", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Records the downloaded text file of the book and its update time. */
	public int updateSetBookFile(String path, String aid, long lastuptime) {
		ContentValues v = new ContentValues();
		v.put("bookfile", path);
		v.put("lastuptime", lastuptime);
		return db.update("bookshelf", v, "articleid=?", new String[] { aid });
	}

	/** Sets the book's "has an update" flag and its count of new chapters. */
	public int setNeedUp(String aid, int needUp, int newCount) {
		ContentValues v = new ContentValues();
		v.put("needup", needUp);
		v.put("upcount", newCount);
		return db.update("bookshelf", v, "articleid=?", new String[] { aid });
	}

	public int upLasttime(String aid, long lastuptime) {
		ContentValues v = new ContentValues();
		v.put("lastuptime", lastuptime);
		return db.update("bookshelf", v, "articleid=?", new String[] { aid });
	}

	/** Adds to list the shelf books of user uid and of the guest ("0"), newest first. */
	public <L extends List<BFBook>> L queryMyBFData(L list, String uid) {
		// GROUP BY merges a book held by both uid and the guest into one row, ranked by its latest
		// add. For example, adds at 100 (guest) and 300 (uid) give one row ranked by 300. Books in
		// gx with no bookshelf row drop out of the join.
		Cursor c = db.rawQuery("SELECT b.articleid, b.title, b.author, b.imgfile, b.imagefname, b.source, b.sortname,"
				+ " b.last_text_time, b.finishflag FROM bookshelf b JOIN gx g ON g.articleid=b.articleid"
				+ " WHERE g.uid=? OR g.uid='0' GROUP BY b.articleid ORDER BY MAX(g.addtime) DESC", new String[] { uid });
		try {
			while (c.moveToNext()) {
				BFBook book = new BFBook();
				book.setArticleid(c.getString(0));
				book.setTitle(c.getString(1));
				book.setAuthor(c.getString(2));
				book.setImgFile(c.getString(3));
				book.setImagefname(c.getString(4));
				book.setSource(c.getString(5));
				book.setSortname(c.getString(6));
				book.setLast_text_time(c.getString(7));
				book.setFinishFlag(c.getInt(8));
				list.add(book);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public long queryMyBFCount(String uid) {
		// Counts from gx alone, each book once even if both uid and the guest hold it.
		return count("SELECT COUNT(DISTINCT articleid) FROM gx WHERE uid=? OR uid='0'", uid);
	}

	private long count(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE bookshelf (articleid TEXT PRIMARY KEY, title TEXT, author TEXT, imgfile TEXT,"
					+ " imagefname TEXT, source TEXT, sortname TEXT, last_text_time TEXT, finishflag INTEGER DEFAULT 0,"
					+ " bookfile TEXT, lastuptime INTEGER DEFAULT 0, needup INTEGER DEFAULT 0, upcount INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE gx (articleid TEXT, uid TEXT, flag INTEGER DEFAULT 0, addtime INTEGER,"
					+ " PRIMARY KEY (articleid, uid))");
			db.execSQL("CREATE TABLE recode_history (uid TEXT, articleid TEXT, type INTEGER, textids TEXT,"
					+ " PRIMARY KEY (uid, articleid))");
			db.execSQL("CREATE TABLE last_read (articleid TEXT PRIMARY KEY, title TEXT, textid TEXT, subhead TEXT,"
					+ " posi INTEGER DEFAULT 0, readtime INTEGER)");
			db.execSQL("CREATE TABLE discover (rkey TEXT PRIMARY KEY, json TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
