/*
 * Exercises the SQLite tables through the adapters the app uses: DBAdapter for the shelf,
 * RecodeHistoryTable for bought chapters, LastReadTable for the last book read, and DiscoverTable
 * for kept feed replies. The tests assume each one starts with empty tables, which the initial
 * null in lastReadIsTheNewestRow depends on. Worker threads are driven by calling run() on the
 * test thread, so their results can be read as soon as the call returns. The offline test switches
 * the active network off, so only local rows are used.
 */
package com.obdelia.com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.singlebook.InitLocalBook;
import com.obdelia.com.threads.DiscoverListThread;
import com.obdelia.com.threads.SubedchaptersinfoThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database tables as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class DbTablesTest {

	/**
	 * Application context for the tests that need no activity.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Books InitLocalBook puts on the guest shelf show once on every user's shelf. */
	@Test
	public void guestShelfBooksShowForEveryUser() {
		InitLocalBook.initClientBook(ctx, "101,102");
		// Calling again with an id already on the guest shelf leaves the count at 2, so
		// initClientBook adds no duplicates.
		InitLocalBook.initClientBook(ctx, "101");
		DBAdapter db = new DBAdapter(ctx).open();
		// Neither uid "5" nor uid "6" owns a row here, so both counts come only from the
		// guest-shelf books.
		assertEquals(2, db.queryMyBFData(new ArrayList<BFBook>(), "5").size());
		assertEquals(2, db.queryMyBFCount("6"));
		db.close();
	}

	/** A book on one user's shelf is not on another user's. */
	@Test
	public void userShelfIsPerUid() {
		DBAdapter db = new DBAdapter(ctx).open();
		BFBook b = new BFBook();
		b.setArticleid("300");
		db.insertBook(b);
		// insertBook stores the book on its own; insertGx links it to uid "5", and only that link
		// puts it on that uid's shelf.
		db.insertGx("300", "5", 0);
		assertEquals("300", db.queryMyBFData(new ArrayList<BFBook>(), "5").get(0).getArticleid());
		assertEquals(0, db.queryMyBFCount("6"));
		db.close();
	}

	/** Callers update the bought-chapter row and insert it when the update changed none. */
	@Test
	public void boughtChaptersRowIsInsertedThenReplaced() {
		RecodeHistoryTable t = new RecodeHistoryTable(ctx).open();
		// updateRecord returns the number of rows changed: 0 while no row exists, which is the
		// callers' cue to insert.
		assertEquals(0, t.updateRecord("5", "100", 1, "12"));
		t.insertRecord("5", "100", 1, "12");
		assertEquals(1, t.updateRecord("5", "100", 1, "12,15"));
		assertEquals("12,15", t.queryRecordHistroy("5", "100"));
		// Another uid's query gives an empty string, not null.
		assertEquals("", t.queryRecordHistroy("6", "100"));
		t.close();
	}

	/** Offline, SubedchaptersinfoThread joins the chapters bought as guest and by the user in this book. */
	@Test
	public void offlineBoughtChaptersJoinGuestAndUserRowsOfTheBook() throws Exception {
		// bought is the set's text form, the same text callers store in the record.
		String bought = JsonToBean.JsonToSubedchaptersinfo(new JSONObject("{'subed_textid_list':['12',15]}"))
				.getSubed_textid_list().toString();
		RecodeHistoryTable t = new RecodeHistoryTable(ctx).open();
		t.insertRecord("5", "100", 1, bought);
		t.insertRecord("0", "100", 1, "11");
		t.insertRecord("5", "200", 1, "99");
		t.insertRecord("6", "100", 1, "77");
		t.close();
		// With no active network, the thread reads the local rows instead of asking the server.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SubedchaptersinfoThread th = new SubedchaptersinfoThread(ctx, new Handler(Looper.getMainLooper()), "100", "5", "tk");
		// run() is called directly rather than start(), so scif is filled when the call returns.
		th.run();
		// The expected set joins the guest row "11" with uid 5's "12" and "15" for book 100; uid
		// 5's row for book 200 and uid 6's row are left out.
		assertEquals(new HashSet<String>(Arrays.asList("11", "12", "15")), th.scif.getSubed_textid_list());
	}

	/** The bookshelf's last read book is the one read most recently, with its chapter and place. */
	@Test
	public void lastReadIsTheNewestRow() {
		LastReadTable last = new LastReadTable(ctx).open();
		assertNull(last.queryLastBook());
		// Rows go in through the raw database handle so that readtime can be set directly. Book
		// 100, with time 2000, is inserted before book 200, with time 1000, which shows the choice
		// follows readtime and not insertion order.
		SQLiteDatabase d = new DBAdapter(ctx).open().getDB();
		d.insert("last_read", null, read("100", "c1", 10, 2000L));
		d.insert("last_read", null, read("200", "c9", 42, 1000L));
		Map<String, String> book = last.queryLastBook();
		assertEquals("100", book.get("articleid"));
		assertEquals("c1", book.get("textid"));
		// The map holds posi as a string.
		assertEquals("10", book.get("posi"));
	}

	private static ContentValues read(String aid, String textid, int posi, long time) {
		ContentValues v = new ContentValues();
		v.put("articleid", aid);
		v.put("textid", textid);
		v.put("posi", posi);
		v.put("readtime", time);
		return v;
	}

	/** On start the discover feed comes from the kept reply, with no network. */
	@SuppressWarnings("unchecked")
	@Test
	public void discoverFeedStartsFromKeptReply() {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		// The reply is kept under the key that the hot-article feed reads on start.
		new DiscoverTable(act, new DBAdapter(act).open().getDB()).insert("hottheme",
				"{'code':'1','page_count':'3','list':[{'id':'9','userid':'5','title':'帖'}]}");
		final Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Message.obtain(m) keeps a copy because the looper recycles m once handleMessage
				// returns.
				got[0] = Message.obtain(m);
			}
		};
		new DiscoverListThread(act, h, 1, 10, DiscoverListThread.HOT_ARTICLE, DiscoverListThread.IS_INIT, true).run();
		// The thread posts its result to h; idling the main looper delivers it before the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(999, got[0].what);
		// arg1 carries the kept reply's page_count of 3, and obj carries the parsed list of posts.
		assertEquals(3, got[0].arg1);
		assertEquals("帖", ((List<DiscoverBean>) got[0].obj).get(0).getTitle());
	}
}
