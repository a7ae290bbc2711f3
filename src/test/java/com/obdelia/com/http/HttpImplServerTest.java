/*
 * Calls HttpImpl's request methods and the app's LoginThread, RegistThread and DownFile against
 * the running book server, checking the parsed beans against the server's seeded books, chapters,
 * accounts and comments. Threads report through handler, which records each message's what in
 * whats; whatOf starts a thread, waits for it, then drains the main looper before reading the
 * list. newUser registers a fresh account with a nanoTime name and a new phone number, so repeated
 * runs never collide, and BookApp's user is cleared around every test. downloadCutMidwayIsNotKept
 * installs a JVM-wide ResponseCache and swaps DownFile's static handler, restoring both in a
 * finally block.
 */
package com.obdelia.com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.RDBook;
import com.obdelia.com.beans.SearchResult;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.beans.Shupinginfo;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.UserCoinDetailbean;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.threads.LoginThread;
import com.obdelia.com.threads.RegistThread;
import com.obdelia.com.youmi.activitys.BookApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HttpImpl's jobs against the running stand-in book server (seed: stubs/server/books.txt). */
@RunWith(RobolectricTestRunner.class)
public class HttpImplServerTest {

	private Activity act;
	/**
	 * Filled only when the main looper runs the queued messages, and cleared by whatOf before each
	 * thread.
	 */
	private final List<Integer> whats = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		BookApp.cleanUser();
	}

	/** Runs one of the app's threads and returns the first what it sent to its handler (-1: none). */
	private int whatOf(Thread t) throws InterruptedException {
		whats.clear();
		t.start();
		t.join(30000);
		// The thread only queues its messages; running them here fills whats before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// -1 also results when the thread has not reported within the 30-second join.
		return whats.isEmpty() ? -1 : whats.get(0);
	}

	private User newUser() {
		String name = "u" + System.nanoTime();
		// regist returns the raw JSON; code "1" is required so the test fails at once if
		// registration was refused.
		User u = JsonToBean.JsonToUser(HttpImpl.regist(act, name, "secret1", ServerTestSupport.newPhone(), "n" + name));
		assertEquals("1", u.getCode());
		return u;
	}

	private static long now() {
		// Seconds since the epoch, the timestamp subText takes.
		return System.currentTimeMillis() / 1000;
	}

	/** LoginActivity's threads: 1 registered / logged in, 2 name taken / no such user, 3 wrong password. */
	@Test
	public void registerThenLogIn() throws Exception {
		String name = "书友" + System.nanoTime();
		assertEquals(1, whatOf(new RegistThread(act, name, "secret1", ServerTestSupport.newPhone(), handler, "昵称" + name)));
		String uid = BookApp.getLoginUser().getUid();
		assertEquals(name, BookApp.getLoginUser().getUsername());
		// Same name, new phone and password: the server refuses the name, giving what 2.
		assertEquals(2, whatOf(new RegistThread(act, name, "secret2", ServerTestSupport.newPhone(), handler, "别名" + name)));
		BookApp.cleanUser();
		assertEquals(3, whatOf(new LoginThread(act, name, "secret2", handler)));
		// A failed login leaves the user that cleanUser removed unset.
		assertNull(BookApp.getLoginUser());
		assertEquals(1, whatOf(new LoginThread(act, name, "secret1", handler)));
		// Logging in again must return the account registered above, not a new one.
		assertEquals(uid, BookApp.getLoginUser().getUid());
		assertEquals(2, whatOf(new LoginThread(act, "无此人" + System.nanoTime(), "secret1", handler)));
	}

	@Test
	public void bookInfoAndCatalogue() {
		Shubenxinxiye info = HttpImpl.Shubenxinxiye(act, "1", null);
		assertEquals("雾港灯塔", info.getTitle());
		assertEquals("岚溪", info.getAuthor());
		assertEquals(5, info.getTextcount());
		// The first VIP chapter is display order 4, matching chapter 104 being the first flagged
		// VIP in the catalogue below.
		assertEquals(4, info.getFirst_vip_chapter_displayorder());
		Shubenmulu mul = HttpImpl.ShubenmuluAll(act, "1");
		assertEquals("雾港灯塔", mul.getTitle());
		StringBuilder sb = new StringBuilder();
		for (Chapterinfo c : mul.getMulist()) {
			sb.append(c.getId()).append(':').append(c.getIs_vip()).append(' ');
		}
		assertEquals("101:0 102:0 103:0 104:1 105:1 ", sb.toString());
	}

	@Test
	public void freeChapterText() {
		RDBook rb = HttpImpl.downText(act, "102");
		assertEquals("第二章 礁石上的脚印", rb.getTextTitle());
		assertTrue(rb.getText().contains("退潮以后"));
		assertEquals("101", rb.getPreId());
		assertEquals("103", rb.getNextId());
		// The multi-chapter fetch, called with a null first argument, also serves a free chapter's
		// text.
		assertTrue(HttpImpl.downVipTexts(null, act, "102").get(0).getText().contains("退潮以后"));
	}

	/** Chapter 104 costs 10: refused at balance 0, readable once credited and subscribed. */
	@Test
	public void vipChapterNeedsCreditAndSubscription() throws Exception {
		User u = newUser();
		BookApp.setUser(u);
		// Without a subscription a bean still comes back, only its text is null.
		assertNull(HttpImpl.downVipText(act, "104").getText());
		assertEquals("2", HttpImpl.subText("104", now()).getString("code"));
		// credit returns the new balance: 0 plus 10 is 10, exactly chapter 104's price, so the
		// second subscription gets code "1".
		assertEquals(10, ServerTestSupport.credit(u.getUid(), 10));
		assertEquals("1", HttpImpl.subText("104", now()).getString("code"));
		assertTrue(HttpImpl.downVipText(act, "104").getText().contains("信纸只有薄薄一页"));
		assertTrue(HttpImpl.Subed_chapters_info(act, "1", u.getUid(), u.getToken()).getSubed_textid_list().contains("104"));
		UserCoinDetailbean coins = HttpImpl.syncUserCoinDetail(act, u.getUid(), u.getToken());
		// 10 credited minus 10 spent leaves "0", and rc holds two entries after one credit and one
		// purchase.
		assertEquals("0", coins.getYuedubi_count());
		assertEquals(2, coins.getRc().size());
	}

	/** As a guest: the free chapters of book 2 into its file, each chapter's offset at its title. */
	@Test
	public void downloadWholeBook() throws Exception {
		DownFile df = new DownFile(act, "2", "青瓦巷的夏天");
		df.doDown();
		// doDown finishes before returning, so the outcome is read straight away; 1 is the success
		// value.
		assertEquals(1, df.isOK);
		byte[] data = Files.readAllBytes(new File(df.filelocation).toPath());
		String text = new String(data, "UTF-8");
		assertTrue(text.contains("搬家那天下了一场急雨"));
		// A phrase from book 2 must be absent, so only the free chapters were written.
		assertFalse(text.contains("秦阿婆"));
		assertFalse(text.contains("#nan#"));
		Chapterinfo second = df.mul.getMulist().get(1);
		byte[] title = "第二章 修车铺".getBytes("UTF-8");
		// getPosi is a byte offset into the UTF-8 file, not a character index, so the title's
		// encoded length is decoded at that offset.
		assertEquals("第二章 修车铺", new String(data, second.getPosi(), title.length, "UTF-8"));
	}

	/** The connection breaks after the first bytes of book 3's text: nothing is indexed or kept, and the end is told as a failure (18). */
	@Test
	public void downloadCutMidwayIsNotKept() throws Exception {
		// A non-null CacheResponse makes HttpURLConnection take this body instead of asking the
		// network; other paths get null and reach the real server.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				return !uri.getPath().endsWith("book-download") ? null : new CacheResponse() {
					@Override
					public Map<String, List<String>> getHeaders() {
						Map<String, List<String>> h = new HashMap<String, List<String>>();
						// A null key carries the status line in HttpURLConnection header maps.
						h.put(null, Arrays.asList("HTTP/1.1 200 OK"));
						// Promises 5000 bytes though far fewer arrive, so the reader keeps going
						// until the failing stream throws.
						h.put("Content-Length", Arrays.asList("5000"));
						return h;
					}

					@Override
					public InputStream getBody() {
						// One line of data, then every further read throws as a reset connection
						// would.
						return new SequenceInputStream(new ByteArrayInputStream("#nan#wu#ou#ni#tou#fo###1\n".getBytes()),
								new InputStream() {
									@Override
									public int read() throws IOException {
										throw new IOException("connection reset");
									}
								});
					}
				};
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				// Returning null stores nothing, so this cache never affects later requests.
				return null;
			}
		});
		Handler shelf = DownFile.handler;
		// DownFile reports through a static handler; this test's handler takes its place so the
		// messages land in whats.
		DownFile.handler = handler;
		whats.clear();
		try {
			DownFile df = new DownFile(act, "3", "书");
			df.doDown();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(-1, df.isOK);
			assertNull(df.filelocation);
			// Exactly one message, 18, and isOK -1 with no file location means the half-read text
			// was neither indexed nor kept.
			assertEquals(Arrays.asList(18), whats);
		} finally {
			ResponseCache.setDefault(null);
			DownFile.handler = shelf;
		}
	}

	/** The shelf kept on the server: synMyfavor adds and deletes, syncBFBook reads it back. */
	@Test
	public void shelfSync() throws Exception {
		User u = newUser();
		String uid = u.getUid(), token = u.getToken();
		// The third argument lists books to add, comma-separated; the fourth lists books to
		// delete.
		assertEquals("1", HttpImpl.synMyfavor(act, uid, token, "2,3", "").getString("code"));
		assertEquals(ids("2", "3"), ids(HttpImpl.syncBFBook(act, uid, token)));
		// The reply is not checked; reading the shelf back shows the delete worked.
		HttpImpl.synMyfavor(act, uid, token, "", "3");
		assertEquals(ids("2"), ids(HttpImpl.syncBFBook(act, uid, token)));
	}

	/**
	 * Compared as sets, so the server's order does not matter.
	 */
	private static Set<String> ids(List<BFBook> books) {
		Set<String> s = new HashSet<String>();
		for (BFBook b : books) {
			s.add(b.getArticleid());
		}
		return s;
	}

	private static Set<String> ids(String... ids) {
		Set<String> s = new HashSet<String>();
		for (String id : ids) {
			s.add(id);
		}
		return s;
	}

	@Test
	public void searchWithNoHitAndWithHits() {
		assertTrue(HttpImpl.seachList(act, "没有这本书", 1).getBookList().isEmpty());
		SearchResult r = HttpImpl.seachList(act, "灯塔", 1);
		assertEquals(1, r.getBookList().size());
		assertEquals("1", r.getBookList().get(0).getArticleid());
		// Bkcount must match the one hit in the list.
		assertEquals(1, r.getBkcount());
	}

	@Test
	public void bookComments() {
		boolean seeded = false;
		// Comments other tests post come first: page on until the seeded one.
		for (int page = 1; !seeded && page < 20; page++) {
			Shupinginfo sp = HttpImpl.Shupinginfo(act, "3", page, 10, 0);
			// Only page 1 must have comments; later pages may be empty once the list runs out.
			assertTrue(page > 1 || !sp.getSPlist().isEmpty());
			for (Shuping_maininfo m : sp.getSPlist()) {
				seeded |= m.getMessage().contains("一个故事换一夜住宿") && "读书的阿远".equals(m.getAuthor());
			}
		}
		assertTrue(seeded);
	}
}
