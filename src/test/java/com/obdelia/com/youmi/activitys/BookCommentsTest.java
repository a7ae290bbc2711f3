/*
 * Drives the book-comment screens end to end against the server that ServerTestSupport waits for.
 * Seed data goes in through direct HTTP posts and through the app's own SupportThread. The screens
 * are then built with Robolectric, and their list rows are compared with what HttpImpl reads back
 * from the server. Every test starts logged out, and the tests rely on poster and newLoggedInUser
 * leaving their new user logged in, so the order of those calls and of cleanUser decides who each
 * screen acts as. The row helpers read straight from the adapter, and the await-based helpers keep
 * idling the main looper so background loads land before any assertion.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.fragment.DiscoverTest.awaitToast;
import static com.obdelia.com.fragment.DiscoverTest.get;
import static com.obdelia.com.fragment.DiscoverTest.poster;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.SupportThread;
import com.obdelia.com.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A book's comments (PinglunActivity, its comment tab, ShupingReplyActivity, PublishPinglunActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentsTest {

	/**
	 * Article id every test comments on. Comments pile up on it across tests, so texts carry
	 * System.nanoTime() and expectations are read from the server instead of fixed counts.
	 */
	static final String BOOK = "2";
	private Activity act;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		// A bare Activity that serves only as the Context for direct HTTP calls and as the owner
		// of the connectivity service the network test switches off.
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The detail page's 书评 button opens the book's comments: the server's top comments, then its newest; the unselected tab's label reads on its container. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailPageOpensCommentsTopCommentsFirst() throws Exception {
		User a = poster(act);
		String best = "最受欢迎" + System.nanoTime(), newest = "最新一条" + System.nanoTime();
		// The first comment gets four likes from four fresh users so it ranks first in the top
		// list; the second comment, posted after it, is the newest.
		JSONObject liked = comment(act, a, BOOK, best);
		for (int i = 0; i < 4; i++) {
			like(act, ServerTestSupport.newLoggedInUser(act), liked);
		}
		comment(act, a, BOOK, newest);
		// Logged out again so the detail and comment screens load as a guest.
		BookApp.cleanUser();
		Bundle b = new Bundle();
		b.putString("Articleid", BOOK);
		b.putInt("flag", 1);
		// The detail page reads its book id from a Bundle stored under the extra newbook.
		NovelDetailedActivity detail = Robolectric.buildActivity(NovelDetailedActivity.class, new Intent().putExtra("newbook", b)).setup().get();
		detail.findViewById(R.id.go_pinglun).performClick();
		// nextStarted only returns the Intent the click asked for; the test builds PinglunActivity
		// from it itself.
		Intent open = nextStarted(detail);
		assertEquals(PinglunActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(BOOK, open.getStringExtra("articleId"));
		PinglunActivity p = Robolectric.buildActivity(PinglunActivity.class, open).setup().get();
		assertReadsOnContainer(p, R.id.shuyou);
		// Expected order: page 1 of the list fetched with last argument 1, then page 1 of the list
		// fetched with last argument 0, five per page. The assertions below show the first is the
		// top list and the second is the newest.
		List<String> top = texts(HttpImpl.Shupinginfo(act, BOOK, 1, 5, 1).getSPlist());
		List<String> expected = new ArrayList<String>(top);
		expected.addAll(texts(HttpImpl.Shupinginfo(act, BOOK, 1, 5, 0).getSPlist()));
		// awaitRows waits for at least that many rows, so the exact comparison on the next line is
		// still needed.
		awaitRows(list(p), expected.size());
		assertEquals(expected, rows(list(p), R.id.content));
		assertEquals(best, expected.get(0));
		// The newest block starts right after the top block. For example, with three top comments
		// the newest one is at index 3.
		assertEquals(newest, expected.get(top.size()));
	}

	/** Pulling at the end appends the server's next page of 5; past the last page it says 已无更多. A pull before the first page or without network only closes the spinner. */
	@Test
	public void pullAtTheEndLoadsNextPage() throws Exception {
		User a = poster(act);
		for (int i = 0; i < 6; i++) {
			comment(act, a, BOOK, "第" + i + "条" + System.nanoTime());
		}
		PinglunActivity early = open(BOOK);
		// Clicking R.id.pinglun switches to the comment tab. executePendingTransactions then puts
		// its fragment in place before its view is looked up.
		early.findViewById(R.id.pinglun).performClick();
		early.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView first = (PullToRefreshListView) early.getSupportFragmentManager().findFragmentById(R.id.mianfrgment).getView()
				.findViewById(R.id.list_view_pinglun);
		// This pull comes before any page has loaded, so the only expected effect is that the
		// refresh ends.
		first.setRefreshing();
		ShadowLooper.idleMainLooper();
		assertFalse(first.isRefreshing());
		PinglunActivity p = open(BOOK);
		// top is the size of the block shown above the newest list. pages is the newest list's
		// page count at 5 per page.
		int top = HttpImpl.Shupinginfo(act, BOOK, 1, 5, 1).getSPlist().size();
		int pages = HttpImpl.Shupinginfo(act, BOOK, 1, 5, 0).getTotal_page_number();
		// At least six comments were just posted, so the first newest page is full and exactly top
		// + 5 rows come first.
		awaitRows(list(p), top + 5);
		PullToRefreshListView ptr = (PullToRefreshListView) frag(p).getView().findViewById(R.id.list_view_pinglun);
		ConnectivityManager cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the app's network check fails. The original NetworkInfo is kept
		// so it can be put back.
		shadowOf(cm).setActiveNetworkInfo(null);
		ptr.setRefreshing();
		awaitToast(act.getString(R.string.network_err));
		ShadowLooper.idleMainLooper();
		// The spinner closes although nothing was loaded.
		assertFalse(ptr.isRefreshing());
		shadowOf(cm).setActiveNetworkInfo(net);
		ptr.setRefreshing();
		List<String> page2 = texts(HttpImpl.Shupinginfo(act, BOOK, 2, 5, 0).getSPlist());
		awaitRows(list(p), top + 5 + page2.size());
		// Page 2 is appended after the first page. For example, with top 3 the first page fills
		// rows 3 to 7, and page 2 starts at row 8.
		assertEquals(page2, rows(list(p), R.id.content).subList(top + 5, top + 5 + page2.size()));
		// Pages 3 to pages are only waited for by row growth, not compared. When pages is 2 the
		// loop does not run.
		for (int s = 3; s <= pages; s++) {
			int n = rows(list(p), R.id.content).size();
			ptr.setRefreshing();
			awaitRows(list(p), n + 1);
		}
		// A pull past the last page adds nothing. It only shows 已无更多 and closes the spinner.
		ptr.setRefreshing();
		awaitToast("已无更多");
		ShadowLooper.idleMainLooper();
		assertFalse(ptr.isRefreshing());
	}

	/** A comment's 赞 counts once: the second tap says so and the server keeps one like. */
	@Test
	public void likeACommentOnce() throws Exception {
		String text = "点个赞" + System.nanoTime();
		JSONObject c = comment(act, poster(act), BOOK, text);
		// The liker is a new user, not the poster, and stays logged in for the screen.
		ServerTestSupport.newLoggedInUser(act);
		PinglunActivity p = open(BOOK);
		TextView like = (TextView) awaitRow(list(p), text).findViewById(R.id.likecount);
		assertEquals("赞 0", like.getText().toString());
		// The label changes at once on click. awaitUps then confirms separately that the server's
		// count has reached 1.
		like.performClick();
		assertEquals("赞 1", like.getText().toString());
		awaitUps(c, "1");
		// A second tap is refused with a toast. Both the label and the server's count stay at 1.
		like.performClick();
		awaitToast("亲，你已经赞过此条评论。");
		assertEquals("赞 1", like.getText().toString());
		assertEquals("1", ups(c));
	}

	/** Tapping a comment opens it with its replies, oldest first. */
	@Test
	public void aCommentOpensWithItsReplies() throws Exception {
		String text = "有回复的书评" + System.nanoTime();
		JSONObject c = comment(act, poster(act), BOOK, text);
		// One second user writes both replies in order, so their order on screen shows oldest
		// first.
		User b = poster(act);
		reply(act, b, BOOK, c, "第一条回复");
		reply(act, b, BOOK, c, "第二条回复");
		BookApp.cleanUser();
		ShupingReplyActivity r = openComment(open(BOOK), text);
		// The list-form awaitRows waits for exact equality, which also fixes the order of the two
		// replies.
		awaitRows((ListView) r.findViewById(R.id.listview), texts("第一条回复", "第二条回复"));
		assertEquals(text, ((TextView) r.findViewById(R.id.content)).getText().toString());
		assertEquals("回复 2", ((TextView) r.findViewById(R.id.huifucountTv)).getText().toString());
	}

	/** A logged-in reader with a full profile replies under a comment: the reply joins the list and the server. */
	@Test
	public void replyToAComment() throws Exception {
		String text = "等你回复" + System.nanoTime();
		final JSONObject c = comment(act, poster(act), BOOK, text);
		// A new user who writes the reply, different from the comment's author.
		poster(act);
		final ShupingReplyActivity r = openComment(open(BOOK), text);
		((EditText) r.findViewById(R.id.edit_pinglun)).setText("我的回复");
		r.findViewById(R.id.btn_send).performClick();
		awaitToast("发表成功");
		awaitRows((ListView) r.findViewById(R.id.listview), texts("我的回复"));
		assertEquals("回复 1", ((TextView) r.findViewById(R.id.huifucountTv)).getText().toString());
		// tid and pid from the comment's post reply select the thread. Page 1 of size 10 must hold
		// exactly the one new reply.
		assertEquals(texts("我的回复"), texts(HttpImpl.replyinfo(act, c.getInt("tid"), c.getInt("pid"), BOOK, 1, 10).getSPlist()));
	}

	/** 发表书评: an empty text is refused; a text is posted and the comments reopen with it as the newest. */
	@Test
	public void writeANewCommentEmptyRefused() throws Exception {
		poster(act);
		PinglunActivity p = open(BOOK);
		// Reads the fragment's private verify_pass by reflection and presses publish only once it
		// is true.
		awaitField(frag(p), "verify_pass", true);
		frag(p).getView().findViewById(R.id.publish_pinglun).performClick();
		Intent write = nextStarted(p);
		assertEquals(PublishPinglunActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(BOOK, write.getStringExtra("articleId"));
		PublishPinglunActivity pub = Robolectric.buildActivity(PublishPinglunActivity.class, write).setup().get();
		// With empty text the screen shows a toast and stays open.
		pub.findViewById(R.id.btn_submit).performClick();
		awaitToast("评论内容不能为空");
		assertFalse(pub.isFinishing());
		String text = "我的新书评" + System.nanoTime();
		((EditText) pub.findViewById(R.id.edit_pinglun)).setText(text);
		pub.findViewById(R.id.btn_submit).performClick();
		awaitToast("发表成功");
		// On success the writer finishes and starts the comments screen again for the same book.
		Intent back = nextStarted(pub);
		assertTrue(pub.isFinishing());
		assertEquals(BOOK, back.getStringExtra("articleId"));
		PinglunActivity again = Robolectric.buildActivity(PinglunActivity.class, back).setup().get();
		int top = HttpImpl.Shupinginfo(act, BOOK, 1, 5, 1).getSPlist().size();
		awaitRows(list(again), top + 1);
		// The new comment is the first row after the top block. For example, with three top
		// comments it is at index 3.
		assertEquals(text, rows(list(again), R.id.content).get(top));
	}

	/** Without a birth year the server's check (user-verify 21) sends the publish button to EditProfileActivity. */
	@Test
	public void publishNeedsACompleteProfile() throws Exception {
		// Unlike poster's user, this one fails the server's profile check, so the fragment's
		// verifyCode becomes "21".
		ServerTestSupport.newLoggedInUser(act);
		PinglunActivity p = open(BOOK);
		awaitField(frag(p), "verifyCode", "21");
		frag(p).getView().findViewById(R.id.publish_pinglun).performClick();
		awaitToast("请先完善个人资料");
		Intent edit = nextStarted(p);
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("type", 0));
	}

	// ---- helpers (also used by ReaderRankTest and QualityReviewTest)

	static PinglunActivity open(String aid) {
		// Builds the comments screen with only the articleId extra, as the detail page's intent
		// carries it.
		return Robolectric.buildActivity(PinglunActivity.class, new Intent().putExtra("articleId", aid)).setup().get();
	}

	static Fragment frag(PinglunActivity p) {
		// Idles the main looper first, so pending fragment transactions and posted work have run
		// before the lookup.
		ShadowLooper.idleMainLooper();
		return p.getSupportFragmentManager().findFragmentById(R.id.mianfrgment);
	}

	static ListView list(PinglunActivity p) {
		// The pull-to-refresh wrapper holds the actual ListView, which owns the adapter and the
		// header count that the row helpers use.
		return ((PullToRefreshListView) frag(p).getView().findViewById(R.id.list_view_pinglun)).getRefreshableView();
	}

	/** Taps the comment row showing text and opens the ShupingReplyActivity it starts. */
	static ShupingReplyActivity openComment(PinglunActivity p, String text) throws Exception {
		ListView lv = list(p);
		awaitRow(lv, text);
		// rows leaves headers out, so the header count is added back to get the adapter position.
		// awaitRow has already made sure the text is present.
		int i = rows(lv, R.id.content).indexOf(text) + lv.getHeaderViewsCount();
		// Clicks with a row view built from the adapter; both position and id are passed as i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		Intent in = nextStarted(p);
		assertEquals(ShupingReplyActivity.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(ShupingReplyActivity.class, in).setup().get();
	}

	/** u posts a book comment as PublishPinglunActivity does; the server's reply holds tid and pid. */
	static JSONObject comment(Activity act, User u, String aid, String text) {
		// The server's reply must carry code 1, which send checks, and it holds the tid and pid
		// that reply, like and ups use.
		return send(act, u, "book-add_shuping", "articleid", aid, "message", text);
	}

	static JSONObject reply(Activity act, User u, String aid, JSONObject c, String text) throws Exception {
		return send(act, u, "book-add_shuping_reply", "tid", c.getString("tid"), "pid", c.getString("pid"), "articleid", aid, "message", text);
	}

	private static JSONObject send(Activity act, User u, String action, String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		// uid, token and CommonUtils.getPublicArgs go in the query string; the key/value fields go
		// in the POST body.
		JSONObject r = HttpComm.post("http://app.bookapi.example/" + action + "?uid=" + u.getUid() + "&token=" + u.getToken()
				+ CommonUtils.getPublicArgs(act), m);
		// Any code other than "1" fails the test, with the whole reply as the failure message.
		assertEquals(String.valueOf(r), "1", r.optString("code"));
		return r;
	}

	static void like(Activity act, User u, JSONObject c) throws Exception {
		// Runs SupportThread's body on the calling thread, so the like is complete when this
		// method returns.
		new SupportThread(act, u.getUid(), u.getToken(), c.getInt("tid"), c.getInt("pid"), 0).run();
	}

	static String ups(JSONObject c) throws Exception {
		// Reads the "up" count of the first entry the server lists for the comment's pid, as a
		// string.
		return get("http://app.bookclub.example/store-book_commend_pid?pid=" + c.getString("pid")).getJSONArray("list").getJSONObject(0).getString("up");
	}

	private static void awaitUps(final JSONObject c, final String n) throws Exception {
		await("up = " + n, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return n.equals(ups(c));
			}
		});
	}

	/**
	 * Maps server entries to their message text so they can be compared with row texts.
	 */
	static List<String> texts(List<Shuping_maininfo> l) {
		List<String> out = new ArrayList<String>();
		for (Shuping_maininfo s : l) {
			out.add(s.getMessage());
		}
		return out;
	}

	static List<String> texts(String... s) {
		// The list Arrays.asList returns has a fixed size and is only used for equality checks.
		return java.util.Arrays.asList(s);
	}

	/** The text of view id in each data row the list's adapter gives (headers and footers left out). */
	static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Data rows run from the header count up to the count minus the footers, and a null
		// adapter gives an empty list. Each row comes from getView with no view to reuse, so rows
		// scrolled off screen are read too.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** The tabs' container (R.id.RadioGroup) behind the unselected label is white, unlike the label. */
	static void assertReadsOnContainer(Activity a, int label) {
		// Samples the centre pixel of the container's bitmap background. The tests that call this
		// run in native graphics mode, so the pixel is actually drawn.
		Bitmap box = ((BitmapDrawable) a.findViewById(R.id.RadioGroup).getBackground()).getBitmap();
		assertEquals(Color.WHITE, box.getPixel(box.getWidth() / 2, box.getHeight() / 2));
		assertNotEquals(Color.WHITE, ((TextView) a.findViewById(label)).getCurrentTextColor());
	}

	static void awaitRows(final ListView lv, final int n) throws Exception {
		await(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Uses >= so rows that arrive later do not break the wait.
				return rows(lv, R.id.content).size() >= n;
			}
		});
	}

	static void awaitRows(final ListView lv, final List<String> texts) throws Exception {
		await("rows " + texts, new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv, R.id.content).equals(texts);
			}
		});
	}

	/** Waits for the row showing text and returns its view. */
	static View awaitRow(final ListView lv, final String text) throws Exception {
		await("row " + text, new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv, R.id.content).contains(text);
			}
		});
		// After the wait the text is present. Its index plus the header count gives the adapter
		// position of a freshly built row view.
		int i = rows(lv, R.id.content).indexOf(text) + lv.getHeaderViewsCount();
		return lv.getAdapter().getView(i, null, lv);
	}

	static void awaitField(final Object o, final String name, final Object value) throws Exception {
		await(name + " = " + value, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Looks the field up only on the object's own class. A missing name throws
				// NoSuchFieldException, which await passes up as a test error.
				Field f = o.getClass().getDeclaredField(name);
				f.setAccessible(true);
				return value.equals(f.get(o));
			}
		});
	}
}
