/*
 * Checks the discover square's review tab and QualityReviewActivity against the server. The test
 * asks the server for page 1 and page 2 itself and expects the lists to show the same texts in the
 * same order, with page 2 appended after a load-more. setUp seeds twelve reviews on book 1 once
 * and keeps the two it needs later in static fields. reviewTab starts MainActivity on the discover
 * tab, clicks the review indicator and searches the window for the list backed by
 * QualityReviewAdapter. The other tests then click, recycle or pull that list's rows.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.fragment.DiscoverTest.all;
import static com.obdelia.com.fragment.DiscoverTest.get;
import static com.obdelia.com.fragment.DiscoverTest.poster;
import static com.obdelia.com.fragment.DiscoverTest.pull;
import static com.obdelia.com.fragment.DiscoverTest.scrollToEnd;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.awaitRows;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.comment;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.reply;
import static com.obdelia.com.youmi.activitys.BookCommentsTest.rows;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.adapters.QualityReviewAdapter;
import com.obdelia.com.beans.User;
import com.obdelia.com.fragment.DiscoverMainFragment;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The quality reviews (书评 tab of the discover square, QualityReviewActivity) and what a review opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QualityReviewTest {

	/** The newest of the 12 reviews this class writes on book 1; it has two replies. */
	private static String review;
	/** The review before it, by a user who set no sex. */
	private static String sexless;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Seeding runs only while review is unset; review is assigned last, so a setup that fails
		// midway seeds again on the next test.
		if (review == null) {
			User u = poster(act);
			for (int i = 0; i < 10; i++) {
				// System.nanoTime makes each text unique, so indexOf finds this run's rows even
				// when earlier runs left reviews behind.
				comment(act, u, "1", "好书评" + i + " " + System.nanoTime());
			}
			User none = ServerTestSupport.newLoggedInUser(act);
			// Every profile field is empty, including the fourth, which is the sex argument as
			// ReaderRankTest uses it, so this user has no sex set.
			assertEquals("1", HttpImpl.editprofile(act, "", "", "", "", "", "", none.getUid(), none.getToken(), 1995, 6, 1).optString("code"));
			sexless = "没填性别的书评" + System.nanoTime();
			comment(act, none, "1", sexless);
			String r = "有回复的好书评" + System.nanoTime();
			// Written last, so this is the newest review; its reply object c is what the two reply
			// calls attach their answers to.
			JSONObject c = comment(act, u, "1", r);
			reply(act, u, "1", c, "同感");
			reply(act, u, "1", c, "说得好");
			review = r;
		}
		BookApp.cleanUser();
		DiscoverMainFragment.isLoadedDiscoverOnce = false; // as in a new process: earlier tests' MainActivity never stopped
	}

	/** 发现 > 书评: the server's first 10 reviews, and its page 2 appended at the list's end. */
	@Test
	public void reviewTabListsAndLoadsPageTwo() throws Exception {
		ListView lv = reviewTab();
		// Read straight from the server with the app's own query, so the list is checked against
		// the server's order rather than a fixed list.
		List<String> expected = page(1);
		assertEquals(expected, rows(lv, R.id.content));
		// page returns a new ArrayList, so page 2 can be appended to it.
		expected.addAll(page(2));
		scrollToEnd(lv);
		awaitRows(lv, expected.size());
		assertEquals(expected, rows(lv, R.id.content));
	}

	/** After page 2, a pull-down refresh starts again at page 1, so the next load-more brings page 2 again; without network a pull ends at once. */
	@Test
	public void refreshResetsThePage() throws Exception {
		final ListView lv = reviewTab();
		// Page 2 is loaded first, so the page counter has moved on before the refresh.
		scrollToEnd(lv);
		awaitRows(lv, 11);
		lv.setSelection(0);
		ShadowLooper.idleMainLooper();
		PullToRefreshLayout layout = (PullToRefreshLayout) lv.getParent();
		ConnectivityManager cm = (ConnectivityManager) lv.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Turns the network off through Robolectric's ConnectivityManager shadow; the old info is
		// kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(layout);
		// Without a network the pull ends at once, and the layout's first child shows the
		// failed-refresh text.
		assertEquals("刷新失败", ((TextView) layout.getChildAt(0)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		// Runs the main-looper tasks due within one second, so the failed pull's delayed steps
		// finish before the next pull.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pull(layout);
		// Exactly 10 rows means the refresh replaced the 11 rows with page 1 instead of adding to
		// them.
		await("page 1 again", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv, R.id.content).size() == 10;
			}
		});
		List<String> expected = page(1);
		expected.addAll(page(2));
		scrollToEnd(lv);
		awaitRows(lv, 11);
		// Getting the same page-2 rows after the refresh shows the page counter went back to 1.
		assertEquals(expected, rows(lv, R.id.content));
	}

	/** QualityReviewActivity: a pull at the end loads page 2 of the same reviews. */
	@Test
	public void qualityReviewActivityLoadsPageTwo() throws Exception {
		QualityReviewActivity a = Robolectric.buildActivity(QualityReviewActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.list_view_pinglun);
		ListView lv = ptr.getRefreshableView();
		List<String> expected = page(1);
		awaitRows(lv, 10);
		assertEquals(expected, rows(lv, R.id.content));
		// setRefreshing starts the library's refresh as a pull would; in this activity that brings
		// the next page.
		ptr.setRefreshing();
		expected.addAll(page(2));
		awaitRows(lv, expected.size());
		assertEquals(expected, rows(lv, R.id.content));
	}

	/** A review's book name opens the book, its author name the author's works, and the review itself its replies. */
	@Test
	public void aReviewOpensItsBookAuthorAndReplies() throws Exception {
		ListView lv = reviewTab();
		// Adapter positions count the header views, so the index into the row texts is shifted by
		// them.
		int i = rows(lv, R.id.content).indexOf(review) + lv.getHeaderViewsCount();
		View row = lv.getAdapter().getView(i, null, lv);
		Activity main = (Activity) lv.getContext();

		row.findViewById(R.id.bookname).performClick();
		Intent book = nextStarted(main);
		// The book id travels in a bundle extra; the detail screen opened with this intent must
		// show the book's title text.
		assertEquals("1", book.getBundleExtra("newbook").getString("Articleid"));
		awaitShown(Robolectric.buildActivity(NovelDetailedActivity.class, book).setup().get(), "雾港灯塔");

		row.findViewById(R.id.author).performClick();
		Intent works = nextStarted(main);
		assertEquals(AuthorWorksActivity.class.getName(), works.getComponent().getClassName());
		assertEquals("9001", works.getStringExtra("authorid"));
		AuthorWorksActivity aw = Robolectric.buildActivity(AuthorWorksActivity.class, works).setup().get();
		awaitShown(aw, "雾港灯塔");
		// Volley thread count after the first works screen; opening a second one with the same
		// intent must not raise it.
		int threads = volleyThreads();
		awaitShown(Robolectric.buildActivity(AuthorWorksActivity.class, works).setup().get(), "雾港灯塔");
		assertEquals("the second works list starts no more image threads", threads, volleyThreads());

		row.performClick();
		Intent replies = nextStarted(main);
		assertEquals(ShupingReplyActivity.class.getName(), replies.getComponent().getClassName());
		ShupingReplyActivity r = Robolectric.buildActivity(ShupingReplyActivity.class, replies).setup().get();
		// The replies screen must list the two replies written in setUp and show the review's own
		// text.
		awaitRows((ListView) r.findViewById(R.id.listview), BookCommentsTest.texts("同感", "说得好"));
		assertEquals(review, ((TextView) r.findViewById(R.id.content)).getText().toString());
	}

	/** A row recycled from a boy's review to the review of a user who set no sex shows no sex icon. */
	@Test
	public void recycledRowShowsOnlyItsOwnSex() throws Exception {
		ListView lv = reviewTab();
		List<String> texts = rows(lv, R.id.content);
		int h = lv.getHeaderViewsCount();
		// The newest review belongs to the poster, whose row shows the boy icon.
		View row = lv.getAdapter().getView(h + texts.indexOf(review), null, lv);
		assertEquals(R.drawable.boy, sexIcon(row));
		// Passing the first row as convertView reuses it, so the old icon would stay unless the
		// adapter sets the icon for every row.
		row = lv.getAdapter().getView(h + texts.indexOf(sexless), row, lv);
		assertEquals(R.drawable.transparent, sexIcon(row));
	}

	/**
	 * The resource id the ImageView's drawable was made from, as Robolectric's drawable shadow
	 * records it; ReaderRankTest uses this too.
	 */
	static int sexIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Counts the live threads, process-wide, whose class is in the com.android.volley package.
	 */
	private static int volleyThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.getClass().getName().startsWith("com.android.volley.") ? 1 : 0;
		}
		return n;
	}

	/** Opens the discover tab's 书评 page and waits for its first page; returns its list. */
	private static ListView reviewTab() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", R.id.main_discover)).setup().get();
		// Runs the main-looper tasks due within a second, so the discover tab's startup work is
		// done before the indicator is searched.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (TextView t : all(main.findViewById(R.id.indicator), TextView.class)) {
			// Clicks every indicator TextView whose text is 书评.
			if ("书评".contentEquals(t.getText())) {
				t.performClick();
			}
		}
		// A one-element array, because the anonymous Callable can only capture final locals and
		// must hand the list back.
		final ListView[] found = new ListView[1];
		await("the review list", new Callable<Boolean>() {
			public Boolean call() {
				// Searches the whole window for a PullableListView whose HeaderViewListAdapter
				// wraps a QualityReviewAdapter and already shows 10 rows; if several match, the
				// last one found wins.
				for (PullableListView l : all(main.getWindow().getDecorView(), PullableListView.class)) {
					if (l.getAdapter() != null && ((android.widget.HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() instanceof QualityReviewAdapter
							&& rows(l, R.id.content).size() >= 10) {
						found[0] = l;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The review texts of the server's page p (10 a page), as QualityReviewThread asks for them. */
	private static List<String> page(int p) throws Exception {
		JSONArray l = get("http://app.novel-site.example/store-goods_shuping?userid=null&pageSize=10&page=" + p).getJSONArray("list");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.length(); i++) {
			// The message field is the review text that rows show in R.id.content.
			out.add(l.getJSONObject(i).getString("message"));
		}
		return out;
	}
}
