/*
 * Drives MyCollectionCenterActivity in Robolectric against the server. Each test first seeds data
 * over HTTP (reviews, posts, collections), then opens a tab and compares the list with what the
 * server holds. tab builds a fresh centre, switches its pager and digs that tab's ListView out of
 * its fragment. It leaves the controller in the static centre field, so a test can pause and
 * resume that same screen. Every test starts logged out, and a test that needs a user logs one in
 * before it opens the centre.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.fragment.DiscoverTest.awaitRows;
import static com.obdelia.com.fragment.DiscoverTest.get;
import static com.obdelia.com.fragment.DiscoverTest.poster;
import static com.obdelia.com.fragment.DiscoverTest.publish;
import static com.obdelia.com.fragment.DiscoverTest.rows;
import static com.obdelia.com.fragment.DiscoverTest.scrollToEnd;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.QualityReviewBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.LoveArticleThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The "my" centre (MyCollectionCenterActivity): my book comments and my collected posts with load more, un-collecting, empty tabs. My theme posts: DiscoverTest. */
@RunWith(RobolectricTestRunner.class)
public class MyCentreTest {

	/**
	 * Plain activity, used as the Context for the seeding calls rather than as the screen under
	 * test.
	 */
	private Activity act;

	@Before
	public void setUp() throws Exception {
		// Blocks until the server answers, then logs out so every test starts with no user.
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void myCommentsLoadPageTwo() throws Exception {
		User u = poster(act);
		// Eleven reviews, one more than a page of 10, so page 2 holds exactly one row.
		for (int i = 0; i < 11; i++) {
			Map<String, String> p = new HashMap<String, String>();
			p.put("articleid", "1");
			p.put("message", "我的书评" + i);
			assertEquals("1", HttpComm.post("http://app.bookapi.example/book-add_shuping?uid=" + u.getUid() + "&token=" + u.getToken(), p).optString("code"));
		}
		// Tab 1 is my book comments; awaitReviews counts only QualityReviewBean items, so
		// non-review items never count toward n.
		ListView list = tab(1);
		awaitReviews(list, 10);
		scrollToEnd(list);
		awaitReviews(list, 11);
		// The newest come first, so the first review written (index 0) is the lone row of page 2,
		// at position 10.
		assertEquals("我的书评0", ((QualityReviewBean) list.getItemAtPosition(10)).getContent());
	}

	/** Page 2 of my collections comes at the end (the page count is read from the reply's arg1); back on the screen, the list reloads from page 1. */
	@Test
	public void myCollectionsLoadPageTwo() throws Exception {
		User p = poster(act);
		String[] ids = new String[11];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = publish(act, p, "收藏帖" + i, "收藏的帖子");
		}
		// A second user logs in and does the collecting, so the collections belong to someone
		// other than the poster.
		ServerTestSupport.newLoggedInUser(act);
		for (String id : ids) {
			collect(id);
		}
		// Tab 2 is my collections.
		ListView list = tab(2);
		awaitRows(list, 10);
		scrollToEnd(list);
		awaitRows(list, 11);
		// The latest collected comes first, so ids[0], collected first, is the single row of page
		// 2.
		assertEquals(ids[0], rows(list).get(10).getId());
		// Pauses and resumes the controller tab(2) left in centre; the list must drop page 2 and
		// again begin with ids[10], the latest collection.
		centre.pause().resume();
		awaitRows(list, 10);
		assertEquals(ids[10], rows(list).get(0).getId());
	}

	/** Tapping the gold collect button of a row in my collections un-collects the post and removes the row. */
	@Test
	public void uncollectRemovesTheRow() throws Exception {
		User p = poster(act);
		String keep = publish(act, p, "留着的帖", "收藏的帖子"), drop = publish(act, p, "不要的帖", "收藏的帖子");
		final User me = ServerTestSupport.newLoggedInUser(act);
		collect(keep);
		collect(drop);
		ListView list = tab(2);
		awaitRows(list, 2);
		assertEquals(drop, rows(list).get(0).getId());
		// The first row after the headers is drop, the later collection; clicking its collect
		// button un-collects it.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.collection).performClick();
		// Runs the main-looper work the click posted, so the row is gone before the size is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows(list).size());
		assertEquals(keep, rows(list).get(0).getId());
		// The screen drops the row at once, so the server is polled separately until it lists only
		// one collection for this user.
		await("the server to drop the collection", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONArray l = get("http://app.bookfriends.example/posts-my_islove_posts?page=1&pageSize=10&appid=3&from=" + me.getUid()).getJSONArray("list");
				return l.length() == 1;
			}
		});
	}

	/** A new user's three tabs each say there is nothing yet. */
	@Test
	public void emptyTabsShowTheirEmptyState() throws Exception {
		ServerTestSupport.newLoggedInUser(act);
		// Built directly rather than through tab(), since all three tabs are checked on one
		// screen.
		MyCollectionCenterActivity centre = Robolectric.buildActivity(MyCollectionCenterActivity.class).setup().get();
		// The expected texts for tabs 0, 1 and 2, in that order.
		String[] empty = { "您还没有发表过主题贴，赶快去发表吧~", "您还没有发表过书评，赶快去发表吧~", "您还没有收藏过主题贴，赶快去收藏吧~" };
		for (int i = 0; i < empty.length; i++) {
			((ViewPager) centre.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(i, false);
			awaitShown(centre, empty[i]);
		}
	}

	// ---- helpers

	/** The logged-in user collects post id through LoveArticleThread, as the post screen does. */
	private void collect(String id) {
		// Calling run() directly does the work on the test thread; the handler sits on the main
		// looper, so whatever is posted to it runs when that looper is idled.
		new LoveArticleThread(act, new Handler(Looper.getMainLooper()), null, id).run();
	}

	/** The centre that tab(i) opened last. */
	private static ActivityController<MyCollectionCenterActivity> centre;

	/** Opens the centre on tab i and returns that tab's list. */
	private static ListView tab(int i) {
		// Every call builds a new centre and replaces the one held in centre.
		centre = Robolectric.buildActivity(MyCollectionCenterActivity.class).setup();
		((ViewPager) centre.get().findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(i, false);
		// Lets the pager's fragment transaction run, so the fragment for tab i exists and has a
		// view before it is looked up.
		ShadowLooper.idleMainLooper();
		// The tag has the form FragmentPagerAdapter gives the fragment at each position: the pager
		// id, then the position.
		return (ListView) centre.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_stickynavlayout_viewpager + ":" + i)
				.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
	}

	/**
	 * Passes once at least n items are QualityReviewBean; header, footer or other items are
	 * skipped, and more than n still passes.
	 */
	private static void awaitReviews(final ListView list, final int n) throws Exception {
		await(n + " reviews", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int c = 0;
				for (int i = 0; i < list.getCount(); i++) {
					c += list.getItemAtPosition(i) instanceof QualityReviewBean ? 1 : 0;
				}
				return c >= n;
			}
		});
	}
}
